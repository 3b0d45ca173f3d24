/*
 * Draws the room screen from ChatRoomViewModel and turns taps into calls on that model. The
 * model's changed signal drives render, which redraws the nine seats, the top bar, the gift
 * banner, the audio icons and the chat list. prompt handles messages that need an answer, and
 * report fills the debug panel. Seat taps come in from the layout through ClickProxy and go to
 * tapSeat, which picks what the user may do from who sits on that seat. Every dialog passes
 * through show, so row handlers can close it through the dialog field.
 */
package cn.rongcloud.sealmicandroid.ui.room;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.rongcloud.rtc.api.report.StatusBean;
import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.bean.repo.RoomListRepo;
import cn.rongcloud.sealmicandroid.common.factory.dialog.base.ButtonListDialogFactory;
import cn.rongcloud.sealmicandroid.common.factory.dialog.base.ConfirmDialogFactory;
import cn.rongcloud.sealmicandroid.common.factory.dialog.base.GiftDialogFactory;
import cn.rongcloud.sealmicandroid.common.factory.dialog.base.ListDialogFactory;
import cn.rongcloud.sealmicandroid.common.listener.OnChatRoomTopBarClickListener;
import cn.rongcloud.sealmicandroid.common.listener.OnClickGiftListener;
import cn.rongcloud.sealmicandroid.common.listener.OnDialogButtonListClickListener;
import cn.rongcloud.sealmicandroid.common.listener.OnHandOverHostDialogClickListener;
import cn.rongcloud.sealmicandroid.common.listener.OnTakeOverHostDialogClickListener;
import cn.rongcloud.sealmicandroid.databinding.DebugInfoLayoutBinding;
import cn.rongcloud.sealmicandroid.databinding.FragmentChatRoomBinding;
import cn.rongcloud.sealmicandroid.databinding.ItemBgAudioBinding;
import cn.rongcloud.sealmicandroid.databinding.ItemChatlistChatBinding;
import cn.rongcloud.sealmicandroid.databinding.ItemDialogEnqueueMicBinding;
import cn.rongcloud.sealmicandroid.databinding.ItemDialogRoomManagerBinding;
import cn.rongcloud.sealmicandroid.databinding.ItemDialogUnlockMicBinding;
import cn.rongcloud.sealmicandroid.im.message.HandOverHostMessage;
import cn.rongcloud.sealmicandroid.im.message.RoomMessage;
import cn.rongcloud.sealmicandroid.im.message.TakeOverHostMessage;
import cn.rongcloud.sealmicandroid.ui.room.member.OnlineMemberFragment;
import cn.rongcloud.sealmicandroid.ui.widget.CustomDynamicAvatar;
import cn.rongcloud.sealmicandroid.ui.widget.MicTextLayout;

/**
 * The voice chat room (fragment_chat_room): seats, chat, the host's tools, gifts, music and audio
 * switches over a ChatRoomViewModel; a long press on the top bar shows the debug panel, a tap hides it.
 */
public class ChatRoomFragment extends Fragment implements OnChatRoomTopBarClickListener,
        OnHandOverHostDialogClickListener, OnTakeOverHostDialogClickListener, OnClickGiftListener {

    /** Argument keys: the room shown. */
    public static final String ROOM_ID = "roomId";
    /**
     * ROOM_NAME titles the top bar and the notice dialog; ROOM_CREATOR is passed to the model's
     * enter along with the id.
     */
    public static final String ROOM_NAME = "roomName";
    public static final String ROOM_CREATOR = "roomCreator";
    private FragmentChatRoomBinding binding;
    private ChatRoomViewModel model;
    /**
     * Indexed like model.seats, with 0 as the host seat and 1 to 8 as the other seats; render
     * reads both arrays up to SEATS, so they need that many entries.
     */
    private CustomDynamicAvatar[] avatars;
    private MicTextLayout[] names;
    private ArrayAdapter<RoomMessage> lines;
    /**
     * The dialog shown last; row and button handlers dismiss it after they act.
     */
    private Dialog dialog;
    /**
     * Index into R.array.gifts, set by onClickGift when the user picks a gift, and 0 until then.
     */
    private int gift;

    /** Shows the room's chat room in place of the current screen, which back returns to. */
    public static void open(FragmentManager fragmentManager, RoomListRepo.RoomsBean room) {
        Bundle args = new Bundle();
        args.putString(ROOM_ID, room.getRoomId());
        args.putString(ROOM_NAME, room.getRoomName());
        args.putString(ROOM_CREATOR, room.getCreateUserId());
        ChatRoomFragment fragment = new ChatRoomFragment();
        fragment.setArguments(args);
        // Added to the back stack so that popBackStack in back returns to the list.
        fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentChatRoomBinding.inflate(inflater, container, false);
        model = new ViewModelProvider(this).get(ChatRoomViewModel.class);
        binding.setChatRoomViewModel(model);
        binding.setClick(new ClickProxy());
        // requireArguments throws if the fragment was made without open, so the arguments must be
        // set.
        model.enter(requireArguments().getString(ROOM_ID), requireArguments().getString(ROOM_CREATOR));
        binding.chatRoomTopBar.setRoomName(requireArguments().getString(ROOM_NAME));
        binding.chatRoomTopBar.setOnChatRoomTopBarClickListener(this,
                v -> new OnlineMemberFragment().show(getChildFragmentManager(), null));
        avatars = new CustomDynamicAvatar[]{binding.chatroomRoomManager, binding.chatroomMpMic1, binding.chatroomMpMic2,
                binding.chatroomMpMic3, binding.chatroomMpMic4, binding.chatroomMpMic5, binding.chatroomMpMic6,
                binding.chatroomMpMic7, binding.chatroomMpMic8};
        names = new MicTextLayout[]{binding.chatroomRoomManagerTv, binding.chatroomMicname1, binding.chatroomMicname2,
                binding.chatroomMicname3, binding.chatroomMicname4, binding.chatroomMicname5, binding.chatroomMicname6,
                binding.chatroomMicname7, binding.chatroomMicname8};
        // Wraps model.lines itself, so the notifyDataSetChanged in render picks up the lines the
        // model adds. Resource 0 is never used, because getView inflates every row.
        lines = new ArrayAdapter<RoomMessage>(requireContext(), 0, model.lines) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // A recycled row already carries its binding, which getBinding recovers instead of
                // inflating again.
                ItemChatlistChatBinding row = convertView == null
                        ? ItemChatlistChatBinding.inflate(inflater, parent, false) : DataBindingUtil.getBinding(convertView);
                row.chatroomItemChatlistTvNickname.setText(getItem(position).getUserName());
                row.chatroomItemChatlitTvMessage.setText(getItem(position).getContent());
                return row.getRoot();
            }
        };
        binding.chatroomListChat.setAdapter(lines);
        // Text sent from the input bar goes straight to the model.
        binding.rcExtension.setSendListener(model::sendText);
        // Any change redraws the whole screen; the emitted value is ignored.
        model.getChanged().observe(getViewLifecycleOwner(), v -> render());
        model.getPrompt().observe(getViewLifecycleOwner(), this::prompt);
        model.getReport().observe(getViewLifecycleOwner(), this::report);
        View debug = binding.debugLayout.getRoot();
        // Returning true consumes the long press, so no click follows it.
        binding.chatRoomTopBar.setOnLongClickListener(v -> {
            debug.setVisibility(View.VISIBLE);
            return true;
        });
        debug.setOnClickListener(v -> debug.setVisibility(View.GONE));
        // The callback is tied to the view's lifecycle and is removed with it; back leaves the
        // room in the model before popping.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                back(null);
            }
        });
        return binding.getRoot();
    }

    private void render() {
        // An empty seat shows the host label at index 0 and the seat label elsewhere; a taken seat
        // shows the user's name and whether they are speaking.
        for (int i = 0; i < ChatRoomViewModel.SEATS; i++) {
            String user = model.seats[i];
            avatars[i].setState(user != null, model.speaking(user));
            names[i].setText(user != null ? model.name(user) : getString(i == 0 ? R.string.host : R.string.seat));
        }
        // The top bar gets the member count, whether this user is host, and the number of pending
        // seat requests.
        binding.chatRoomTopBar.show(model.members.size(), model.isHost(), model.requests.size());
        binding.chatroomBroadcastGiftmessage.setText(model.giftNews);
        binding.chatroomVoiceIn.setVisibility(model.micOff ? View.VISIBLE : View.GONE);
        binding.chatroomVoiceOut.setVisibility(model.soundOff ? View.VISIBLE : View.GONE);
        // Runs last so that lines added since the previous change appear.
        lines.notifyDataSetChanged();
    }

    /** The debug panel: this user, totals, and a row per stream. */
    private void report(StatusReport report) {
        DebugInfoLayoutBinding debug = binding.debugLayout;
        List<String> rows = new ArrayList<>();
        // Highest round trip among received streams; the sending side shows report.rtt instead.
        int rtt = 0;
        // Rows come out in this order: audio sent, video sent, audio received, video received, one
        // row per stream.
        for (Map<String, StatusBean> streams : Arrays.asList(report.statusAudioSends, report.statusVideoSends,
                report.statusAudioRcvs, report.statusVideoRcvs)) {
            for (StatusBean s : streams.values()) {
                rows.add(getString(R.string.debug_stream, getString(s.isSend ? R.string.send : R.string.receive),
                        s.uid, s.mediaType, s.bitRate, s.packetLostRate));
                if (!s.isSend) {
                    rtt = Math.max(rtt, s.rtt);
                }
            }
        }
        debug.debugInfoUid.setText(getString(R.string.debug_uid, model.me));
        debug.debugInfoBitrateSend.setText(getString(R.string.debug_bitrate_send, report.bitRateSend));
        debug.debugInfoRttSend.setText(getString(R.string.debug_rtt_send, report.rtt));
        debug.debugInfoBitrateRcv.setText(getString(R.string.debug_bitrate_rcv, report.bitRateRcv));
        debug.debugInfoRttRcv.setText(getString(R.string.debug_rtt_rcv, rtt));
        // A new adapter on each report replaces all the previous rows.
        debug.debugInfoList.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.item_debug_info, rows));
    }

    /** Free seat: ask for it; own seat: leave it; the host on a taken seat: the host's actions. */
    private void tapSeat(int seat) {
        String user = model.seats[seat];
        if (user == null) {
            // Only seats 1 to 8 can be requested, and only by a user with no seat; seatOf is
            // negative for that user. For example, a user on seat 3 tapping empty seat 5 gets
            // nothing, and a tap on the empty host seat does nothing.
            if (seat > 0 && model.seatOf(model.me) < 0) {
                if (!model.requests.containsKey(model.me)) {
                    model.requestSeat(seat);
                }
                // The toast appears both for a new request and for one already pending; the
                // request itself is sent only once.
                toast(R.string.request_pending);
            }
        } else if (user.equals(model.me)) {
            // A user on the host seat gets no leave option.
            if (seat > 0) {
                buttons(button -> model.leaveSeat(), R.string.leave_seat);
            }
        } else if (model.isHost()) {
            // The second button depends on the banned map: a banned user gets unlock, anyone else
            // gets ban.
            buttons(button -> hostAction(user, button), R.string.take_off,
                    model.banned.containsKey(user) ? R.string.unlock_mic : R.string.ban_mic, R.string.kick, R.string.hand_over);
        } else if (seat == 0) {
            buttons(button -> model.takeOver(), R.string.take_over);
        }
    }

    private void hostAction(String user, String button) {
        // The dialog passes back the tapped label, so the action is chosen by comparing text; any
        // label not matched above counts as hand-over.
        if (button.equals(getString(R.string.take_off))) {
            model.takeOff(user);
        } else if (button.equals(getString(R.string.ban_mic)) || button.equals(getString(R.string.unlock_mic))) {
            model.ban(user, button.equals(getString(R.string.ban_mic)));
        } else if (button.equals(getString(R.string.kick))) {
            model.kick(user);
        } else {
            model.handOver(user);
        }
    }

    private void prompt(RoomMessage message) {
        // null arrives right after the reset below.
        if (message == null) {
            return;
        }
        // Reset at once, so each message is handled once even when the observer is attached again
        // and receives the last value.
        model.getPrompt().setValue(null);
        if (message instanceof HandOverHostMessage) {
            HandOverHostMessage m = (HandOverHostMessage) message;
            show(new ConfirmDialogFactory(getString(R.string.hand_over_asked, m.getUserName()),
                    () -> onAgree(m), () -> onRefuse(m)).buildDialog(requireActivity()));
        } else if (message instanceof TakeOverHostMessage) {
            TakeOverHostMessage m = (TakeOverHostMessage) message;
            show(new ConfirmDialogFactory(getString(R.string.take_over_asked, m.getUserName()),
                    () -> onAgree(m), () -> onRefuse(m)).buildDialog(requireActivity()));
        } else {
            // Any other message that reaches here counts as removal from the room: the user is
            // told and leaves.
            toast(R.string.kicked);
            back(null);
        }
    }

    @Override
    public void onAgree(HandOverHostMessage message) {
        // Accepting the host's offer makes this user the host.
        model.swap(model.me);
    }

    @Override
    public void onRefuse(HandOverHostMessage message) {
        model.say(getString(R.string.line_hand_over_refused));
    }

    @Override
    public void onAgree(TakeOverHostMessage message) {
        // Accepting a request makes the requester the host.
        model.swap(message.getUserId());
    }

    @Override
    public void onRefuse(TakeOverHostMessage message) {
        // The refusal is said in the room, naming the requester.
        model.say(getString(R.string.line_take_over_refused, message.getUserName()));
    }

    @Override
    public void back(View v) {
        // The room is left in the model before the screen is popped; both the back callback and
        // the top bar's back end here.
        model.leave();
        getParentFragmentManager().popBackStack();
    }

    /** The host: the users who asked for a seat; others: whether their request is pending. */
    @Override
    public void lineUpDialog() {
        // A non-host just learns whether their own request is pending.
        if (!model.isHost()) {
            toast(model.requests.containsKey(model.me) ? R.string.request_pending : R.string.no_request);
            return;
        }
        List<View> rows = new ArrayList<>();
        for (String user : model.requests.keySet()) {
            ItemDialogEnqueueMicBinding row = ItemDialogEnqueueMicBinding.inflate(getLayoutInflater());
            row.tvOnlineName.setText(model.name(user));
            row.tvGoMic.setOnClickListener(v -> {
                // false from putOnSeat means no seat was free; the dialog closes either way.
                if (!model.putOnSeat(user)) {
                    toast(R.string.no_free_seat);
                }
                dialog.dismiss();
            });
            row.tvRefuse.setOnClickListener(v -> {
                model.refuse(user);
                dialog.dismiss();
            });
            rows.add(row.getRoot());
        }
        show(new ListDialogFactory(getString(R.string.line_up), rows, null, null).buildDialog(requireActivity()));
    }

    /** The host's room manager: the other users in the room, with the unlock-mic list one tap away. */
    @Override
    public void settingRoomDialog() {
        List<View> rows = new ArrayList<>();
        for (String user : model.members.keySet()) {
            // The host does not appear in their own list.
            if (user.equals(model.me)) {
                continue;
            }
            ItemDialogRoomManagerBinding row = ItemDialogRoomManagerBinding.inflate(getLayoutInflater());
            row.tvOnlineName.setText(model.name(user));
            row.tvBan.setOnClickListener(v -> {
                model.ban(user, true);
                dialog.dismiss();
            });
            row.tvConnect.setOnClickListener(v -> {
                // Only users without a seat are put on one; for a seated user the tap just closes
                // the dialog.
                if (model.seatOf(user) < 0 && !model.putOnSeat(user)) {
                    toast(R.string.no_free_seat);
                }
                dialog.dismiss();
            });
            row.tvKick.setOnClickListener(v -> {
                model.kick(user);
                dialog.dismiss();
            });
            rows.add(row.getRoot());
        }
        // The dialog's extra button opens the list of banned users.
        show(new ListDialogFactory(getString(R.string.room_manager), rows, getString(R.string.unlock_mic),
                this::unlockMicDialog).buildDialog(requireActivity()));
    }

    private void unlockMicDialog() {
        List<View> rows = new ArrayList<>();
        // banned maps user id to name: the name is shown and the id is used to unlock.
        for (Map.Entry<String, String> user : model.banned.entrySet()) {
            ItemDialogUnlockMicBinding row = ItemDialogUnlockMicBinding.inflate(getLayoutInflater());
            row.tvOnlineName.setText(user.getValue());
            row.tvUnlockMic.setOnClickListener(v -> {
                model.ban(user.getKey(), false);
                dialog.dismiss();
            });
            rows.add(row.getRoot());
        }
        show(new ListDialogFactory(getString(R.string.unlock_mic), rows, null, null).buildDialog(requireActivity()));
    }

    @Override
    public void noticeDialog() {
        // A notice dialog with a do-nothing confirm and no cancel action.
        show(new ConfirmDialogFactory(getString(R.string.notice_text, requireArguments().getString(ROOM_NAME)),
                () -> { }, null).buildDialog(requireActivity()));
    }

    @Override
    public void onClickGift(View view, Drawable drawable, int position) {
        // Only the index is kept; sendGift reads the name when the gift is sent.
        gift = position;
    }

    private void buttons(OnDialogButtonListClickListener listener, int... buttons) {
        // Resource ids become text here, and the listener receives the tapped text, which
        // hostAction and showChangeAudioDialog compare against.
        String[] names = new String[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            names[i] = getString(buttons[i]);
        }
        show(new ButtonListDialogFactory(listener, names).buildDialog(requireActivity()));
    }

    private void show(Dialog d) {
        // Stored before showing, so handlers created for this dialog dismiss it.
        dialog = d;
        d.show();
    }

    private void toast(int text) {
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Targets of the layout's bound clicks.
     */
    public class ClickProxy {
        public void hide() {
            // Hides the text input that popupEditText shows.
            binding.rcExtension.setVisibility(View.GONE);
        }

        /**
         * Seat taps from the layout: micManager is seat 0 and micN is seat N.
         */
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
            // Labels name the action, the opposite of the current state; with micOff true the
            // first button reads mic_on. Any button other than that label toggles sound.
            int mic = model.micOff ? R.string.mic_on : R.string.mic_off;
            buttons(button -> {
                if (button.equals(getString(mic))) {
                    model.switchMic();
                } else {
                    model.switchSound();
                }
            }, mic, model.soundOff ? R.string.sound_on : R.string.sound_off);
        }

        /** The app's music; a user off the seats is told to go on one. */
        public void showBgAudioDialog() {
            // Users without a seat still see the list, but tapping a row does nothing; the track
            // now playing is marked.
            boolean seated = model.seatOf(model.me) >= 0;
            List<View> rows = new ArrayList<>();
            for (String file : model.musicFiles()) {
                ItemBgAudioBinding row = ItemBgAudioBinding.inflate(getLayoutInflater());
                row.itemBgAudio.setText(file.equals(model.music) ? getString(R.string.music_playing, file) : file);
                if (seated) {
                    row.itemBgAudio.setOnClickListener(v -> {
                        model.playMusic(file);
                        dialog.dismiss();
                    });
                }
                rows.add(row.getRoot());
            }
            show(new ListDialogFactory(getString(seated ? R.string.music : R.string.music_needs_seat), rows, null, null)
                    .buildDialog(requireActivity()));
        }

        /** Gifts go to the host, or to everyone when there is none or the user is the host. */
        public void showGiftDialog() {
            String host = model.seats[0];
            // The receiver is fixed when the dialog opens: an empty host seat, or the host
            // sending, gives the everyone label.
            String to = host == null || model.isHost() ? getString(R.string.everyone) : model.name(host);
            String[] gifts = getResources().getStringArray(R.array.gifts);
            // gifts[gift] is read at send time, so the gift picked last through onClickGift is the
            // one sent.
            show(new GiftDialogFactory(to, ChatRoomFragment.this, () -> model.sendGift(gifts[gift], to))
                    .buildDialog(requireActivity()));
        }
    }
}
