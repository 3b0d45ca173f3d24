package cn.rongcloud.sealmicandroid.ui.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.bean.repo.RoomListRepo;
import cn.rongcloud.sealmicandroid.common.factory.dialog.base.ButtonListDialogFactory;
import cn.rongcloud.sealmicandroid.common.listener.OnChatRoomTopBarClickListener;
import cn.rongcloud.sealmicandroid.common.listener.OnDialogButtonListClickListener;
import cn.rongcloud.sealmicandroid.databinding.FragmentChatRoomBinding;
import cn.rongcloud.sealmicandroid.databinding.ItemChatlistChatBinding;
import cn.rongcloud.sealmicandroid.im.message.RoomMessage;
import cn.rongcloud.sealmicandroid.ui.widget.CustomDynamicAvatar;
import cn.rongcloud.sealmicandroid.ui.widget.MicTextLayout;

/**
 * The voice chat room (fragment_chat_room): seats and chat over a ChatRoomViewModel.
 */
public class ChatRoomFragment extends Fragment implements OnChatRoomTopBarClickListener {

    /** Argument keys: the room shown. */
    public static final String ROOM_ID = "roomId";
    public static final String ROOM_NAME = "roomName";
    public static final String ROOM_CREATOR = "roomCreator";
    private FragmentChatRoomBinding binding;
    private ChatRoomViewModel model;
    private CustomDynamicAvatar[] avatars;
    private MicTextLayout[] names;
    private ArrayAdapter<RoomMessage> lines;

    /** Shows the room's chat room in place of the current screen, which back returns to. */
    public static void open(FragmentManager fragmentManager, RoomListRepo.RoomsBean room) {
        Bundle args = new Bundle();
        args.putString(ROOM_ID, room.getRoomId());
        args.putString(ROOM_NAME, room.getRoomName());
        args.putString(ROOM_CREATOR, room.getCreateUserId());
        ChatRoomFragment fragment = new ChatRoomFragment();
        fragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentChatRoomBinding.inflate(inflater, container, false);
        model = new ViewModelProvider(this).get(ChatRoomViewModel.class);
        binding.setChatRoomViewModel(model);
        binding.setClick(new ClickProxy());
        model.enter(requireArguments().getString(ROOM_ID), requireArguments().getString(ROOM_CREATOR));
        binding.chatRoomTopBar.setRoomName(requireArguments().getString(ROOM_NAME));
        binding.chatRoomTopBar.setOnChatRoomTopBarClickListener(this);
        avatars = new CustomDynamicAvatar[]{binding.chatroomRoomManager, binding.chatroomMpMic1, binding.chatroomMpMic2,
                binding.chatroomMpMic3, binding.chatroomMpMic4, binding.chatroomMpMic5, binding.chatroomMpMic6,
                binding.chatroomMpMic7, binding.chatroomMpMic8};
        names = new MicTextLayout[]{binding.chatroomRoomManagerTv, binding.chatroomMicname1, binding.chatroomMicname2,
                binding.chatroomMicname3, binding.chatroomMicname4, binding.chatroomMicname5, binding.chatroomMicname6,
                binding.chatroomMicname7, binding.chatroomMicname8};
        lines = new ArrayAdapter<RoomMessage>(requireContext(), 0, model.lines) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                ItemChatlistChatBinding row = convertView == null
                        ? ItemChatlistChatBinding.inflate(inflater, parent, false) : DataBindingUtil.getBinding(convertView);
                row.chatroomItemChatlistTvNickname.setText(getItem(position).getUserName());
                row.chatroomItemChatlitTvMessage.setText(getItem(position).getContent());
                return row.getRoot();
            }
        };
        binding.chatroomListChat.setAdapter(lines);
        binding.rcExtension.setSendListener(model::sendText);
        model.getChanged().observe(getViewLifecycleOwner(), v -> render());
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                back(null);
            }
        });
        return binding.getRoot();
    }

    private void render() {
        for (int i = 0; i < ChatRoomViewModel.SEATS; i++) {
            String user = model.seats[i];
            avatars[i].setState(user != null, model.speaking(user));
            names[i].setText(user != null ? model.name(user) : getString(i == 0 ? R.string.host : R.string.seat));
        }
        binding.chatRoomTopBar.show(model.members.size(), model.isHost());
        lines.notifyDataSetChanged();
    }

    /** Free seat: ask for it; own seat: leave it; the host on a taken seat: the host's actions. */
    private void tapSeat(int seat) {
        String user = model.seats[seat];
        if (user == null) {
            if (seat > 0 && model.seatOf(model.me) < 0) {
                if (!model.requests.containsKey(model.me)) {
                    model.requestSeat(seat);
                }
                toast(R.string.request_pending);
            }
        } else if (user.equals(model.me)) {
            if (seat > 0) {
                buttons(button -> model.leaveSeat(), R.string.leave_seat);
            }
        } else if (model.isHost()) {
            buttons(button -> model.takeOff(user), R.string.take_off);
        }
    }

    @Override
    public void back(View v) {
        model.leave();
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void lineUpDialog() {
    }

    @Override
    public void settingRoomDialog() {
    }

    @Override
    public void noticeDialog() {
    }

    private void buttons(OnDialogButtonListClickListener listener, int... buttons) {
        String[] names = new String[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            names[i] = getString(buttons[i]);
        }
        new ButtonListDialogFactory(listener, names).buildDialog(requireActivity()).show();
    }

    private void toast(int text) {
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Targets of the layout's bound clicks.
     */
    public class ClickProxy {
        public void hide() {
            binding.rcExtension.setVisibility(View.GONE);
        }

        public void micManager() {
            tapSeat(0);
        }

        public void mic1() {
            tapSeat(1);
        }

        public void mic2() {
            tapSeat(2);
        }

        public void mic3() {
            tapSeat(3);
        }

        public void mic4() {
            tapSeat(4);
        }

        public void mic5() {
            tapSeat(5);
        }

        public void mic6() {
            tapSeat(6);
        }

        public void mic7() {
            tapSeat(7);
        }

        public void mic8() {
            tapSeat(8);
        }

        public void popupEditText() {
            binding.rcExtension.setVisibility(View.VISIBLE);
        }

        public void showChangeAudioDialog() {
        }

        public void showBgAudioDialog() {
        }

        public void showGiftDialog() {
        }
    }
}
