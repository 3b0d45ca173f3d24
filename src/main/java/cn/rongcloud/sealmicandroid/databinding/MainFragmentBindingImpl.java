/*
 * Connects the main_fragment view tree to MainFragmentBinding. The constructor maps four slots
 * (the root plus three id-matched views), passes them up, tags the root and calls invalidateAll.
 * Both view-model setters only store their reference, and executeBindings just takes and clears
 * the dirty bits, so no view is ever written from a variable. hasPendingBindings stays true from
 * each invalidateAll until the next executeBindings pass.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.ui.login.LoginViewModel;
import cn.rongcloud.sealmicandroid.ui.main.MainViewModel;
import cn.rongcloud.sealmicandroid.ui.widget.CustomTitleBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class MainFragmentBindingImpl extends MainFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 3 are the id-matched views. Slot 0 is the root ConstraintLayout.
        sViewsWithIds.put(R.id.main_chatroom_rv, 1);
        sViewsWithIds.put(R.id.main_title, 2);
        sViewsWithIds.put(R.id.main_progressBar, 3);
    }

    public MainFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root and the three views listed in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private MainFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Cast indexes follow the static mapping. For example, the progress bar is slot 3 and the
        // title bar is slot 2.
        super(bindingComponent, root, 0
                , (XRecyclerView) bindings[1]
                , (ProgressBar) bindings[3]
                , (CustomTitleBar) bindings[2]
                , (ConstraintLayout) bindings[0]
        );
        this.mianChatroomRefresh.setTag(null);
        setRootTag(root);
        // Called after the root is tagged. It sets 0x4L, which the first executeBindings pass then
        // clears.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // executeBindings tests no bits, so any nonzero value here only keeps
            // hasPendingBindings true until that pass runs.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 7 and 6 map to the two view models. Any other id returns false, so the caller knows
        // nothing was stored.
        if (7 == variableId) {
            setMainViewModel((MainViewModel) variable);
        }
        else if (6 == variableId) {
            setLoginViewModel((LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMainViewModel(@Nullable MainViewModel MainViewModel) {
        // Stores only. No dirty bit or rebind request follows, so the views are not touched.
        this.mMainViewModel = MainViewModel;
    }

    @Override
    public void setLoginViewModel(@Nullable LoginViewModel LoginViewModel) {
        this.mLoginViewModel = LoginViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field count is 0, so there is never an observed change to report.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing under the lock marks the pending invalidation as consumed. No
            // view work follows it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
