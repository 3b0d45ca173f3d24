/*
 * Binds the create room layout to a CreateRoomViewModel: the room name LiveData is shown in the
 * name EditText, and the create button forwards clicks to the view model's createRoom method.
 * setCreateRoom and changes to the observed LiveData set bits in mDirtyFlags, and executeBindings
 * consumes those bits to re-read the name and update the text. The button's listener is attached
 * only on a pass that follows invalidateAll, which the constructor calls last. The click handler
 * reads the view model and its LiveData at click time, so a later setCreateRoom takes effect
 * without re-attaching the listener.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmicandroid.R;

public class FragmentCreateRoomBindingImpl extends FragmentCreateRoomBinding implements cn.rongcloud.sealmicandroid.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so the include table is null. Slots 3 to 5 hold views
        // found by id, while slots 0 to 2 are the root layout, the button and the EditText.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.create_room_title, 3);
        sViewsWithIds.put(R.id.create_room_theme, 4);
        sViewsWithIds.put(R.id.create_room_name, 5);
    }
    // listeners
    private final android.view.View.OnClickListener mCallback17;

    public FragmentCreateRoomBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 6-element array from root using the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentCreateRoomBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Declares one observable local field, slot 0, which is the roomName LiveData.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (cn.rongcloud.sealmicandroid.ui.widget.CustomTitleBar) bindings[3]
            , (android.widget.EditText) bindings[2]
            );
        this.createRoomButton.setTag(null);
        this.createRoomLayout.setTag(null);
        this.roomNameEdit.setTag(null);
        setRootTag(root);
        // listeners
        mCallback17 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 1);
        // Runs last so the first pass sees bit 0x4 and attaches mCallback17. That callback is
        // built with id 1 despite its name, and the click handler never checks the id.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags with 0x4, which also passes the 0x7 tests. The first pass
                // therefore both attaches the listener and sets the text.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 4 is handled, the same id that setCreateRoom passes to notifyPropertyChanged.
        // Any other id returns false.
        if (4 == variableId) {
            setCreateRoom((cn.rongcloud.sealmicandroid.ui.room.CreateRoomViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCreateRoom(@Nullable cn.rongcloud.sealmicandroid.ui.room.CreateRoomViewModel createRoom) {
        this.mCreateRoom = createRoom;
        synchronized(this) {
            // Sets bit 0x2 so that the next pass reads roomName from the new view model and moves
            // the LiveData registration onto it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the roomName LiveData registered in executeBindings; any other id
        // returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeCreateRoomRoomName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCreateRoomRoomName(androidx.lifecycle.MutableLiveData<java.lang.String> CreateRoomRoomName, int fieldId) {
        // A change with id 0 sets bit 0x1 and returns true to report that a rebind is needed.
        // Other ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These locals start as null, so a missing view model or LiveData ends in setText being
        // called with null.
        java.lang.String createRoomRoomNameGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> createRoomRoomName = null;
        cn.rongcloud.sealmicandroid.ui.room.CreateRoomViewModel createRoom = mCreateRoom;

        // Any of the three bits triggers a re-read. Example: after the name LiveData changes, the
        // flags are 0x1, and 0x1 & 0x7 = 1, so the value is read again and written to the
        // EditText, while the 0x4 test below fails and the listener is left alone.
        if ((dirtyFlags & 0x7L) != 0) {



                if (createRoom != null) {
                    // read createRoom.roomName
                    createRoomRoomName = createRoom.getRoomName();
                }
                // Registers whatever LiveData was just read, possibly null, as local field 0.
                // Later changes to it come back through onFieldChange with localFieldId 0.
                updateLiveDataRegistration(0, createRoomRoomName);


                if (createRoomRoomName != null) {
                    // read createRoom.roomName.getValue()
                    createRoomRoomNameGetValue = createRoomRoomName.getValue();
                }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.createRoomButton.setOnClickListener(mCallback17);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.roomNameEdit, createRoomRoomNameGetValue);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Ignores sourceId because only one callback exists. createRoom is called only when both
        // the view model and its roomName LiveData are non-null; the name passed along may still
        // be null.
        boolean callbackArg_0JavaLangObjectNull = false;
        // localize variables for thread safety
        cn.rongcloud.sealmicandroid.ui.room.CreateRoomViewModel createRoom = mCreateRoom;
        // createRoom != null
        callbackArg_0JavaLangObjectNull = (createRoom) != (null);
        if (callbackArg_0JavaLangObjectNull) {

            androidx.lifecycle.MutableLiveData<java.lang.String> createRoomRoomName = createRoom.getRoomName();
            // createRoom.roomName != null
            callbackArg_0JavaLangObjectNull = (createRoomRoomName) != (null);
            if (callbackArg_0JavaLangObjectNull) {

                // createRoom.roomName.getValue()
                java.lang.String createRoomRoomNameGetValue = createRoomRoomName.getValue();

                // Passes the clicked view and the name as read from the LiveData at click time.
                createRoom.createRoom(callbackArg_0, createRoomRoomNameGetValue);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): createRoom.roomName
        flag 1 (0x2L): createRoom
        flag 2 (0x4L): null
    flag mapping end*/
}
