/*
 * Drives a joined engine through connection trouble and checks what the app is told. Each test
 * joins a room of its own through the base class and then provokes a fault. The fault comes from
 * the IM server, the media server, a network broadcast or a peer connection callback. The results
 * then arrive on the base class's results and events queues, or on a local error queue. Ping tasks
 * are built and run by hand through reflection, and private engine fields are read the same way,
 * so these tests depend on those inner names.
 */
package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.core.PeerConnection;
import cn.rongcloud.rtc.crypto.CustomFrameDecryptorFactory;
import cn.rongcloud.rtc.crypto.CustomFrameEncryptorFactory;
import cn.rongcloud.rtc.module.RTCPingManager;

import io.rong.imlib.IMServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Ping, rejoin, reconnect, engine errors, kick, frame encryption and media host probing. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest extends EngineTestBase {

    @Test
    public void aFailedPingRejoinsTheRoomAndSeesWhoCameMeanwhile() throws Exception {
        RCRTCRoom room = join();
        // The publish must finish first, so u1 has a resource at the IM server for the rejoin to
        // announce again.
        room.getLocalUser().publishStream(engine.getDefaultAudioStream(), done());
        assertEquals("ok", next());
        // The server lost u1; u2 came and published meanwhile.
        IMServer.getInstance().exitRTCRoom(roomId, "u1");
        // publish returns the uris JSON, which u2 hands over on joining, so u2 is a member who is
        // already publishing.
        String uris = media.publish(roomId, "u2", "RongCloudRTC", 0);
        IMServer.getInstance().joinRTCRoom(roomId, "u2", Collections.singletonMap("uris", uris));
        // The IM server no longer has u1, so this single ping fails, and the test expects that
        // failure to rejoin.
        ping(((RCRoomImpl) room).getPingManager());
        // The first event after the rejoin must be u2's publish; no joined event is expected ahead
        // of it in the queue.
        Object[] event = nextEvent();
        assertEquals("published", event[0]);
        assertEquals("u2", ((RCRTCRemoteUser) event[1]).getUserId());
        // The rejoin reconnects and announces u1's resources again.
        await("u1 announced again", () -> String.valueOf(uris(roomId, "u1")).contains("u1_RongCloudRTC"));
    }

    @Test
    public void aRejoinSeesAStreamUnpublishedMeanwhile() throws Exception {
        RCRTCRoom room = join();
        IMServer.getInstance().joinRTCRoom(roomId, "u2", null);
        // Consumes u2's joined event, so the next event read is the publish.
        nextEvent();
        publishRemote("RongCloudRTC", 0);
        // The video list is kept so it can be compared by equality with the unpublish event's
        // stream list.
        List<RCRTCInputStream> video = publishRemote("RongCloudRTC", 1);
        // The server lost u1; u2 unpublished its video meanwhile.
        IMServer.getInstance().exitRTCRoom(roomId, "u1");
        String uris = media.unpublish(roomId, "u2", "RongCloudRTC", 1);
        // Announcing the shortened list under the total-resources key means the server's copy
        // lacks the video when u1 rejoins.
        IMServer.getInstance().setUserResource(roomId, "u2", Collections.singletonMap("uris", uris),
                "RCRTC:TotalContentResources", null);
        ping(((RCRoomImpl) room).getPingManager());
        Object[] event = nextEvent();
        assertEquals("unpublished", event[0]);
        assertEquals(video, event[2]);
        // After the rejoin, u2's remote user keeps only its audio; the video is dropped from the
        // room's view, not just reported.
        assertEquals(1, room.getRemoteUser("u2").getStreams().size());
    }

    @Test
    public void repeatedFailedPingsLeaveTheRoom() throws Exception {
        // Auto reconnect is off, so the failed pings must end in leaving rather than in a
        // reconnect.
        config.enableAutoReconnect(false);
        RCRTCRoom room = join();
        IMServer.getInstance().exitRTCRoom(roomId, "u1");
        RTCPingManager pings = ((RCRoomImpl) room).getPingManager();
        // Four failures in a row; the expected outcome is onLeaveRoom with reason 1.
        for (int i = 0; i < 4; i++) {
            ping(pings);
        }
        assertEquals(Arrays.asList("leave", 1), Arrays.asList(nextEvent()));
        // Leaving takes the engine into its disconnecting state, compared by identity.
        awaitState(engine.mDisConnectingState);
    }

    @Test
    public void aKickFromTheServerReachesTheRoomListener() throws Exception {
        join();
        // The kick comes from the server side only; u1 makes no call of its own.
        IMServer.getInstance().kickRTCUser(roomId, "u1");
        assertEquals("kicked", nextEvent()[0]);
        // A kick leaves the engine disconnecting, just as a leave after failed pings does.
        awaitState(engine.mDisConnectingState);
    }

    @Test
    public void networkChangeAndIceFailureReconnectAndFailuresReachTheEventListener() throws Exception {
        // onError runs on another thread, so codes go through a blocking queue that is polled with
        // a timeout.
        BlockingQueue<RTCErrorCode> errors = new LinkedBlockingQueue<>();
        RCRTCEngine.getInstance().registerEventListener(new IRCRTCEngineEventListener() {
            @Override
            public void onError(RTCErrorCode errorCode) {
                errors.add(errorCode);
            }
        });
        RCRTCRoom room = join();
        room.getLocalUser().publishStream(engine.getDefaultAudioStream(), done());
        assertEquals("ok", next());
        // Reports Wi-Fi first, so that the switch to mobile below counts as a change of network.
        network(ConnectivityManager.TYPE_WIFI);
        // Nothing listens on port 1 of the loopback address, so every reconnect attempt to the
        // media server fails.
        RCRTCEngine.getInstance().setMediaServerUrl("http://127.0.0.1:1");
        try {
            network(ConnectivityManager.TYPE_MOBILE);
            assertEquals(RTCErrorCode.RECONNECT_ERROR, errors.poll(5, TimeUnit.SECONDS));
            // Cleared so that the ICE check only sees an error it caused itself.
            errors.clear();
            Object report = field(engine.mRTCCore, "mStatusReport");
            // Walks private fields from the engine core to the status report's connection, then to
            // its observer, so that a state change can be fed in directly.
            PeerConnection.Observer connection = (PeerConnection.Observer) field(field(report, "mConnection"), "pcObserver");
            connection.onIceConnectionChange(PeerConnection.IceConnectionState.FAILED);
            assertEquals(RTCErrorCode.RECONNECT_ERROR, errors.poll(5, TimeUnit.SECONDS));
        } finally {
            // Restored even when an assertion fails, because the engine and its listener are
            // statics that later tests share.
            RCRTCEngine.getInstance().setMediaServerUrl(null);
            RCRTCEngine.getInstance().unregisterEventListener();
        }
    }

    @Test
    public void frameEncryptionBindsAndReleasesEncryptorsAndDecryptors() throws Exception {
        // Audio encryption makes publishing and subscribing register per-track entries in the
        // encryptor and decryptor factories.
        config.enableAudioEncryption(true);
        RCRTCRoom room = join();
        room.getLocalUser().publishStream(engine.getDefaultAudioStream(), done());
        assertEquals("ok", next());
        IMServer.getInstance().joinRTCRoom(roomId, "u2", null);
        nextEvent();
        room.getLocalUser().subscribeStreams(publishRemote("RongCloudRTC", 0), done());
        assertEquals("ok", next());
        // The factories' private maps are keyed by track id: one key for u1's sent audio and one
        // for u2's received audio.
        Map<String, ?> encryptors = (Map<String, ?>) field(CustomFrameEncryptorFactory.getInstance(), "audioSendMap");
        Map<String, ?> decryptors = (Map<String, ?>) field(CustomFrameDecryptorFactory.getInstance(), "audioRecvMap");
        assertEquals(Collections.singleton("u1_RongCloudRTC_audio"), encryptors.keySet());
        // The decryptor is bound some time after the subscribe callback, so it is waited for
        // rather than asserted at once.
        await("decryptor", () -> decryptors.keySet().equals(Collections.singleton("u2_RongCloudRTC_0")));

        RCRTCEngine.getInstance().leaveRoom(done());
        assertEquals("ok", next());
        // Leaving must release every entry in both singleton maps.
        await("released", () -> encryptors.isEmpty() && decryptors.isEmpty());
    }

    @Test
    public void mediaRequestsGoToTheProbedHostOfTheMediaDomain() throws Exception {
        // The media domain does not resolve here; the IM server answers its addresses, one of them dead.
        IMServer.setMediaServer(media.getUrl().replace("127.0.0.1", "media.invalid"));
        IMServer.getInstance().putServerHosts("media.invalid", Arrays.asList("127.0.0.2", "127.0.0.1"));
        RCRTCRoom room = join();
        room.getLocalUser().publishStream(engine.getDefaultAudioStream(), done());
        assertEquals("ok", next());
        // The resource reaching the media server shows that requests went to the live host.
        assertTrue(media.getResources(roomId, "u1").contains("u1_RongCloudRTC"));
    }

    /** Runs the ping manager's timer task (every 10 s) once, now; the IM client answers at once. */
    private static void ping(RTCPingManager pings) throws Exception {
        // Loads the anonymous TimerTask class RTCPingManager$1 and constructs it with the manager
        // as its enclosing instance; this relies on that task being the class's first anonymous
        // class.
        Constructor<?> task = Class.forName(RTCPingManager.class.getName() + "$1").getDeclaredConstructor(RTCPingManager.class);
        task.setAccessible(true);
        ((TimerTask) task.newInstance(pings)).run();
    }

    /**
     * Makes Robolectric's ConnectivityManager report a connected network of the given type. It
     * then broadcasts the connectivity change and idles the main looper, so receivers have seen it
     * before this returns.
     */
    private static void network(int type) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the owner's own class, so asking for a field inherited
        // from a superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
