/*
 * Holds the view of the online-member layout, a single RecyclerView, and a bindable
 * RoomMemberViewModel slot whose setter a subclass supplies. The static inflate and bind overloads
 * all go through ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * R.layout.fragment_online_member. When the caller gives no component, the default binding
 * component is used.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.ui.room.member.RoomMemberViewModel;

public abstract class FragmentOnlineMemberBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rvRoomMember;

  /**
   * Returned by getRoomMemberViewModel; it stays null until a model is stored in it.
   */
  @Bindable
  protected RoomMemberViewModel mRoomMemberViewModel;

  /**
   * _localFieldCount is handed unchanged to ViewDataBinding, and the RecyclerView is stored as
   * given.
   */
  protected FragmentOnlineMemberBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rvRoomMember) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvRoomMember = rvRoomMember;
  }

  /**
   * Left to the concrete subclass, which decides how storing the model updates the views.
   */
  public abstract void setRoomMemberViewModel(@Nullable RoomMemberViewModel RoomMemberViewModel);

  @Nullable
  public RoomMemberViewModel getRoomMemberViewModel() {
    return mRoomMemberViewModel;
  }

  /**
   * Inflates with the default component; the view is attached to root only when attachToRoot is
   * true.
   */
  @NonNull
  public static FragmentOnlineMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOnlineMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentOnlineMemberBinding>inflateInternal(inflater, R.layout.fragment_online_member, root, attachToRoot, component);
  }

  /**
   * No parent is used, so the inflated view comes back unattached.
   */
  @NonNull
  public static FragmentOnlineMemberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOnlineMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentOnlineMemberBinding>inflateInternal(inflater, R.layout.fragment_online_member, null, false, component);
  }

  /**
   * Wraps a view that is already inflated. The cast in the two-argument form throws
   * ClassCastException if the view's binding is of another type.
   */
  public static FragmentOnlineMemberBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOnlineMemberBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentOnlineMemberBinding)bind(component, view, R.layout.fragment_online_member);
  }
}
