/*
 * Typed view holder for the debug_info_layout resource. It exposes the layout's root LinearLayout,
 * a ListView, five TextViews and a title View as final fields. The static inflate overloads build
 * the view hierarchy through ViewDataBinding.inflateInternal, while bind wraps a view already
 * inflated from that layout. Both paths yield a concrete subclass that fills these fields.
 * Overloads without a component argument pass DataBindingUtil's default component.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmicandroid.R;

public abstract class DebugInfoLayoutBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout debugInfo;

    @NonNull
    public final TextView debugInfoBitrateRcv;

    @NonNull
    public final TextView debugInfoBitrateSend;

    @NonNull
    public final ListView debugInfoList;

    @NonNull
    public final TextView debugInfoRttRcv;

    @NonNull
    public final TextView debugInfoRttSend;

    @NonNull
    public final TextView debugInfoUid;

    /**
     * Typed only as View, so callers get View methods alone on the title.
     */
    @NonNull
    public final View tableTitle;

    /**
     * Called only by subclasses, with views already mapped from the layout. _localFieldCount goes
     * unchanged to ViewDataBinding.
     */
    protected DebugInfoLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout debugInfo, TextView debugInfoBitrateRcv, TextView debugInfoBitrateSend,
        ListView debugInfoList, TextView debugInfoRttRcv, TextView debugInfoRttSend,
        TextView debugInfoUid, View tableTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.debugInfo = debugInfo;
        this.debugInfoBitrateRcv = debugInfoBitrateRcv;
        this.debugInfoBitrateSend = debugInfoBitrateSend;
        this.debugInfoList = debugInfoList;
        this.debugInfoRttRcv = debugInfoRttRcv;
        this.debugInfoRttSend = debugInfoRttSend;
        this.debugInfoUid = debugInfoUid;
        this.tableTitle = tableTitle;
    }

    @NonNull
    public static DebugInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards to the four-argument overload, filling in the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    @NonNull
    public static DebugInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates R.layout.debug_info_layout under root and returns the binding
        // created for it. Following LayoutInflater rules, when attachToRoot is false the root only
        // supplies layout params.
        return ViewDataBinding.<DebugInfoLayoutBinding>inflateInternal(inflater, R.layout.debug_info_layout, root, attachToRoot, component);
    }

    @NonNull
    public static DebugInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    @NonNull
    public static DebugInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // With a null root and no attaching, the layout_ attributes on the layout's root element
        // are not applied until the caller adds the view to a parent.
        return ViewDataBinding.<DebugInfoLayoutBinding>inflateInternal(inflater, R.layout.debug_info_layout, null, false, component);
    }

    public static DebugInfoLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     */
    @Deprecated
    public static DebugInfoLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id selects which binding is built for view. The cast holds only for views
        // inflated from debug_info_layout.
        return (DebugInfoLayoutBinding)bind(component, view, R.layout.debug_info_layout);
    }
}
