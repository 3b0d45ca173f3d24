/*
 * Shared setup for app tests that begin logged in: each test gets a fresh app server and media
 * server, then MainActivity is started and logged in with the phone number a subclass passes, and
 * me holds the resulting IM user id. enter creates a room and adds members through the IM server,
 * dialog surfaces the latest dialog, and tearDown cleans up both servers.
 */
package cn.rongcloud.sealmicandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import cn.rongcloud.sealmicandroid.databinding.FragmentChatRoomBinding;
import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;
import mediaserver.MediaServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import sealmic.appserver.AppServer;

/** App tests past the login: the app logged in with its own phone number; second members act through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatRoomTestBase {

    protected final IMServer im = IMServer.getInstance();
    private final String phone;
    protected AppServer server;
    protected MediaServer media;
    protected MainActivity activity;
    protected String me;
    /**
     * Set only by enter, together with roomId; both stay null until it runs.
     */
    protected FragmentChatRoomBinding room;
    protected String roomId;

    protected ChatRoomTestBase(String phone) {
        this.phone = phone;
    }

    @Before
    public void setUp() throws Exception {
        server = TestUtil.startServer();
        media = new MediaServer(0);
        // IMServer is pointed at the media server before the app starts, and beforeStart runs
        // after that, so overrides see both servers up.
        IMServer.setMediaServer(media.getUrl());
        beforeStart();
        activity = TestUtil.start();
        TestUtil.login(activity, server, phone);
        me = RongIMClient.getInstance().getCurrentUserId();
    }

    /** Runs with the servers up, before the app starts. */
    protected void beforeStart() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
        // The media server stops even if cleanUp throws, so a failed cleanup does not leave it
        // running into the next test.
        try {
            TestUtil.cleanUp(server);
        } finally {
            media.stop();
        }
    }

    /** Enters a new room of creator; members u2, u3, ... join it and take the names given, in order. */
    protected void enter(String creator, String... names) throws Exception {
        roomId = TestUtil.enter(activity, server, creator);
        room = TestUtil.room(activity);
        // Member ids start at u2: names Bob and Ann give u2 named Bob and u3 named Ann, each
        // joined to the RTC room and then given its user_ name attribute.
        for (int i = 0; i < names.length; i++) {
            String u = "u" + (i + 2);
            im.joinRTCRoom(roomId, u, null);
            TestUtil.put(roomId, u, "user_" + u, names[i]);
        }
    }

    protected static Dialog dialog() {
        // Showing a dialog is main-looper work, so the looper is idled before asking for the
        // latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }
}
