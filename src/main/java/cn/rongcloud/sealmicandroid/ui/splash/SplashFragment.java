/*
 * Splash screen that shows the installed app's version name. After DELAY_MS it replaces itself in
 * R.id.container with MainFragment when UserCache.connectIM reports a kept user, or with
 * LoginFragment otherwise.
 */
package cn.rongcloud.sealmicandroid.ui.splash;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.common.UserCache;
import cn.rongcloud.sealmicandroid.databinding.FragmentSplashBinding;
import cn.rongcloud.sealmicandroid.ui.login.LoginFragment;
import cn.rongcloud.sealmicandroid.ui.main.MainFragment;

/**
 * Shows the app's image and version name for a moment, then the login screen, or the room list when a
 * user is kept (the IM client connects with the kept token).
 */
public class SplashFragment extends Fragment {

    /**
     * Milliseconds the splash stays up: 1500 ms is one and a half seconds.
     */
    public static final long DELAY_MS = 1500;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentSplashBinding binding = FragmentSplashBinding.inflate(inflater, container, false);
        try {
            // BuildConfig.VERSION_NAME is empty; the installed package carries the version name
            String version = requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0).versionName;
            binding.tvVersionName.setText(getString(R.string.version_name, version));
        } catch (PackageManager.NameNotFoundException ignored) {
            // the app's own package is always installed
        }
        binding.getRoot().postDelayed(() -> {
            // The fragment may have been removed during the wait; without this check
            // requireContext and getParentFragmentManager would throw.
            if (isAdded()) {
                boolean kept = UserCache.connectIM(requireContext());
                // commitAllowingStateLoss lets the switch go through even if the activity's state
                // was saved during the wait, where commit would throw.
                getParentFragmentManager().beginTransaction().replace(R.id.container,
                        kept ? new MainFragment() : new LoginFragment()).commitAllowingStateLoss();
            }
        }, DELAY_MS);
        return binding.getRoot();
    }
}
