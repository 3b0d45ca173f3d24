/*
 * Gives typed access to a list item of R.layout.item_dialog_room_manager: a head image, a name
 * text, and three further texts, tvBan, tvConnect and tvKick. It declares no bindable variables.
 * Every inflate and bind overload ends in ViewDataBinding, with
 * DataBindingUtil.getDefaultComponent() substituted where the caller gives no component.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmicandroid.R;

public abstract class ItemDialogRoomManagerBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgOnlineHead;

  @NonNull
  public final TextView tvBan;

  @NonNull
  public final TextView tvConnect;

  @NonNull
  public final TextView tvKick;

  @NonNull
  public final TextView tvOnlineName;

  /**
   * All five views are stored in the order given and cannot be replaced afterwards;
   * _localFieldCount is passed on unchanged.
   */
  protected ItemDialogRoomManagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgOnlineHead, TextView tvBan, TextView tvConnect, TextView tvKick,
      TextView tvOnlineName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgOnlineHead = imgOnlineHead;
    this.tvBan = tvBan;
    this.tvConnect = tvConnect;
    this.tvKick = tvKick;
    this.tvOnlineName = tvOnlineName;
  }

  /**
   * Only the component is filled in; parent and attach flag come from the caller.
   */
  @NonNull
  public static ItemDialogRoomManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDialogRoomManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemDialogRoomManagerBinding>inflateInternal(inflater, R.layout.item_dialog_room_manager, root, attachToRoot, component);
  }

  /**
   * Inflates with a null parent and attach set to false, so the item is returned unattached.
   */
  @NonNull
  public static ItemDialogRoomManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDialogRoomManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemDialogRoomManagerBinding>inflateInternal(inflater, R.layout.item_dialog_room_manager, null, false, component);
  }

  /**
   * Binds an already inflated view with the default component.
   */
  public static ItemDialogRoomManagerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the ViewDataBinding.bind result for item_dialog_room_manager; a view bound to another
   * type throws ClassCastException.
   */
  @Deprecated
  public static ItemDialogRoomManagerBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemDialogRoomManagerBinding)bind(component, view, R.layout.item_dialog_room_manager);
  }
}
