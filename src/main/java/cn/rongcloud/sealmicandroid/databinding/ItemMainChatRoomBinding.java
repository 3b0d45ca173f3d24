/*
 * Declares the binding for one chat-room list entry from item_main_chat_room. It exposes six view
 * references (lock and hot icons, two CustomImageViews, hot-count and name labels) and two
 * bindable variables, the room bean and the ChatRoomViewModel. The setters are abstract, so the
 * implementing subclass decides whether a change marks bits dirty and schedules a rebind. The
 * getters just return the protected fields that the subclass writes. Instances come from the
 * inflate overloads or from bind on an existing view, and all of these resolve the same layout id.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.bean.repo.RoomListRepo;
import cn.rongcloud.sealmicandroid.ui.room.ChatRoomViewModel;
import cn.rongcloud.sealmicandroid.ui.widget.CustomImageView;

public abstract class ItemMainChatRoomBinding extends ViewDataBinding {
  @NonNull
  public final ImageView chatroomImgLock;

  @NonNull
  public final ImageView chatroomlistImgHot;

  @NonNull
  public final CustomImageView chatroomlistIvPicture;

  @NonNull
  public final CustomImageView chatroomlistIvPre;

  @NonNull
  public final TextView chatroomlistTvHotnum;

  @NonNull
  public final TextView chatroomlistTvName;

  /**
   * Written by the subclass's setItem and read when bindings run. Null is allowed.
   */
  @Bindable
  protected RoomListRepo.RoomsBean mItem;

  /**
   * getChatRoomViewModel returns whatever setChatRoomViewModel last stored here, including null.
   */
  @Bindable
  protected ChatRoomViewModel mChatRoomViewModel;

  protected ItemMainChatRoomBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView chatroomImgLock, ImageView chatroomlistImgHot,
      CustomImageView chatroomlistIvPicture, CustomImageView chatroomlistIvPre,
      TextView chatroomlistTvHotnum, TextView chatroomlistTvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chatroomImgLock = chatroomImgLock;
    this.chatroomlistImgHot = chatroomlistImgHot;
    this.chatroomlistIvPicture = chatroomlistIvPicture;
    this.chatroomlistIvPre = chatroomlistIvPre;
    this.chatroomlistTvHotnum = chatroomlistTvHotnum;
    this.chatroomlistTvName = chatroomlistTvName;
  }

  /**
   * Implementations must store the bean in mItem, because getItem reads that field directly.
   */
  public abstract void setItem(@Nullable RoomListRepo.RoomsBean item);

  @Nullable
  public RoomListRepo.RoomsBean getItem() {
    return mItem;
  }

  public abstract void setChatRoomViewModel(@Nullable ChatRoomViewModel chatRoomViewModel);

  @Nullable
  public ChatRoomViewModel getChatRoomViewModel() {
    return mChatRoomViewModel;
  }

  @NonNull
  public static ItemMainChatRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemMainChatRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot only has an effect when root is non-null. Otherwise the inflated tree is
    // returned unattached.
    return ViewDataBinding.<ItemMainChatRoomBinding>inflateInternal(inflater, R.layout.item_main_chat_room, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMainChatRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemMainChatRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the returned root has no layout parameters from a container.
    return ViewDataBinding.<ItemMainChatRoomBinding>inflateInternal(inflater, R.layout.item_main_chat_room, null, false, component);
  }

  @NonNull
  public static ItemMainChatRoomBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemMainChatRoomBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from item_main_chat_room.
    return (ItemMainChatRoomBinding)bind(component, view, R.layout.item_main_chat_room);
  }
}
