/*
 * Typed view holder for the fragment_chat_room layout. It exposes as final fields a
 * ChatRoomTopBar, several RelativeLayouts, ImageViews and a ListView, a ConstraintLayout, numbered
 * pairs of CustomDynamicAvatar and MicTextLayout plus one unnumbered pair, the included
 * DebugInfoLayoutBinding, and a RongExtension. Besides views it carries two bindable variables, a
 * ChatRoomViewModel and a ChatRoomFragment.ClickProxy: their setters are abstract, and their
 * getters return the stored fields. The inflate and bind overloads follow the same pattern as the
 * other bindings, with inflateInternal building the hierarchy and component-less calls using
 * DataBindingUtil's default component.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment;
import cn.rongcloud.sealmicandroid.ui.room.ChatRoomViewModel;
import cn.rongcloud.sealmicandroid.ui.widget.ChatRoomTopBar;
import cn.rongcloud.sealmicandroid.ui.widget.CustomDynamicAvatar;
import cn.rongcloud.sealmicandroid.ui.widget.MicTextLayout;

import io.rong.imkit.RongExtension;

public abstract class FragmentChatRoomBinding extends ViewDataBinding {
    @NonNull
    public final ChatRoomTopBar chatRoomTopBar;

    @NonNull
    public final RelativeLayout chatroom;

    @NonNull
    public final TextView chatroomBroadcastGiftmessage;

    @NonNull
    public final RelativeLayout chatroomFunction;

    @NonNull
    public final ImageView chatroomGift;

    @NonNull
    public final ListView chatroomListChat;

    @NonNull
    public final ImageView chatroomMessage;

    @NonNull
    public final ConstraintLayout chatroomMiclist;

    /**
     * Numbered 1 to 8; each MicTextLayout shares its number with one chatroomMpMic avatar declared
     * below.
     */
    @NonNull
    public final MicTextLayout chatroomMicname1;

    @NonNull
    public final MicTextLayout chatroomMicname2;

    @NonNull
    public final MicTextLayout chatroomMicname3;

    @NonNull
    public final MicTextLayout chatroomMicname4;

    @NonNull
    public final MicTextLayout chatroomMicname5;

    @NonNull
    public final MicTextLayout chatroomMicname6;

    @NonNull
    public final MicTextLayout chatroomMicname7;

    @NonNull
    public final MicTextLayout chatroomMicname8;

    @NonNull
    public final CustomDynamicAvatar chatroomMpMic1;

    @NonNull
    public final CustomDynamicAvatar chatroomMpMic2;

    @NonNull
    public final CustomDynamicAvatar chatroomMpMic3;

    @NonNull
    public final CustomDynamicAvatar chatroomMpMic4;

    @NonNull
    public final CustomDynamicAvatar chatroomMpMic5;

    @NonNull
    public final CustomDynamicAvatar chatroomMpMic6;

    @NonNull
    public final CustomDynamicAvatar chatroomMpMic7;

    @NonNull
    public final CustomDynamicAvatar chatroomMpMic8;

    @NonNull
    public final ImageView chatroomMute;

    /**
     * Unnumbered avatar and text pair, kept apart from the eight numbered seats.
     */
    @NonNull
    public final CustomDynamicAvatar chatroomRoomManager;

    @NonNull
    public final MicTextLayout chatroomRoomManagerTv;

    @NonNull
    public final ImageView chatroomVoice;

    @NonNull
    public final ImageView chatroomVoiceIn;

    @NonNull
    public final ImageView chatroomVoiceOut;

    /**
     * A binding, not a view: the included debug_info_layout arrives already bound, and its views
     * are reached through that binding's fields, for example debugLayout.debugInfoUid.
     */
    @NonNull
    public final DebugInfoLayoutBinding debugLayout;

    @NonNull
    public final RelativeLayout hostMicLayout;

    @NonNull
    public final RongExtension rcExtension;

    @Bindable
    protected ChatRoomViewModel mChatRoomViewModel;

    /**
     * Bindable like the view model, and likewise null until setClick stores a value.
     */
    @Bindable
    protected ChatRoomFragment.ClickProxy mClick;

    /**
     * Takes 33 views in field declaration order after the three base arguments. Many share a type,
     * so two swapped arguments of the same type still compile and would silently bind the wrong
     * views.
     */
    protected FragmentChatRoomBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ChatRoomTopBar chatRoomTopBar, RelativeLayout chatroom, TextView chatroomBroadcastGiftmessage,
        RelativeLayout chatroomFunction, ImageView chatroomGift, ListView chatroomListChat,
        ImageView chatroomMessage, ConstraintLayout chatroomMiclist, MicTextLayout chatroomMicname1,
        MicTextLayout chatroomMicname2, MicTextLayout chatroomMicname3,
        MicTextLayout chatroomMicname4, MicTextLayout chatroomMicname5,
        MicTextLayout chatroomMicname6, MicTextLayout chatroomMicname7,
        MicTextLayout chatroomMicname8, CustomDynamicAvatar chatroomMpMic1,
        CustomDynamicAvatar chatroomMpMic2, CustomDynamicAvatar chatroomMpMic3,
        CustomDynamicAvatar chatroomMpMic4, CustomDynamicAvatar chatroomMpMic5,
        CustomDynamicAvatar chatroomMpMic6, CustomDynamicAvatar chatroomMpMic7,
        CustomDynamicAvatar chatroomMpMic8, ImageView chatroomMute,
        CustomDynamicAvatar chatroomRoomManager, MicTextLayout chatroomRoomManagerTv,
        ImageView chatroomVoice, ImageView chatroomVoiceIn, ImageView chatroomVoiceOut,
        DebugInfoLayoutBinding debugLayout, RelativeLayout hostMicLayout, RongExtension rcExtension) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chatRoomTopBar = chatRoomTopBar;
        this.chatroom = chatroom;
        this.chatroomBroadcastGiftmessage = chatroomBroadcastGiftmessage;
        this.chatroomFunction = chatroomFunction;
        this.chatroomGift = chatroomGift;
        this.chatroomListChat = chatroomListChat;
        this.chatroomMessage = chatroomMessage;
        this.chatroomMiclist = chatroomMiclist;
        this.chatroomMicname1 = chatroomMicname1;
        this.chatroomMicname2 = chatroomMicname2;
        this.chatroomMicname3 = chatroomMicname3;
        this.chatroomMicname4 = chatroomMicname4;
        this.chatroomMicname5 = chatroomMicname5;
        this.chatroomMicname6 = chatroomMicname6;
        this.chatroomMicname7 = chatroomMicname7;
        this.chatroomMicname8 = chatroomMicname8;
        this.chatroomMpMic1 = chatroomMpMic1;
        this.chatroomMpMic2 = chatroomMpMic2;
        this.chatroomMpMic3 = chatroomMpMic3;
        this.chatroomMpMic4 = chatroomMpMic4;
        this.chatroomMpMic5 = chatroomMpMic5;
        this.chatroomMpMic6 = chatroomMpMic6;
        this.chatroomMpMic7 = chatroomMpMic7;
        this.chatroomMpMic8 = chatroomMpMic8;
        this.chatroomMute = chatroomMute;
        this.chatroomRoomManager = chatroomRoomManager;
        this.chatroomRoomManagerTv = chatroomRoomManagerTv;
        this.chatroomVoice = chatroomVoice;
        this.chatroomVoiceIn = chatroomVoiceIn;
        this.chatroomVoiceOut = chatroomVoiceOut;
        this.debugLayout = debugLayout;
        // Must come after debugLayout is assigned. It marks the included binding as contained by
        // this one, so the included binding's rebind requests and pending bindings are routed
        // through this binding rather than run separately.
        setContainedBinding(this.debugLayout);
        this.hostMicLayout = hostMicLayout;
        this.rcExtension = rcExtension;
    }

    /**
     * Storing the value is left to a subclass; getChatRoomViewModel returns whatever ends up in
     * mChatRoomViewModel.
     */
    public abstract void setChatRoomViewModel(@Nullable ChatRoomViewModel chatRoomViewModel);

    @Nullable
    public ChatRoomViewModel getChatRoomViewModel() {
        return mChatRoomViewModel;
    }

    /**
     * Same split as the view model: a subclass stores into mClick, and getClick reads it.
     */
    public abstract void setClick(@Nullable ChatRoomFragment.ClickProxy click);

    @Nullable
    public ChatRoomFragment.ClickProxy getClick() {
        return mClick;
    }

    @NonNull
    public static FragmentChatRoomBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards with the default component to the deprecated four-argument overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    @NonNull
    public static FragmentChatRoomBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates fragment_chat_room under root and returns its binding,
        // including the already bound debugLayout. With attachToRoot false, root supplies only
        // layout params.
        return ViewDataBinding.<FragmentChatRoomBinding>inflateInternal(inflater, R.layout.fragment_chat_room, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentChatRoomBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    @NonNull
    public static FragmentChatRoomBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // No parent and no attaching, so the XML root's layout_ attributes wait until the caller
        // adds the view.
        return ViewDataBinding.<FragmentChatRoomBinding>inflateInternal(inflater, R.layout.fragment_chat_room, null, false, component);
    }

    public static FragmentChatRoomBinding bind(@NonNull View view) {
        // Wraps an existing view using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    public static FragmentChatRoomBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id picks the binding class built for view. The cast is valid only for views
        // inflated from fragment_chat_room.
        return (FragmentChatRoomBinding)bind(component, view, R.layout.fragment_chat_room);
    }
}
