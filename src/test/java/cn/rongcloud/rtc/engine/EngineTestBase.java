/*
 * Shared harness for engine tests. Set-up starts a media server, registers u1's token with the IM
 * server, connects the IM client, inits the engine and waits for idle. Tear-down disconnects,
 * unInits and stops the media server. Engine callbacks arrive on other threads and become items on
 * two blocking queues: one-shot results, and room listener events. Tests read these in order with
 * a 5 s limit. Helpers let u2 act at the servers, and let a test wait for a state, a track or any
 * condition by polling.
 */
package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.RTCUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mediaserver.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * Engine jobs through RCRTCEngine; a second member "u2" acts through the IM server and media server stand-ins.
 * Robolectric reuses one sandbox for all test classes of the same config, so statics (engine, IM client,
 * IM server and its media server URL) live on across methods and classes: each test inits the engine
 * (config set before the join still applies), uses a room of its own and ends with unInit.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {
    /**
     * Static, so it counts set-ups across every test in the sandbox and every room id is new: for
     * example, the third set-up overall, run for RoomJobsTest, gives RoomJobsTest3.
     */
    private static int rooms;
    /**
     * Success values, "ok" and error codes in arrival order; an item a test leaves unread is what
     * its next read gets.
     */
    protected final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * Each event is an array whose first element names the listener call and whose later elements
     * hold its arguments.
     */
    protected final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    /**
     * The engine singleton, the same object in every test; awaitState compares its state fields by
     * identity.
     */
    protected final RTCEngineImpl engine = RTCEngineImpl.getInstance();
    /**
     * A fresh builder per test instance, so options one test sets do not carry into the next
     * test's config.
     */
    protected final RCRTCConfig.Builder config = RCRTCConfig.Builder.create();
    protected MediaServer media;
    protected String roomId;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, and the URL read next carries the port that was chosen.
        media = new MediaServer(0);
        IMServer.setMediaServer(media.getUrl());
        IMServer.getInstance().registerToken("token-u1", "u1");
        // connect reports only errors; success shows up as the engine reaching idle below.
        connect();
        RCRTCEngine.getInstance().init(RuntimeEnvironment.getApplication(), config.build());
        awaitState(engine.mIdleState);
        // Pre-increment, so numbering starts at 1.
        roomId = getClass().getSimpleName() + ++rooms;
    }

    @After
    public void tearDown() throws Exception {
        try {
            // Signed out first, while the engine still hears the IM client: the next test may log in another user.
            RongIMClient.getInstance().disconnect();
            engine.unInit();
            awaitState(engine.mUnInitState);
        } finally {
            // In finally, so a failed unInit still frees the media server's port.
            media.stop();
        }
    }

    protected RCRTCRoom join() throws InterruptedException {
        return join(RCRTCRoomType.MEETING);
    }

    protected RCRTCRoom join(RCRTCRoomType type) throws InterruptedException {
        RCRTCEngine.getInstance().joinRoom(roomId, type, dataResult());
        // A failed join puts an error code on the queue instead, and this cast then throws
        // ClassCastException.
        RCRTCRoom room = (RCRTCRoom) next();
        // The listener is registered only after the join has returned, so events raised during the
        // join itself are not recorded.
        room.registerRoomListener(new IRCRTCRoomEventsListener() {
            @Override
            public void onUserJoined(RCRTCRemoteUser remoteUser) {
                events.add(new Object[]{"joined", remoteUser});
            }

            @Override
            public void onUserLeft(RCRTCRemoteUser remoteUser) {
                events.add(new Object[]{"left", remoteUser});
            }

            @Override
            public void onUserOffline(RCRTCRemoteUser remoteUser) {
                events.add(new Object[]{"offline", remoteUser});
            }

            @Override
            public void onRemoteUserPublishResource(RCRTCRemoteUser remoteUser, List<RCRTCInputStream> inputStreams) {
                events.add(new Object[]{"published", remoteUser, inputStreams});
            }

            @Override
            public void onRemoteUserUnpublishResource(RCRTCRemoteUser remoteUser, List<RCRTCInputStream> inputStreams) {
                events.add(new Object[]{"unpublished", remoteUser, inputStreams});
            }

            @Override
            public void onRemoteUserMuteAudio(RCRTCRemoteUser remoteUser, RCRTCInputStream stream, boolean muted) {
                events.add(new Object[]{"muteAudio", remoteUser, muted});
            }

            @Override
            public void onRemoteUserMuteVideo(RCRTCRemoteUser remoteUser, RCRTCInputStream stream, boolean muted) {
                events.add(new Object[]{"muteVideo", remoteUser, muted});
            }

            @Override
            public void onLeaveRoom(int reason) {
                events.add(new Object[]{"leave", reason});
            }

            @Override
            public void onReceiveMessage(Message message) {
                events.add(new Object[]{"message", message});
            }

            @Override
            public void onKickedByServer() {
                events.add(new Object[]{"kicked"});
            }
        });
        return room;
    }

    protected void connect() {
        // onSuccess does nothing, because set-up waits on the engine state instead; only errors go
        // to results.
        RongIMClient.connect("token-u1", new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                results.add(errorCode);
            }
        });
    }

    /** u2 publishes a resource at the media server and announces all its resources through IM; returns the new streams. */
    protected List<RCRTCInputStream> publishRemote(String tag, int mediaType) throws Exception {
        String uris = media.publish(roomId, "u2", tag, mediaType);
        IMServer.getInstance().setUserResource(roomId, "u2", Collections.singletonMap("uris", uris),
                "RCRTC:TotalContentResources", null);
        // Takes the next event whatever it is, so any earlier unread event makes this assertion
        // fail.
        Object[] event = nextEvent();
        assertEquals("published", event[0]);
        return (List<RCRTCInputStream>) event[2];
    }

    protected void awaitTrack(RCRTCInputStream stream, String trackId) throws InterruptedException {
        // Checks for null first, since the track is attached some time after the subscribe
        // succeeds.
        await("track " + trackId, () -> stream.getTrack() != null && stream.getTrack().id().equals(trackId));
    }

    protected void awaitState(AbstractBaseState state) throws InterruptedException {
        await("state " + state.getName(), () -> engine.getCurrentState() == state);
    }

    /**
     * Any file opened through a descriptor holds one second of mono PCM of the given rate, every
     * byte 3, decoded chunkBytes at a time with 20 ms of work each; returns the PCM.
     */
    public static byte[] steadyPcmFile(String mime, int sampleRate, int chunkBytes) {
        // Two bytes per 16-bit mono sample for one second: at 48000 Hz that is 96000 bytes.
        byte[] pcm = new byte[sampleRate * 2];
        Arrays.fill(pcm, (byte) 3);
        MediaFormat format = MediaFormat.createAudioFormat(mime, sampleRate, 1);
        format.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        // Every descriptor maps to the same data source name, so any file that is opened reads
        // this one track.
        DataSource.setFileDescriptorTransform((fd, offset) -> "song");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("song"), format, pcm);
        // Input and output buffers are both chunkBytes long, and each chunk is copied unchanged
        // after 20 ms: 96000 bytes in 4800-byte chunks is 20 chunks, about 400 ms.
        ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(chunkBytes, chunkBytes, (in, out) -> {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            out.put(in);
        }));
        return pcm;
    }

    /** The "uris" (announced resources) of a member of the room at the IM server, or null. */
    public static String uris(String roomId, String userId) {
        // The first member with a matching id wins; a member with no uris entry also gives null.
        for (RTCUser user : IMServer.getInstance().getRTCUsers(roomId)) {
            if (user.getUid().equals(userId)) {
                return user.getData().get("uris");
            }
        }
        return null;
    }

    /** Waits up to 5 s for a condition other threads bring about. */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Checked once before any sleep, so a condition that is already true passes at once; 500
        // tries 10 ms apart make up the 5 s.
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 500 && !met; i++) {
            Thread.sleep(10);
            met = condition.getAsBoolean();
        }
        // The message names what was awaited, so a timeout says which condition failed.
        assertTrue(what, met);
    }

    /**
     * Each call makes a new callback that puts "ok" or the error code on results.
     */
    protected IRCRTCResultCallback done() {
        return new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                results.add(errorCode);
            }
        };
    }

    /**
     * Both failure forms put only the error code on results, and any data passed with a failure is
     * dropped.
     */
    protected <T> IRCRTCResultDataCallback<T> dataResult() {
        return new IRCRTCResultDataCallback<T>() {
            @Override
            public void onSuccess(T data) {
                results.add(data);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                results.add(errorCode);
            }

            @Override
            public void onFailed(T data, RTCErrorCode errorCode) {
                results.add(errorCode);
            }
        };
    }

    protected Object next() throws InterruptedException {
        // Returns the oldest result, or fails with "no result" if none comes within 5 s.
        Object result = results.poll(5, TimeUnit.SECONDS);
        assertNotNull("no result", result);
        return result;
    }

    protected Object[] nextEvent() throws InterruptedException {
        // The same 5 s limit as next, applied to room events.
        Object[] event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no event", event);
        return event;
    }
}
