/*
 * Shows the chat room's member names as a list inside a dialog. The names come from the
 * ChatRoomViewModel of the fragment this dialog is shown over. Each time that model's change
 * signal fires, the list is replaced with getMemberNames() and every row is rebound. The
 * fragment's own RoomMemberViewModel is only handed to the layout binding.
 */
package cn.rongcloud.sealmicandroid.ui.room.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.sealmicandroid.databinding.FragmentOnlineMemberBinding;
import cn.rongcloud.sealmicandroid.databinding.ItemChatlistChatBinding;
import cn.rongcloud.sealmicandroid.ui.room.ChatRoomViewModel;

/**
 * The names of the users in the room (fragment_online_member), shown over the chat room and updated as
 * they come and go.
 */
public class OnlineMemberFragment extends DialogFragment {

    /**
     * Starts empty, so the list shows no rows until the first change arrives; it is always
     * replaced whole, never edited in place.
     */
    private List<String> names = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentOnlineMemberBinding binding = FragmentOnlineMemberBinding.inflate(inflater, container, false);
        binding.setRoomMemberViewModel(new ViewModelProvider(this).get(RoomMemberViewModel.class));
        // requireParentFragment throws unless this dialog was added as a child of another
        // fragment; that fragment's ViewModelProvider yields the chat room's shared model.
        ChatRoomViewModel room = new ViewModelProvider(requireParentFragment()).get(ChatRoomViewModel.class);
        RecyclerView.Adapter<Holder> adapter = new RecyclerView.Adapter<Holder>() {
            @NonNull
            @Override
            public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new Holder(ItemChatlistChatBinding.inflate(inflater, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull Holder holder, int position) {
                holder.row.chatroomItemChatlistTvNickname.setText(names.get(position));
            }

            @Override
            public int getItemCount() {
                return names.size();
            }
        };
        binding.rvRoomMember.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.rvRoomMember.setAdapter(adapter);
        // The observer is tied to the view's lifecycle, so it is dropped when the dialog's view is
        // destroyed. LiveData also hands over a value already set when observing starts, which
        // fills the list at once.
        room.getChanged().observe(getViewLifecycleOwner(), v -> {
            names = room.getMemberNames();
            adapter.notifyDataSetChanged();
        });
        return binding.getRoot();
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final ItemChatlistChatBinding row;

        Holder(ItemChatlistChatBinding row) {
            super(row.getRoot());
            this.row = row;
        }
    }
}
