/*
 * Concrete binding for debug_info_layout. It maps the tagged root and each view with an id into
 * slots of a bindings array, then hands the slots to the abstract parent's constructor. The layout
 * binds no variables or observable fields, so the dirty flags only record that a rebind was
 * requested, and executeBindings just clears them.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmicandroid.R;

public class DebugInfoLayoutBindingImpl extends DebugInfoLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps a view id to its slot index in the bindings array; slot 0 is left for the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.table_title, 1);
        sViewsWithIds.put(R.id.debug_info_bitrate_send, 2);
        sViewsWithIds.put(R.id.debug_info_rtt_send, 3);
        sViewsWithIds.put(R.id.debug_info_uid, 4);
        sViewsWithIds.put(R.id.debug_info_bitrate_rcv, 5);
        sViewsWithIds.put(R.id.debug_info_rtt_rcv, 6);
        sViewsWithIds.put(R.id.debug_info_list, 7);
    }

    public DebugInfoLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root into an 8-slot array: the root in slot 0, and slots 1 to 7 as
        // listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private DebugInfoLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's field order, not slot order; for example, slot 5
        // (debug_info_bitrate_rcv) fills the second view parameter.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ListView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[1]
            );
        // Clears the root's layout tag once mapping is done; setRootTag then links the root view
        // to this binding.
        this.debugInfo.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag, and requestRebind schedules executeBindings to consume
                // it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
