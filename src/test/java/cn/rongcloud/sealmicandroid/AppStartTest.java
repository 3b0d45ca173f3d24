/*
 * Checks the app's first screens and one data-binding guard. Starting MainActivity shows the
 * splash with its version label; advancing the main looper by exactly SplashFragment.DELAY_MS
 * replaces it with the login layout, whose binding has a view model and four visible controls. The
 * second test hands the generated binder mapper a view tagged for a different layout.
 */
package cn.rongcloud.sealmicandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import cn.rongcloud.sealmicandroid.databinding.FragmentLoginBinding;
import cn.rongcloud.sealmicandroid.ui.splash.SplashFragment;

import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsWithSplashThenShowsLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_version_name)).getText().toString());

        // Idling for exactly the splash delay is enough: the version label is gone and the login
        // layout is in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashFragment.DELAY_MS));
        assertNull(activity.findViewById(R.id.tv_version_name));
        // The binding is read back from the login root view the app inflated, so its fields are
        // the views on screen.
        FragmentLoginBinding login = DataBindingUtil.getBinding(activity.findViewById(R.id.login_layout));
        assertNotNull(login.getLoginViewModel());
        for (View v : new View[]{login.mobileEdit, login.authCodeEdit, login.authCodeButton, login.loginCommit}) {
            assertTrue(v.isShown());
        }
        assertEquals("Log in", login.loginCommit.getText().toString());
    }

    @Test
    public void mapperRefusesLayoutWithWrongRootTag() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The tag names fragment_splash while the requested layout is fragment_login, so the
        // mapper throws IllegalArgumentException quoting the received tag; fail() catches a
        // missing throw.
        view.setTag("layout/fragment_splash_0");
        try {
            new DataBinderMapperImpl().getDataBinder(null, view, R.layout.fragment_login);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The tag for fragment_login is invalid. Received: layout/fragment_splash_0", e.getMessage());
        }
    }
}
