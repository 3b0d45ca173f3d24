/*
 * Runs the real login screen against an AppServer started for each test, using the codes that
 * server records either to log in or to show that nothing was sent. setUp starts the server before
 * any activity, and tearDown disconnects the shared IM client and stops the server. Each test
 * starts a fresh MainActivity through TestUtil.start.
 */
package cn.rongcloud.sealmicandroid;

import static cn.rongcloud.sealmicandroid.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.rongcloud.sealmicandroid.common.UserCache;
import cn.rongcloud.sealmicandroid.databinding.FragmentLoginBinding;
import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import sealmic.appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestUtil.startServer();
    }

    @After
    public void tearDown() {
        RongIMClient.getInstance().disconnect();
        server.stop();
    }

    @Test
    public void loginReachesRoomListAndNextStartSkipsLogin() throws Exception {
        MainActivity activity = TestUtil.start();
        FragmentLoginBinding login = TestUtil.requestCode(activity, server, "13800000001");
        await(() -> "Code sent".equals(ShadowToast.getTextOfLatestToast()));
        // Types the code the server last issued for this number.
        login.authCodeEdit.setText(server.lastCode("13800000001"));
        login.loginCommit.performClick();
        await(() -> activity.findViewById(R.id.main_chatroom_rv) != null);
        String userId = UserCache.get(activity, UserCache.USER_ID);
        assertNotNull(userId);
        // Login leaves the IM client connected as the cached user.
        assertEquals(userId, RongIMClient.getInstance().getCurrentUserId());
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());

        // After disconnecting, a new activity finds USER_ID cached, skips the login screen for the
        // room list and comes back as the same user.
        RongIMClient.getInstance().disconnect();
        MainActivity next = TestUtil.start();
        assertNotNull(next.findViewById(R.id.main_chatroom_rv));
        assertEquals(userId, RongIMClient.getInstance().getCurrentUserId());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        MainActivity activity = TestUtil.start();
        FragmentLoginBinding login = TestUtil.requestCode(activity, server, "13800000002");
        await(() -> "Code sent".equals(ShadowToast.getTextOfLatestToast()));
        // Any code other than the one issued is refused: the login screen stays and no user id is
        // cached.
        login.authCodeEdit.setText("0000000");
        login.loginCommit.performClick();
        await(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(activity.findViewById(R.id.login_layout));
        assertNull(UserCache.get(activity, UserCache.USER_ID));
    }

    @Test
    public void emptyOrMalformedNumberSendsNothing() throws Exception {
        FragmentLoginBinding login = TestUtil.loginScreen(TestUtil.start());
        login.authCodeButton.performClick();
        // An empty number field gives only the validation toast.
        assertEquals("Enter a valid phone number", ShadowToast.getTextOfLatestToast());
        // A seven-digit number is refused the same way, making two toasts in all.
        login.mobileEdit.setText("1380000");
        login.authCodeButton.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        // The sleep and idle give any background request time to run; the count staying at 2 and
        // no recorded code show that none was sent.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(server.lastCode("1380000"));
    }
}
