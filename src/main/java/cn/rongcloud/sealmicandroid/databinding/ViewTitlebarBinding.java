/*
 * Gives typed access to the five views of view_titlebar: the RelativeLayout bar, a right-side
 * image, left and middle title labels, and a CustomTextView right title. No bindable variables are
 * declared, so callers set content directly through these fields. The inflate overloads create the
 * layout, bind wraps an existing one, and the component-less versions pass DataBindingUtil's
 * default component.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.ui.widget.CustomTextView;

public abstract class ViewTitlebarBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout barLayout;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final TextView tvLeftTitle;

  @NonNull
  public final TextView tvMiddleTitle;

  @NonNull
  public final CustomTextView tvRightTitle;

  protected ViewTitlebarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout barLayout, ImageView ivRight, TextView tvLeftTitle, TextView tvMiddleTitle,
      CustomTextView tvRightTitle) {
    // The super constructor records the root and component first. The view fields are then
    // assigned once and never change.
    super(_bindingComponent, _root, _localFieldCount);
    this.barLayout = barLayout;
    this.ivRight = ivRight;
    this.tvLeftTitle = tvLeftTitle;
    this.tvMiddleTitle = tvMiddleTitle;
    this.tvRightTitle = tvRightTitle;
  }

  @NonNull
  public static ViewTitlebarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewTitlebarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root may be null. attachToRoot only takes effect when a root is supplied.
    return ViewDataBinding.<ViewTitlebarBinding>inflateInternal(inflater, R.layout.view_titlebar, root, attachToRoot, component);
  }

  @NonNull
  public static ViewTitlebarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewTitlebarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must supply layout parameters when adding the view.
    return ViewDataBinding.<ViewTitlebarBinding>inflateInternal(inflater, R.layout.view_titlebar, null, false, component);
  }

  @NonNull
  public static ViewTitlebarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewTitlebarBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this type, so the view must come from view_titlebar.
    return (ViewTitlebarBinding)bind(component, view, R.layout.view_titlebar);
  }
}
