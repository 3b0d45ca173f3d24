/*
 * Typed view holder for the dialog_gift layout, exposing its RecyclerView and two TextViews as
 * final fields. The inflate overloads build the hierarchy with ViewDataBinding.inflateInternal and
 * R.layout.dialog_gift, while bind wraps a view already inflated from that layout. Overloads that
 * take no component fill in DataBindingUtil's default one before delegating to the Object-typed
 * variants.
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
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.sealmicandroid.R;

public abstract class DialogGiftBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView rvChatRoomGift;

    @NonNull
    public final TextView tvSendGift;

    @NonNull
    public final TextView tvUserName;

    /**
     * Called only from a subclass that has already mapped the layout's views. The three views
     * arrive in the order the fields are declared, and _localFieldCount passes straight to
     * ViewDataBinding.
     */
    protected DialogGiftBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RecyclerView rvChatRoomGift, TextView tvSendGift, TextView tvUserName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rvChatRoomGift = rvChatRoomGift;
        this.tvSendGift = tvSendGift;
        this.tvUserName = tvUserName;
    }

    @NonNull
    public static DialogGiftBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component, so it behaves like the four-argument overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    @NonNull
    public static DialogGiftBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates dialog_gift under root. Following LayoutInflater rules, with attachToRoot false
        // the root only provides layout params, and the caller must add the returned root view
        // itself.
        return ViewDataBinding.<DialogGiftBinding>inflateInternal(inflater, R.layout.dialog_gift, root, attachToRoot, component);
    }

    @NonNull
    public static DialogGiftBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    @NonNull
    public static DialogGiftBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // A null root and no attaching mean the layout_ attributes on the XML root element take
        // effect only once the view is added to a parent.
        return ViewDataBinding.<DialogGiftBinding>inflateInternal(inflater, R.layout.dialog_gift, null, false, component);
    }

    public static DialogGiftBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    public static DialogGiftBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id tells the binding machinery which binding class to build for view. The
        // cast holds only when view was inflated from dialog_gift.
        return (DialogGiftBinding)bind(component, view, R.layout.dialog_gift);
    }
}
