/*
 * Holds the single TextView of the R.layout.item_bg_audio layout. The inflate and bind overloads
 * differ only in whether a parent, an attach flag and a binding component are supplied; the
 * default component is used when none is.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmicandroid.R;

public abstract class ItemBgAudioBinding extends ViewDataBinding {
  @NonNull
  public final TextView itemBgAudio;

  /**
   * _localFieldCount goes to ViewDataBinding unchanged, and the final TextView reference does not
   * change afterwards.
   */
  protected ItemBgAudioBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView itemBgAudio) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemBgAudio = itemBgAudio;
  }

  /**
   * Fills in the default component and keeps the caller's parent and attach choice.
   */
  @NonNull
  public static ItemBgAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBgAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemBgAudioBinding>inflateInternal(inflater, R.layout.item_bg_audio, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching.
   */
  @NonNull
  public static ItemBgAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBgAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemBgAudioBinding>inflateInternal(inflater, R.layout.item_bg_audio, null, false, component);
  }

  /**
   * Binds an inflated item view using the default component.
   */
  public static ItemBgAudioBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts whatever ViewDataBinding.bind returns for item_bg_audio; a view bound to another type
   * fails the cast.
   */
  @Deprecated
  public static ItemBgAudioBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemBgAudioBinding)bind(component, view, R.layout.item_bg_audio);
  }
}
