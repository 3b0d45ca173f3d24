/*
 * Gives typed access to a list item of R.layout.item_dialog_enqueue_mic: a head image, a name
 * text, and two further texts, tvGoMic and tvRefuse. It has no bindable variables. Its overloads
 * route inflation and binding through ViewDataBinding, using the default component when none is
 * given.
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

public abstract class ItemDialogEnqueueMicBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgOnlineHead;

  @NonNull
  public final TextView tvGoMic;

  @NonNull
  public final TextView tvOnlineName;

  @NonNull
  public final TextView tvRefuse;

  /**
   * The four views are stored as passed and stay fixed, since the fields are final;
   * _localFieldCount goes unchanged to the superclass.
   */
  protected ItemDialogEnqueueMicBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgOnlineHead, TextView tvGoMic, TextView tvOnlineName, TextView tvRefuse) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgOnlineHead = imgOnlineHead;
    this.tvGoMic = tvGoMic;
    this.tvOnlineName = tvOnlineName;
    this.tvRefuse = tvRefuse;
  }

  /**
   * Passes parent and attach flag through and adds the default component.
   */
  @NonNull
  public static ItemDialogEnqueueMicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDialogEnqueueMicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemDialogEnqueueMicBinding>inflateInternal(inflater, R.layout.item_dialog_enqueue_mic, root, attachToRoot, component);
  }

  /**
   * No parent and no attach, so the view comes back detached.
   */
  @NonNull
  public static ItemDialogEnqueueMicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemDialogEnqueueMicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemDialogEnqueueMicBinding>inflateInternal(inflater, R.layout.item_dialog_enqueue_mic, null, false, component);
  }

  /**
   * Binds an existing view with the default component.
   */
  public static ItemDialogEnqueueMicBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast throws ClassCastException if the view's binding is not of this type.
   */
  @Deprecated
  public static ItemDialogEnqueueMicBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemDialogEnqueueMicBinding)bind(component, view, R.layout.item_dialog_enqueue_mic);
  }
}
