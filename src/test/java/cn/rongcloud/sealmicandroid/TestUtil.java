package cn.rongcloud.sealmicandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import cn.rongcloud.sealmicandroid.common.net.AppServerApi;
import cn.rongcloud.sealmicandroid.databinding.FragmentLoginBinding;
import cn.rongcloud.sealmicandroid.ui.splash.SplashFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import sealmic.appserver.AppServer;

/** Starting the app against the app server stand-in, and waiting for its background HTTP calls. */
final class TestUtil {

    private TestUtil() {
    }

    static AppServer startServer() throws Exception {
        AppServer server = new AppServer();
        System.setProperty(AppServerApi.SERVER, server.url());
        return server;
    }

    /** Starts MainActivity and lets the splash pass. */
    static MainActivity start() throws Exception {
        // Robolectric makes a new Application per test; androidx keeps the first in this singleton
        Field f = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashFragment.DELAY_MS));
        return activity;
    }

    /** Runs the main looper until done holds (at most 5 s). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static FragmentLoginBinding loginScreen(MainActivity activity) {
        return DataBindingUtil.getBinding(activity.findViewById(R.id.login_layout));
    }

    /** On the login screen: asks for a code for the number and waits until the server has sent it. */
    static FragmentLoginBinding requestCode(MainActivity activity, AppServer server, String mobile) throws Exception {
        FragmentLoginBinding login = loginScreen(activity);
        login.mobileEdit.setText(mobile);
        login.authCodeButton.performClick();
        await(() -> server.lastCode(mobile) != null);
        return login;
    }

    /** Logs in through the login screen and waits for the room list. */
    static void login(MainActivity activity, AppServer server, String mobile) throws Exception {
        FragmentLoginBinding login = requestCode(activity, server, mobile);
        login.authCodeEdit.setText(server.lastCode(mobile));
        login.loginCommit.performClick();
        await(() -> activity.findViewById(R.id.main_chatroom_rv) != null);
    }
}
