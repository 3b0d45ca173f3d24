/*
 * Binds the chat room fragment layout. It maps the inflated view tree into typed view fields,
 * keeps an included debug info binding in step, and wires fourteen clickable views to a
 * ClickProxy. Each clickable view gets its own callback object that carries a numeric id. A click
 * comes back through _internalCallbackOnClick, which switches on that id and calls the matching
 * ClickProxy method on whatever proxy is set at that moment. State changes are kept as bits in
 * mDirtyFlags under a lock and consumed by executeBindings, which attaches the click listeners
 * only when the invalidate-all bit 0x8 is set.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmicandroid.R;

/**
 * Implements the callback Listener interface so that every click callback built in the constructor
 * routes back into this instance with its id.
 */
public class FragmentChatRoomBindingImpl extends FragmentChatRoomBinding implements cn.rongcloud.sealmicandroid.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Holds one included layout: debug_info_layout is bound as a child binding in slot 15 of
        // the 34-entry bindings array, nested under the root view in slot 0.
        sIncludes = new ViewDataBinding.IncludedLayouts(34);
        sIncludes.setIncludes(0, 
            new String[] {"debug_info_layout"},
            new int[] {15},
            new int[] {R.layout.debug_info_layout});
        // Views found only by id land in slots 16 to 33. Slot 0 is the root, slots 1 to 14 are the
        // clickable views, and slot 15 is the include.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.chat_room_top_bar, 16);
        sViewsWithIds.put(R.id.host_mic_layout, 17);
        sViewsWithIds.put(R.id.chatroom_room_manager_tv, 18);
        sViewsWithIds.put(R.id.chatroom_broadcast_giftmessage, 19);
        sViewsWithIds.put(R.id.chatroom_miclist, 20);
        sViewsWithIds.put(R.id.chatroom_micname_1, 21);
        sViewsWithIds.put(R.id.chatroom_micname_2, 22);
        sViewsWithIds.put(R.id.chatroom_micname_3, 23);
        sViewsWithIds.put(R.id.chatroom_micname_4, 24);
        sViewsWithIds.put(R.id.chatroom_micname_5, 25);
        sViewsWithIds.put(R.id.chatroom_micname_6, 26);
        sViewsWithIds.put(R.id.chatroom_micname_7, 27);
        sViewsWithIds.put(R.id.chatroom_micname_8, 28);
        sViewsWithIds.put(R.id.chatroom_list_chat, 29);
        sViewsWithIds.put(R.id.chatroom_function, 30);
        sViewsWithIds.put(R.id.chatroom_voice_in, 31);
        sViewsWithIds.put(R.id.chatroom_voice_out, 32);
        sViewsWithIds.put(R.id.rc_extension, 33);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback11;
    /**
     * Together with the field above, this gives one listener per clickable view. The number in
     * each field name equals the id passed to its constructor and the case label it reaches in
     * _internalCallbackOnClick.
     */
    private final android.view.View.OnClickListener mCallback6;
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback12;
    private final android.view.View.OnClickListener mCallback9;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback13;
    private final android.view.View.OnClickListener mCallback8;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback14;
    private final android.view.View.OnClickListener mCallback10;
    private final android.view.View.OnClickListener mCallback7;
    private final android.view.View.OnClickListener mCallback3;

    public FragmentChatRoomBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills a 34-element array using sIncludes and sViewsWithIds,
        // and the private constructor then unpacks that array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }
    private FragmentChatRoomBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observable local fields: only local field 0, the included
        // debugLayout, is watched, which is why onFieldChange handles only case 0. Each argument
        // picks one slot of the array; for example, sViewsWithIds maps R.id.chat_room_top_bar to
        // 16, so bindings[16] becomes the top bar.
        super(bindingComponent, root, 1
            , (cn.rongcloud.sealmicandroid.ui.widget.ChatRoomTopBar) bindings[16]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[19]
            , (android.widget.RelativeLayout) bindings[30]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ListView) bindings[29]
            , (android.widget.ImageView) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
            , (cn.rongcloud.sealmicandroid.ui.widget.MicTextLayout) bindings[21]
            , (cn.rongcloud.sealmicandroid.ui.widget.MicTextLayout) bindings[22]
            , (cn.rongcloud.sealmicandroid.ui.widget.MicTextLayout) bindings[23]
            , (cn.rongcloud.sealmicandroid.ui.widget.MicTextLayout) bindings[24]
            , (cn.rongcloud.sealmicandroid.ui.widget.MicTextLayout) bindings[25]
            , (cn.rongcloud.sealmicandroid.ui.widget.MicTextLayout) bindings[26]
            , (cn.rongcloud.sealmicandroid.ui.widget.MicTextLayout) bindings[27]
            , (cn.rongcloud.sealmicandroid.ui.widget.MicTextLayout) bindings[28]
            , (cn.rongcloud.sealmicandroid.ui.widget.CustomDynamicAvatar) bindings[3]
            , (cn.rongcloud.sealmicandroid.ui.widget.CustomDynamicAvatar) bindings[4]
            , (cn.rongcloud.sealmicandroid.ui.widget.CustomDynamicAvatar) bindings[5]
            , (cn.rongcloud.sealmicandroid.ui.widget.CustomDynamicAvatar) bindings[6]
            , (cn.rongcloud.sealmicandroid.ui.widget.CustomDynamicAvatar) bindings[7]
            , (cn.rongcloud.sealmicandroid.ui.widget.CustomDynamicAvatar) bindings[8]
            , (cn.rongcloud.sealmicandroid.ui.widget.CustomDynamicAvatar) bindings[9]
            , (cn.rongcloud.sealmicandroid.ui.widget.CustomDynamicAvatar) bindings[10]
            , (android.widget.ImageView) bindings[12]
            , (cn.rongcloud.sealmicandroid.ui.widget.CustomDynamicAvatar) bindings[2]
            , (cn.rongcloud.sealmicandroid.ui.widget.MicTextLayout) bindings[18]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[32]
            , (cn.rongcloud.sealmicandroid.databinding.DebugInfoLayoutBinding) bindings[15]
            , (android.widget.RelativeLayout) bindings[17]
            , (io.rong.imkit.RongExtension) bindings[33]
            );
        // The views were located by mapBindings and are now held in fields, so their tags are
        // reset to null one by one, including the root layout's below.
        this.chatroom.setTag(null);
        this.chatroomGift.setTag(null);
        this.chatroomMessage.setTag(null);
        this.chatroomMpMic1.setTag(null);
        this.chatroomMpMic2.setTag(null);
        this.chatroomMpMic3.setTag(null);
        this.chatroomMpMic4.setTag(null);
        this.chatroomMpMic5.setTag(null);
        this.chatroomMpMic6.setTag(null);
        this.chatroomMpMic7.setTag(null);
        this.chatroomMpMic8.setTag(null);
        this.chatroomMute.setTag(null);
        this.chatroomRoomManager.setTag(null);
        this.chatroomVoice.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Attaches this binding to the root view so it can be looked up again from that view.
        setRootTag(root);
        // listeners
        mCallback11 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 11);
        // Each callback stores this instance and its id. Ids 1 to 14 line up with the case labels
        // in _internalCallbackOnClick.
        mCallback6 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 6);
        mCallback2 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 2);
        mCallback12 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 12);
        mCallback9 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 9);
        mCallback5 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 5);
        mCallback1 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 1);
        mCallback13 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 13);
        mCallback8 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 8);
        mCallback4 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 4);
        mCallback14 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 14);
        mCallback10 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 10);
        mCallback7 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 7);
        mCallback3 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 3);
        // Runs last so that the first binding pass sees bit 0x8 and attaches the listeners created
        // just above.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs the flags with 0x8, the only bit that makes
                // executeBindings attach the click listeners. The included debugLayout is
                // invalidated as well, so both bind on the next pass.
                mDirtyFlags = 0x8L;
        }
        debugLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work if any dirty bit is set here, or failing that, if the included
            // debugLayout still has pending bindings of its own.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (debugLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Routes a variable by its numeric id: 2 goes to setChatRoomViewModel and 5 goes to
        // setClick. Any other id stores nothing and returns false. A value of the wrong type fails
        // the cast with a ClassCastException.
        if (2 == variableId) {
            setChatRoomViewModel((cn.rongcloud.sealmicandroid.ui.room.ChatRoomViewModel) variable);
        }
        else if (5 == variableId) {
            setClick((cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setChatRoomViewModel(@Nullable cn.rongcloud.sealmicandroid.ui.room.ChatRoomViewModel ChatRoomViewModel) {
        // Only stores the reference. Unlike setClick, it sets no dirty bit, sends no notification
        // and requests no rebind.
        this.mChatRoomViewModel = ChatRoomViewModel;
    }
    @Override
    public void setClick(@Nullable cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy Click) {
        // Sets bit 0x4 and requests a rebind, but executeBindings attaches listeners only on 0x8.
        // A new proxy therefore takes effect because each click reads mClick at that moment, not
        // because the listeners are re-attached.
        this.mClick = Click;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Uses the same id, 5, that setVariable maps to click, so observers of this binding learn
        // that click changed.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner to the included binding so that its observers follow the same
        // lifecycle as this one.
        debugLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the included debugLayout, is observed. Any other local field id
        // returns false, meaning no rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeDebugLayout((cn.rongcloud.sealmicandroid.databinding.DebugInfoLayoutBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDebugLayout(cn.rongcloud.sealmicandroid.databinding.DebugInfoLayoutBinding DebugLayout, int fieldId) {
        // Only change id 0 sets bit 0x1 and returns true; other field ids are ignored. The bit
        // makes hasPendingBindings report true, while executeBindings forwards to the child on
        // every pass regardless.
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
        // Copies the flags and clears them under one lock, so a change made while this pass runs
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy click = mClick;
        // In this class, bit 0x8 is set only by invalidateAll; the all-ones initial value is
        // replaced by 0x8 in the constructor. Listeners are therefore attached on the first pass
        // and after each later invalidateAll. Example: after setClick alone, the flags are 0x4, so
        // 0x4 & 0x8 = 0 and the existing listeners stay in place.
        if ((dirtyFlags & 0x8L) != 0) {

            this.chatroom.setOnClickListener(mCallback1);
            this.chatroomGift.setOnClickListener(mCallback14);
            this.chatroomMessage.setOnClickListener(mCallback11);
            // The mic views use ids 3 to 10, so mic k gets callback k + 2. For example,
            // chatroomMpMic8 gets mCallback10, which reaches case 10 and calls mic8().
            this.chatroomMpMic1.setOnClickListener(mCallback3);
            this.chatroomMpMic2.setOnClickListener(mCallback4);
            this.chatroomMpMic3.setOnClickListener(mCallback5);
            this.chatroomMpMic4.setOnClickListener(mCallback6);
            this.chatroomMpMic5.setOnClickListener(mCallback7);
            this.chatroomMpMic6.setOnClickListener(mCallback8);
            this.chatroomMpMic7.setOnClickListener(mCallback9);
            this.chatroomMpMic8.setOnClickListener(mCallback10);
            this.chatroomMute.setOnClickListener(mCallback12);
            this.chatroomRoomManager.setOnClickListener(mCallback2);
            this.chatroomVoice.setOnClickListener(mCallback13);
        }
        // Runs the included binding's pending work on every pass, whatever bits were set here.
        executeBindingsOn(debugLayout);
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Receives every click along with the id its callback was built with. Each case reads
        // mClick once into a local before checking it, and a null proxy makes that click do
        // nothing.
        boolean callbackArg_0JavaLangObjectNull = false;
        switch(sourceId) {
            // Id 11 comes from chatroomMessage.
            case 11: {
                // localize variables for thread safety
                cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy click = mClick;
                // click != null
                callbackArg_0JavaLangObjectNull = (click) != (null);
                if (callbackArg_0JavaLangObjectNull) {

                    click.popupEditText();
                }
                break;
            }
            // Id 6 comes from chatroomMpMic4, following the rule that mic k uses id k + 2.
            case 6: {
                // localize variables for thread safety
                cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy click = mClick;
                // click != null
                callbackArg_0JavaLangObjectNull = (click) != (null);
                if (callbackArg_0JavaLangObjectNull) {

                    click.mic4();
                }
                break;
            }
            // Id 2 comes from chatroomRoomManager.
            case 2: {
                // localize variables for thread safety
                cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy click = mClick;
                // click != null
                callbackArg_0JavaLangObjectNull = (click) != (null);
                if (callbackArg_0JavaLangObjectNull) {

                    click.micManager();
                }
                break;
            }
            // Id 12 comes from chatroomMute.
            case 12: {
                // localize variables for thread safety
                cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy click = mClick;
                // click != null
                callbackArg_0JavaLangObjectNull = (click) != (null);
                if (callbackArg_0JavaLangObjectNull) {

                    click.showChangeAudioDialog();
                }
                break;
            }
            case 9: {
                // localize variables for thread safety
                cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy click = mClick;
                // click != null
                callbackArg_0JavaLangObjectNull = (click) != (null);
                if (callbackArg_0JavaLangObjectNull) {

                    click.mic7();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy click = mClick;
                // click != null
                callbackArg_0JavaLangObjectNull = (click) != (null);
                if (callbackArg_0JavaLangObjectNull) {

                    click.mic3();
                }
                break;
            }
            // Id 1 comes from the chatroom view itself.
            case 1: {
                // localize variables for thread safety
                cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy click = mClick;
                // click != null
                callbackArg_0JavaLangObjectNull = (click) != (null);
                if (callbackArg_0JavaLangObjectNull) {

                    click.hide();
                }
                break;
            }
            // Id 13 comes from chatroomVoice.
            case 13: {
                // localize variables for thread safety
                cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy click = mClick;
                // click != null
                callbackArg_0JavaLangObjectNull = (click) != (null);
                if (callbackArg_0JavaLangObjectNull) {

                    click.showBgAudioDialog();
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy click = mClick;
                // click != null
                callbackArg_0JavaLangObjectNull = (click) != (null);
                if (callbackArg_0JavaLangObjectNull) {

                    click.mic6();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy click = mClick;
                // click != null
                callbackArg_0JavaLangObjectNull = (click) != (null);
                if (callbackArg_0JavaLangObjectNull) {

                    click.mic2();
                }
                break;
            }
            // Id 14 comes from chatroomGift.
            case 14: {
                // localize variables for thread safety
                cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy click = mClick;
                // click != null
                callbackArg_0JavaLangObjectNull = (click) != (null);
                if (callbackArg_0JavaLangObjectNull) {

                    click.showGiftDialog();
                }
                break;
            }
            case 10: {
                // localize variables for thread safety
                cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy click = mClick;
                // click != null
                callbackArg_0JavaLangObjectNull = (click) != (null);
                if (callbackArg_0JavaLangObjectNull) {

                    click.mic8();
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy click = mClick;
                // click != null
                callbackArg_0JavaLangObjectNull = (click) != (null);
                if (callbackArg_0JavaLangObjectNull) {

                    click.mic5();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment.ClickProxy click = mClick;
                // click != null
                callbackArg_0JavaLangObjectNull = (click) != (null);
                if (callbackArg_0JavaLangObjectNull) {

                    click.mic1();
                }
                break;
            }
            // Every callback built in the constructor has an id from 1 to 14, so none of them
            // reaches this branch.
            default: {
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): debugLayout
        flag 1 (0x2L): chatRoomViewModel
        flag 2 (0x4L): click
        flag 3 (0x8L): null
    flag mapping end*/
}
