/*
 * Abstract binding for the login fragment layout. It exposes the layout's nine views as final
 * fields and holds the login view model. Instances come from the static inflate and bind methods,
 * which pass R.layout.fragment_login to ViewDataBinding and cast the result to this type. A
 * subclass supplies setLoginViewModel and the actual binding work.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.ui.login.LoginViewModel;
import cn.rongcloud.sealmicandroid.ui.widget.CustomTitleBar;

/**
 * Base binding for fragment_login. The fields are in alphabetical order, the order of the
 * constructor parameters.
 */
public abstract class FragmentLoginBinding extends ViewDataBinding {
  @NonNull
  public final Button authCodeButton;

  @NonNull
  public final EditText authCodeEdit;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextView loginCommit;

  @NonNull
  public final ConstraintLayout loginLayout;

  @NonNull
  public final TextView loginNulltitle;

  @NonNull
  public final ImageView loginTitle;

  @NonNull
  public final CustomTitleBar loginTopBar;

  @NonNull
  public final EditText mobileEdit;

  /**
   * Set through the subclass's setLoginViewModel and null until then; getLoginViewModel returns it
   * as it is.
   */
  @Bindable
  protected LoginViewModel mLoginViewModel;

  protected FragmentLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button authCodeButton, EditText authCodeEdit, ImageView imageView2, TextView loginCommit,
      ConstraintLayout loginLayout, TextView loginNulltitle, ImageView loginTitle,
      CustomTitleBar loginTopBar, EditText mobileEdit) {
    // _localFieldCount tells ViewDataBinding how many observable fields the subclass will watch.
    super(_bindingComponent, _root, _localFieldCount);
    this.authCodeButton = authCodeButton;
    this.authCodeEdit = authCodeEdit;
    this.imageView2 = imageView2;
    this.loginCommit = loginCommit;
    this.loginLayout = loginLayout;
    this.loginNulltitle = loginNulltitle;
    this.loginTitle = loginTitle;
    this.loginTopBar = loginTopBar;
    this.mobileEdit = mobileEdit;
  }

  public abstract void setLoginViewModel(@Nullable LoginViewModel loginViewModel);

  @Nullable
  public LoginViewModel getLoginViewModel() {
    return mLoginViewModel;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component. When root is null, the view is inflated detached and
    // attachToRoot has no effect.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, R.layout.fragment_login, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and unattached, so the caller adds binding.getRoot() to a container
    // itself.
    return ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, R.layout.fragment_login, null, false, component);
  }

  public static FragmentLoginBinding bind(@NonNull View view) {
    // view must be the root of a fragment_login layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The protected bind(component, view, layoutId) returns a ViewDataBinding, which is cast down
    // to this type here.
    return (FragmentLoginBinding)bind(component, view, R.layout.fragment_login);
  }
}
