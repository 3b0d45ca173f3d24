/*
 * Binds the login screen's two text fields and two click targets to a LoginViewModel. A change can
 * come from setLoginViewModel, from the two observed MutableLiveData slots through onFieldChange,
 * or from invalidateAll. Each of these sets a bit in mDirtyFlags under the object lock and then
 * asks for a rebind. executeBindings later takes and clears those bits and refreshes only the
 * views whose bits are set. Clicks come back through _internalCallbackOnClick, which reads the
 * current LiveData values and calls obtainAuthCode or login on the view model.
 */
package cn.rongcloud.sealmicandroid.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.rongcloud.sealmicandroid.R;

/**
 * Implements the callback Listener so that the two click wrappers built in the constructor, with
 * source ids 1 and 2, route their clicks back into _internalCallbackOnClick.
 */
public class FragmentLoginBindingImpl extends FragmentLoginBinding implements cn.rongcloud.sealmicandroid.generated.callback.OnClickListener.Listener {

    /**
     * Set to null in the static block, so mapBindings has no included layouts to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps four view ids to slots 5 to 8 of the nine-entry array that mapBindings fills; none
        // of these four views is touched again in this class.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.login_top_bar, 5);
        sViewsWithIds.put(R.id.imageView2, 6);
        sViewsWithIds.put(R.id.login_title, 7);
        sViewsWithIds.put(R.id.login_nulltitle, 8);
    }
    /**
     * Click wrapper with source id 2, attached to loginCommit; its clicks run the login branch of
     * _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback16;
    /**
     * Click wrapper with source id 1, attached to authCodeButton; its clicks run the auth-code
     * branch of _internalCallbackOnClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback15;
    // 0x1: mobile name, 0x2: auth code, 0x4: view model, 0x8: listeners
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks root and fills a nine-entry array before the private constructor picks the
     * views out of it by index.
     */
    public FragmentLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of observed local fields, matching slots 0 and 1 used by
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[3]
            , (android.widget.EditText) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (cn.rongcloud.sealmicandroid.ui.widget.CustomTitleBar) bindings[5]
            , (android.widget.EditText) bindings[1]
            );
        // Clears the tags on the bound views once mapBindings has located them; setRootTag then
        // ties this binding to the root view.
        this.authCodeButton.setTag(null);
        this.authCodeEdit.setTag(null);
        this.loginCommit.setTag(null);
        this.loginLayout.setTag(null);
        this.mobileEdit.setTag(null);
        setRootTag(root);
        // listeners
        mCallback16 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 2);
        mCallback15 = new cn.rongcloud.sealmicandroid.generated.callback.OnClickListener(this, 1);
        // Runs last, after both click wrappers exist, so the first pass of executeBindings sees
        // bit 0x8 and can attach them and fill both text fields.
        invalidateAll();
    }

    /**
     * Bit 0x8 alone forces a full refresh, because 0x8 is part of the 0xd mask for the mobile
     * field and the 0xe mask for the auth-code field, besides being the listener bit.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        // requestRebind is called outside the lock; the view updates themselves happen later in
        // executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports true while any dirty bit is set. executeBindings resets the flags to 0 at
            // its start, so this turns false once a pass begins.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 6, the same id notified in setLoginViewModel, is accepted; any other id
     * leaves state untouched and returns false. An object that is not a LoginViewModel passed with
     * id 6 fails the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (6 == variableId) {
            setLoginViewModel((cn.rongcloud.sealmicandroid.ui.login.LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the model, then sets bit 0x4 so the next pass re-reads both LiveData objects from it
     * and re-registers their observers. Bit 0x8 stays clear, so the click listeners are not
     * reattached. A null model is accepted: both text fields then receive null and clicks do
     * nothing.
     */
    @Override
    public void setLoginViewModel(@Nullable cn.rongcloud.sealmicandroid.ui.login.LoginViewModel LoginViewModel) {
        this.mLoginViewModel = LoginViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot given to updateLiveDataRegistration: 0 for the mobile LiveData and
     * 1 for the auth-code LiveData. Any other slot returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLoginViewModelMobileNameMutableLiveData((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeLoginViewModelAuthCodeMutableLiveData((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoginViewModelMobileNameMutableLiveData(androidx.lifecycle.MutableLiveData<java.lang.String> LoginViewModelMobileNameMutableLiveData, int fieldId) {
        // Only field id 0 sets bit 0x1 and reports the change as handled; any other id returns
        // false and sets no bit.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Works like the mobile handler but sets bit 0x2, which only the 0xe mask for the auth-code
     * field tests.
     */
    private boolean onChangeLoginViewModelAuthCodeMutableLiveData(androidx.lifecycle.MutableLiveData<java.lang.String> LoginViewModelAuthCodeMutableLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Example: a change to the mobile LiveData leaves flags = 0x1. Since 0x1 & 0xd is nonzero, the
     * mobile value is read and set on mobileEdit. Since 0x1 & 0xe and 0x1 & 0x8 are zero, the
     * auth-code field and the listeners are left alone. After setLoginViewModel the flags are 0x4,
     * which passes both 0xd and 0xe but not 0x8.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags in one locked step, so a change arriving during this pass
        // sets new bits and is handled by a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.String> loginViewModelMobileNameMutableLiveData = null;
        java.lang.String loginViewModelMobileNameMutableLiveDataGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> loginViewModelAuthCodeMutableLiveData = null;
        java.lang.String loginViewModelAuthCodeMutableLiveDataGetValue = null;
        cn.rongcloud.sealmicandroid.ui.login.LoginViewModel loginViewModel = mLoginViewModel;

        // 0xf covers all four bits; the inner masks decide which LiveData is read.
        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd is the mobile bit 0x1 plus the model bit 0x4 plus the listener bit 0x8.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (loginViewModel != null) {
                        // read loginViewModel.mobileNameMutableLiveData
                        loginViewModelMobileNameMutableLiveData = loginViewModel.getMobileNameMutableLiveData();
                    }
                    // Called even when the LiveData is null, so slot 0 follows the current model's
                    // mobile LiveData; its later changes come back through case 0 of
                    // onFieldChange.
                    updateLiveDataRegistration(0, loginViewModelMobileNameMutableLiveData);


                    // The value stays null when the model or its LiveData is missing, and setText
                    // below then receives that null.
                    if (loginViewModelMobileNameMutableLiveData != null) {
                        // read loginViewModel.mobileNameMutableLiveData.getValue()
                        loginViewModelMobileNameMutableLiveDataGetValue = loginViewModelMobileNameMutableLiveData.getValue();
                    }
            }
            // 0xe is the auth-code bit 0x2 plus the model bit 0x4 plus the listener bit 0x8.
            if ((dirtyFlags & 0xeL) != 0) {

                    if (loginViewModel != null) {
                        // read loginViewModel.authCodeMutableLiveData
                        loginViewModelAuthCodeMutableLiveData = loginViewModel.getAuthCodeMutableLiveData();
                    }
                    // Slot 1 tracks the auth-code LiveData and matches case 1 of onFieldChange.
                    updateLiveDataRegistration(1, loginViewModelAuthCodeMutableLiveData);


                    if (loginViewModelAuthCodeMutableLiveData != null) {
                        // read loginViewModel.authCodeMutableLiveData.getValue()
                        loginViewModelAuthCodeMutableLiveDataGetValue = loginViewModelAuthCodeMutableLiveData.getValue();
                    }
            }
        }
        // Only bit 0x8, set by invalidateAll, attaches the click wrappers: id 1 goes to
        // authCodeButton and id 2 goes to loginCommit.
        if ((dirtyFlags & 0x8L) != 0) {

            this.authCodeButton.setOnClickListener(mCallback15);
            this.loginCommit.setOnClickListener(mCallback16);
        }
        // The view writes come after all reads and use the values captured above under the same
        // masks.
        if ((dirtyFlags & 0xeL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.authCodeEdit, loginViewModelAuthCodeMutableLiveDataGetValue);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mobileEdit, loginViewModelMobileNameMutableLiveDataGetValue);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Dispatches on the source id given to each click wrapper in the constructor. Each branch
        // reads mLoginViewModel once into a local and stops silently if the model or a LiveData it
        // needs is null.
        switch(sourceId) {
            // Id 1, from authCodeButton.
            case 1: {
                // localize variables for thread safety
                // loginViewModel != null
                boolean loginViewModelJavaLangObjectNull = false;
                // loginViewModel
                cn.rongcloud.sealmicandroid.ui.login.LoginViewModel loginViewModel = mLoginViewModel;
                // loginViewModel.mobileNameMutableLiveData != null
                boolean loginViewModelMobileNameMutableLiveDataJavaLangObjectNull = false;
                // loginViewModel.mobileNameMutableLiveData
                androidx.lifecycle.MutableLiveData<java.lang.String> loginViewModelMobileNameMutableLiveData = null;
                // loginViewModel.mobileNameMutableLiveData.getValue()
                java.lang.String loginViewModelMobileNameMutableLiveDataGetValue = null;



                loginViewModelJavaLangObjectNull = (loginViewModel) != (null);
                if (loginViewModelJavaLangObjectNull) {




                    loginViewModelMobileNameMutableLiveData = loginViewModel.getMobileNameMutableLiveData();

                    loginViewModelMobileNameMutableLiveDataJavaLangObjectNull = (loginViewModelMobileNameMutableLiveData) != (null);
                    if (loginViewModelMobileNameMutableLiveDataJavaLangObjectNull) {


                        loginViewModelMobileNameMutableLiveDataGetValue = loginViewModelMobileNameMutableLiveData.getValue();


                        // The current mobile value is passed as it is, even if it is null; its
                        // content is not checked here.
                        loginViewModel.obtainAuthCode(loginViewModelMobileNameMutableLiveDataGetValue);
                    }
                }
                break;
            }
            // Id 2, from loginCommit.
            case 2: {
                // localize variables for thread safety
                // loginViewModel != null
                boolean loginViewModelJavaLangObjectNull = false;
                // loginViewModel
                cn.rongcloud.sealmicandroid.ui.login.LoginViewModel loginViewModel = mLoginViewModel;
                // loginViewModel.mobileNameMutableLiveData != null
                boolean loginViewModelMobileNameMutableLiveDataJavaLangObjectNull = false;
                // loginViewModel.authCodeMutableLiveData
                androidx.lifecycle.MutableLiveData<java.lang.String> loginViewModelAuthCodeMutableLiveData = null;
                // loginViewModel.mobileNameMutableLiveData
                androidx.lifecycle.MutableLiveData<java.lang.String> loginViewModelMobileNameMutableLiveData = null;
                // loginViewModel.mobileNameMutableLiveData.getValue()
                java.lang.String loginViewModelMobileNameMutableLiveDataGetValue = null;
                // loginViewModel.authCodeMutableLiveData != null
                boolean loginViewModelAuthCodeMutableLiveDataJavaLangObjectNull = false;
                // loginViewModel.authCodeMutableLiveData.getValue()
                java.lang.String loginViewModelAuthCodeMutableLiveDataGetValue = null;



                loginViewModelJavaLangObjectNull = (loginViewModel) != (null);
                if (loginViewModelJavaLangObjectNull) {




                    loginViewModelMobileNameMutableLiveData = loginViewModel.getMobileNameMutableLiveData();

                    loginViewModelMobileNameMutableLiveDataJavaLangObjectNull = (loginViewModelMobileNameMutableLiveData) != (null);
                    // The auth-code LiveData is fetched only after the mobile LiveData proves
                    // non-null, so a null mobile LiveData skips login even when an auth code is
                    // present.
                    if (loginViewModelMobileNameMutableLiveDataJavaLangObjectNull) {


                        loginViewModelMobileNameMutableLiveDataGetValue = loginViewModelMobileNameMutableLiveData.getValue();

                        loginViewModelAuthCodeMutableLiveData = loginViewModel.getAuthCodeMutableLiveData();

                        loginViewModelAuthCodeMutableLiveDataJavaLangObjectNull = (loginViewModelAuthCodeMutableLiveData) != (null);
                        if (loginViewModelAuthCodeMutableLiveDataJavaLangObjectNull) {


                            loginViewModelAuthCodeMutableLiveDataGetValue = loginViewModelAuthCodeMutableLiveData.getValue();


                            // Both values come from getValue at click time rather than from the
                            // text views, and either may be null.
                            loginViewModel.login(loginViewModelMobileNameMutableLiveDataGetValue, loginViewModelAuthCodeMutableLiveDataGetValue);
                        }
                    }
                }
                break;
            }
        }
    }
}
