/*
 * Gives typed access to the three views of the item_dialog_unlock_mic layout: a head image, a name
 * label and an unlock-mic label. Callers get an instance by inflating the layout through an
 * inflate overload or by wrapping an already inflated view with bind. The overloads without a
 * component argument forward to the ones that take one, passing DataBindingUtil's default
 * component. No bindable variables are declared, so callers set view content directly through the
 * fields.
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

public abstract class ItemDialogUnlockMicBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgOnlineHead;

  @NonNull
  public final TextView tvOnlineName;

  @NonNull
  public final TextView tvUnlockMic;

  protected ItemDialogUnlockMicBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgOnlineHead, TextView tvOnlineName, TextView tvUnlockMic) {
    // The subclass resolves the views and hands them in here, so every field is set before a
    // caller can reach the binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.imgOnlineHead = imgOnlineHead;
    this.tvOnlineName = tvOnlineName;
    this.tvUnlockMic = tvUnlockMic;
  }

  @NonNull
  public static ItemDialogUnlockMicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemDialogUnlockMicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated layout is added to root. When root is non-null but
    // attachToRoot is false, root only supplies layout parameters.
    return ViewDataBinding.<ItemDialogUnlockMicBinding>inflateInternal(inflater, R.layout.item_dialog_unlock_mic, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDialogUnlockMicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemDialogUnlockMicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with false means the returned views carry no parent layout parameters until the
    // caller adds them to a container.
    return ViewDataBinding.<ItemDialogUnlockMicBinding>inflateInternal(inflater, R.layout.item_dialog_unlock_mic, null, false, component);
  }

  @NonNull
  public static ItemDialogUnlockMicBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemDialogUnlockMicBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this type, so the view must have been inflated from
    // item_dialog_unlock_mic.
    return (ItemDialogUnlockMicBinding)bind(component, view, R.layout.item_dialog_unlock_mic);
  }
}
