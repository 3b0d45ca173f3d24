package cn.rongcloud.sealmicandroid.ui.login;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State of the login screen. Requesting the code and logging in come with the login issue.
 */
public class LoginViewModel extends ViewModel {

    private final MutableLiveData<String> mobileNameMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> authCodeMutableLiveData = new MutableLiveData<>();

    public MutableLiveData<String> getMobileNameMutableLiveData() {
        return mobileNameMutableLiveData;
    }

    public MutableLiveData<String> getAuthCodeMutableLiveData() {
        return authCodeMutableLiveData;
    }

    public void obtainAuthCode(String mobile) {
    }

    public void login(String mobile, String authCode) {
    }
}
