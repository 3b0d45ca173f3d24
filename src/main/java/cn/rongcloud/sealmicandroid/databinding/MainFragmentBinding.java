/*
 * Declares the binding for main_fragment. It exposes four views: the XRecyclerView room list, a
 * progress bar, the CustomTitleBar title and the enclosing ConstraintLayout. It also declares two
 * bindable view models, MainViewModel and LoginViewModel. The setters are abstract and store into
 * the protected fields that the getters return, so any rebinding behaviour belongs to the
 * implementing class. Instances are created by inflating main_fragment or by binding a view
 * already inflated from it.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.ui.login.LoginViewModel;
import cn.rongcloud.sealmicandroid.ui.main.MainViewModel;
import cn.rongcloud.sealmicandroid.ui.widget.CustomTitleBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public abstract class MainFragmentBinding extends ViewDataBinding {
  @NonNull
  public final XRecyclerView mainChatroomRv;

  @NonNull
  public final ProgressBar mainProgressBar;

  @NonNull
  public final CustomTitleBar mainTitle;

  /**
   * Holds the layout's root view, which is slot 0 in the implementation's mapping.
   */
  @NonNull
  public final ConstraintLayout mianChatroomRefresh;

  /**
   * May be null. getMainViewModel returns whatever setMainViewModel last stored.
   */
  @Bindable
  protected MainViewModel mMainViewModel;

  /**
   * May be null. getLoginViewModel returns whatever setLoginViewModel last stored.
   */
  @Bindable
  protected LoginViewModel mLoginViewModel;

  protected MainFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      XRecyclerView mainChatroomRv, ProgressBar mainProgressBar, CustomTitleBar mainTitle,
      ConstraintLayout mianChatroomRefresh) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainChatroomRv = mainChatroomRv;
    this.mainProgressBar = mainProgressBar;
    this.mainTitle = mainTitle;
    this.mianChatroomRefresh = mianChatroomRefresh;
  }

  /**
   * Implementations must write mMainViewModel so that getMainViewModel sees the value.
   */
  public abstract void setMainViewModel(@Nullable MainViewModel mainViewModel);

  @Nullable
  public MainViewModel getMainViewModel() {
    return mMainViewModel;
  }

  /**
   * Implementations must write mLoginViewModel so that getLoginViewModel sees the value.
   */
  public abstract void setLoginViewModel(@Nullable LoginViewModel loginViewModel);

  @Nullable
  public LoginViewModel getLoginViewModel() {
    return mLoginViewModel;
  }

  @NonNull
  public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot only matters when root is non-null. A null root returns an unattached tree.
    return ViewDataBinding.<MainFragmentBinding>inflateInternal(inflater, R.layout.main_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the returned root gets no layout parameters from a container.
    return ViewDataBinding.<MainFragmentBinding>inflateInternal(inflater, R.layout.main_fragment, null, false, component);
  }

  @NonNull
  public static MainFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MainFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast requires a view inflated from main_fragment.
    return (MainFragmentBinding)bind(component, view, R.layout.main_fragment);
  }
}
