/*
 * Gives typed access to the four views of a chat-list item: an avatar image, the nickname and
 * message texts, and the enclosing ConstraintLayout. It declares no bindable variables. Its static
 * inflate and bind overloads all target R.layout.item_chatlist_chat, and they supply
 * DataBindingUtil.getDefaultComponent() when no component is passed.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmicandroid.R;

public abstract class ItemChatlistChatBinding extends ViewDataBinding {
  @NonNull
  public final ImageView chatroomItemChatlistIvAvatar;

  @NonNull
  public final TextView chatroomItemChatlistTvNickname;

  @NonNull
  public final TextView chatroomItemChatlitTvMessage;

  @NonNull
  public final ConstraintLayout chatroomItemConstranint;

  /**
   * Views are stored in the order given; being public and final, they can be reached without
   * further lookups and cannot be replaced.
   */
  protected ItemChatlistChatBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView chatroomItemChatlistIvAvatar, TextView chatroomItemChatlistTvNickname,
      TextView chatroomItemChatlitTvMessage, ConstraintLayout chatroomItemConstranint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chatroomItemChatlistIvAvatar = chatroomItemChatlistIvAvatar;
    this.chatroomItemChatlistTvNickname = chatroomItemChatlistTvNickname;
    this.chatroomItemChatlitTvMessage = chatroomItemChatlitTvMessage;
    this.chatroomItemConstranint = chatroomItemConstranint;
  }

  /**
   * Keeps the caller's parent and attach flag and adds only the default component.
   */
  @NonNull
  public static ItemChatlistChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemChatlistChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemChatlistChatBinding>inflateInternal(inflater, R.layout.item_chatlist_chat, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must place the view itself.
   */
  @NonNull
  public static ItemChatlistChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemChatlistChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemChatlistChatBinding>inflateInternal(inflater, R.layout.item_chatlist_chat, null, false, component);
  }

  /**
   * Binds an item view that is already inflated, using the default component.
   */
  public static ItemChatlistChatBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the result of ViewDataBinding.bind for item_chatlist_chat; a view bound to another type
   * throws ClassCastException here.
   */
  @Deprecated
  public static ItemChatlistChatBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemChatlistChatBinding)bind(component, view, R.layout.item_chatlist_chat);
  }
}
