/*
 * Holds the login screen's typed mobile number and SMS code and sends the two requests to the app
 * server. obtainAuthCode checks the number's format before asking for a code. login checks only
 * that a code was typed; on success it stores the user, connects IM and then sets loggedIn, which
 * LoginFragment watches.
 */
package cn.rongcloud.sealmicandroid.ui.login;

import android.app.Application;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.common.UserCache;
import cn.rongcloud.sealmicandroid.common.net.AppServerApi;

/**
 * State of the login screen: requests the SMS code and logs in at the app server.
 */
public class LoginViewModel extends AndroidViewModel {

    private final MutableLiveData<String> mobileNameMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> authCodeMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loggedIn = new MutableLiveData<>();

    public LoginViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<String> getMobileNameMutableLiveData() {
        return mobileNameMutableLiveData;
    }

    public MutableLiveData<String> getAuthCodeMutableLiveData() {
        return authCodeMutableLiveData;
    }

    /** Set once the user is logged in and the IM client connects. */
    public LiveData<Boolean> getLoggedIn() {
        return loggedIn;
    }

    public void obtainAuthCode(String mobile) {
        // The whole string must be 1 followed by exactly ten digits, eleven characters in all; a
        // ten-digit string or one with a plus sign fails and only the toast appears.
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            toast(R.string.mobile_invalid);
            return;
        }
        AppServerApi.post(getApplication(), "user/sendCode", data -> {
            // Null data means the request did not succeed, and then nothing is shown here.
            if (data != null) {
                toast(R.string.code_sent);
            }
        }, "mobile", mobile);
    }

    public void login(String mobile, String authCode) {
        // The mobile number is not checked again, so login sends it as typed, even when empty.
        if (TextUtils.isEmpty(authCode)) {
            toast(R.string.code_empty);
            return;
        }
        AppServerApi.post(getApplication(), "user/login", data -> {
            if (data != null) {
                // The user is stored before the IM connection starts and before loggedIn changes
                // the screen.
                UserCache.keep(getApplication(), data);
                UserCache.connectIM(getApplication());
                loggedIn.setValue(true);
            }
        }, "mobile", mobile, "verifyCode", authCode);
    }

    /**
     * The application context keeps the toast working even while the fragment is going away.
     */
    private void toast(int text) {
        Toast.makeText(getApplication(), text, Toast.LENGTH_SHORT).show();
    }
}
