/*
 * Builds the chat-room entry binding from a view tree and keeps the room-name label in step with
 * the bound RoomsBean. The constructor collects the views into an array with mapBindings, hands
 * them to the parent, tags the root and calls invalidateAll, so the first executeBindings pass
 * writes the label. After that, setItem marks its bit dirty and asks for a rebind. executeBindings
 * takes and clears the dirty bits under the lock, then sets the text only when the relevant bits
 * are on. The view model is stored, but no binding reads it.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.bean.repo.RoomListRepo;
import cn.rongcloud.sealmicandroid.ui.room.ChatRoomViewModel;
import cn.rongcloud.sealmicandroid.ui.widget.CustomImageView;
import cn.rongcloud.sealmicandroid.ui.widget.CustomRelativeLayout;

public class ItemMainChatRoomBindingImpl extends ItemMainChatRoomBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 2 to 6 are found by view id. Slot 0 is the root and slot 1 is the name label,
        // which mapBindings locates without an id entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.chatroomlist_iv_picture, 2);
        sViewsWithIds.put(R.id.chatroomlist_iv_pre, 3);
        sViewsWithIds.put(R.id.chatroom_img_lock, 4);
        sViewsWithIds.put(R.id.chatroomlist_img_hot, 5);
        sViewsWithIds.put(R.id.chatroomlist_tv_hotnum, 6);
    }

    @NonNull
    private final CustomRelativeLayout mboundView0;

    public ItemMainChatRoomBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root, the name label and the five id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ItemMainChatRoomBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indexes must match the slot numbers from the static block. For example, bindings[4] is
        // the view with id chatroom_img_lock.
        super(bindingComponent, root, 0
                , (ImageView) bindings[4]
                , (ImageView) bindings[5]
                , (CustomImageView) bindings[2]
                , (CustomImageView) bindings[3]
                , (TextView) bindings[6]
                , (TextView) bindings[1]
        );
        // The tags on the name label and root are cleared once mapping is done. setRootTag then
        // stores this binding on the root so that bind on that view can find it.
        this.chatroomlistTvName.setTag(null);
        this.mboundView0 = (CustomRelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called last, because the binding pass it schedules reads chatroomlistTvName, which must
        // already be assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment, not OR, so any pending 0x2L is replaced by 0x4L. The 0x6L mask in
            // executeBindings still covers 0x4L.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means executeBindings has not yet consumed a change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setChatRoomViewModel((ChatRoomViewModel) variable);
        }
        else if (1 == variableId) {
            setItem((RoomListRepo.RoomsBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setChatRoomViewModel(@Nullable ChatRoomViewModel ChatRoomViewModel) {
        // Only stores the reference. No dirty bit is set and no rebind is requested, because
        // executeBindings never reads it.
        this.mChatRoomViewModel = ChatRoomViewModel;
    }

    @Override
    public void setItem(@Nullable RoomListRepo.RoomsBean Item) {
        this.mItem = Item;
        synchronized(this) {
            // OR keeps any bit already pending, so a queued 0x4L is not lost.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        // The rebind request is what carries the new room name to the label.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field count is 0, so no observed field can report a change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear under the lock, so a setItem that runs during this pass sets its bit
            // again for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String itemRoomName = null;
        RoomListRepo.RoomsBean item = mItem;

        // 0x6L is 0x2L | 0x4L. After setItem, flags are 0x2L, and 0x2L & 0x6L = 0x2L is nonzero,
        // so the name is read. A null item leaves itemRoomName null, and the label gets null text.
        if ((dirtyFlags & 0x6L) != 0) {
                if (item != null) {
                    itemRoomName = item.getRoomName();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.chatroomlistTvName, itemRoomName);
        }
    }
    // 0x2L: item changed, 0x4L: rebind everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
