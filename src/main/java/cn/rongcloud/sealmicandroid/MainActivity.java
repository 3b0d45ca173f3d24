/*
 * Sets the data-bound main layout and, on a fresh start, puts the splash fragment in its
 * container.
 */
package cn.rongcloud.sealmicandroid;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import cn.rongcloud.sealmicandroid.databinding.MainActivityBinding;
import cn.rongcloud.sealmicandroid.ui.splash.SplashFragment;

/**
 * The only activity: its container shows one screen (fragment) at a time, the splash first.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivityBinding binding = DataBindingUtil.setContentView(this, R.layout.main_activity);
        // On recreation the fragment manager restores the earlier fragments itself, so adding the
        // splash again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(binding.container.getId(), new SplashFragment()).commit();
        }
    }
}
