/*
 * Shows the room list as cards built from item_main_chat_room. setRooms swaps in a new list and
 * redraws everything. Each bind sets the room on the card's binding, writes the member count and
 * installs a click listener that reports the room and its current position to
 * RoomListItemOnClickListener.
 */
package cn.rongcloud.sealmicandroid.ui.main;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.sealmicandroid.bean.repo.RoomListRepo;
import cn.rongcloud.sealmicandroid.common.listener.RoomListItemOnClickListener;
import cn.rongcloud.sealmicandroid.databinding.ItemMainChatRoomBinding;

/**
 * Room cards (item_main_chat_room) of the room list; a tap goes to the listener with the room.
 */
public class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.Holder> {

    private final RoomListItemOnClickListener listener;
    private List<RoomListRepo.RoomsBean> rooms = new ArrayList<>();

    public RoomListAdapter(RoomListItemOnClickListener listener) {
        this.listener = listener;
    }

    public void setRooms(List<RoomListRepo.RoomsBean> rooms) {
        // Keeps the given list itself; MainViewModel always publishes a fresh list, so the
        // adapter's list is not changed from outside.
        this.rooms = rooms;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemMainChatRoomBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RoomListRepo.RoomsBean room = rooms.get(position);
        holder.binding.setItem(room);
        // The member count is written directly as text rather than through the layout's item
        // variable.
        holder.binding.chatroomlistTvHotnum.setText(String.valueOf(room.getMemberCount()));
        // Applies the bindings now, so a recycled card does not show the previous room until the
        // next frame.
        holder.binding.executePendingBindings();
        // The listener is replaced on every bind, and the position is read at tap time, so it
        // follows moves made after binding.
        holder.itemView.setOnClickListener(v -> listener.onClick(v, room, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ItemMainChatRoomBinding binding;

        Holder(ItemMainChatRoomBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
