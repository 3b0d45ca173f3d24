/*
 * Declares the typed view fields and the bindable CreateRoomViewModel for the create room layout.
 * It also provides static inflate and bind factories that pass R.layout.fragment_create_room to
 * ViewDataBinding and cast the result to this type. The concrete subclass supplies setCreateRoom
 * and all binding logic.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.rongcloud.sealmicandroid.ui.room.CreateRoomViewModel;
import cn.rongcloud.sealmicandroid.ui.widget.CustomTitleBar;

public abstract class FragmentCreateRoomBinding extends ViewDataBinding {
  @NonNull
  public final TextView createRoomButton;

  @NonNull
  public final ConstraintLayout createRoomLayout;

  @NonNull
  public final TextView createRoomName;

  @NonNull
  public final ImageView createRoomTheme;

  @NonNull
  public final CustomTitleBar createRoomTitle;

  @NonNull
  public final EditText roomNameEdit;

  /**
   * Holds the view model last passed to setCreateRoom. getCreateRoom returns it unchanged, so it
   * may be null.
   */
  @Bindable
  protected CreateRoomViewModel mCreateRoom;

  /**
   * Receives views the subclass has already looked up. _localFieldCount is the number of
   * observable fields that subclass tracks.
   */
  protected FragmentCreateRoomBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView createRoomButton, ConstraintLayout createRoomLayout, TextView createRoomName,
      ImageView createRoomTheme, CustomTitleBar createRoomTitle, EditText roomNameEdit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.createRoomButton = createRoomButton;
    this.createRoomLayout = createRoomLayout;
    this.createRoomName = createRoomName;
    this.createRoomTheme = createRoomTheme;
    this.createRoomTitle = createRoomTitle;
    this.roomNameEdit = roomNameEdit;
  }

  public abstract void setCreateRoom(@Nullable CreateRoomViewModel createRoom);

  @Nullable
  public CreateRoomViewModel getCreateRoom() {
    return mCreateRoom;
  }

  @NonNull
  public static FragmentCreateRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Takes the default component from DataBindingUtil, then delegates to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCreateRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout with root as parent, attaches it only when attachToRoot is true, and
    // returns its binding typed as this class.
    return ViewDataBinding.<FragmentCreateRoomBinding>inflateInternal(inflater, R.layout.fragment_create_room, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCreateRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCreateRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and never attaches.
    return ViewDataBinding.<FragmentCreateRoomBinding>inflateInternal(inflater, R.layout.fragment_create_room, null, false, component);
  }

  public static FragmentCreateRoomBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCreateRoomBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated. The cast assumes the view came from
    // fragment_create_room.
    return (FragmentCreateRoomBinding)bind(component, view, R.layout.fragment_create_room);
  }
}
