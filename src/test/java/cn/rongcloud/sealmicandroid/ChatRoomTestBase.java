package cn.rongcloud.sealmicandroid;

import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;
import mediaserver.MediaServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sealmic.appserver.AppServer;

/** Chat room tests: the app logged in with its own phone number; second members act through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatRoomTestBase {

    protected final IMServer im = IMServer.getInstance();
    private final String phone;
    protected AppServer server;
    protected MediaServer media;
    protected MainActivity activity;
    protected String me;

    protected ChatRoomTestBase(String phone) {
        this.phone = phone;
    }

    @Before
    public void setUp() throws Exception {
        server = TestUtil.startServer();
        media = new MediaServer(0);
        IMServer.setMediaServer(media.getUrl());
        activity = TestUtil.start();
        TestUtil.login(activity, server, phone);
        me = RongIMClient.getInstance().getCurrentUserId();
    }

    @After
    public void tearDown() throws Exception {
        TestUtil.cleanUp(server);
        media.stop();
    }
}
