/*
 * Drives the RTC engine through its video paths under Robolectric: the default camera stream,
 * frame listener and resolution changes, the tiny stream, custom and file streams, CDN and mix
 * settings of a live room, and subscribing to a live stream as an audience. Each test calls the
 * engine, then reads callback results in order with next() and listener events with nextEvent(),
 * both filled by callbacks built here and in EngineTestBase. The LastCamera shadow records every
 * camera the engine opens, so tests can push preview frames into it and see when a resolution
 * change reopens it. Waits that depend on other threads or the main looper poll through await.
 */
package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCMixConfig;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCOnStreamSendListener;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.api.stream.RCRTCAudioInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCVideoView;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.CameraVideoCapturer;

import io.rong.imlib.IMServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Camera, tiny, custom and file video streams and live jobs through RCRTCEngine. */
@Config(shadows = VideoJobsTest.LastCamera.class)
public class VideoJobsTest extends EngineTestBase {

    /** Keeps the camera opened last, so a test can push preview frames into it. */
    @Implements(Camera.class)
    public static class LastCamera extends ShadowCamera {
        /**
         * Written on whatever thread calls Camera.open and polled by awaitCamera on the test
         * thread; volatile makes each newly opened camera visible to that poll.
         */
        static volatile Camera opened;

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to ShadowCamera so the camera behaves as usual, and records the instance
            // through the assignment expression it returns.
            return opened = ShadowCamera.open(cameraId);
        }
    }

    @Before
    public void addCameras() {
        // The field is static, so it is cleared before each test; otherwise awaitCamera(null)
        // could return a camera left over from an earlier test.
        LastCamera.opened = null;
        // Registers camera ids 0 and 1 with facing equal to the id; ShadowCamera knows only
        // cameras added this way, so without them the engine would find no camera to open or
        // switch to.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing; // 0: back, 1: front
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    @Test
    public void cameraStartStopSwitchAndMirror() throws Exception {
        RCRTCRoom room = join();
        RCRTCCameraOutputStream camera = engine.getDefaultVideoStream();
        room.getLocalUser().publishStream(camera, done());
        assertEquals("ok", next());
        RCRTCVideoView view = new RCRTCVideoView(RuntimeEnvironment.getApplication());
        // Placing the view in a set-up activity attaches it to a window before the camera stream
        // renders into it.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        camera.setVideoView(view);
        // startCamera reports true here; the switch steps below show that true comes with a
        // mirrored preview (scaleX -1) and false with scaleX 1.
        camera.startCamera(dataResult());
        assertEquals(true, next());
        awaitScaleX(view, -1);

        // Stopping and restarting the camera shows up in u1's published resources as "state":1 and
        // then "state":0.
        camera.stopCamera();
        awaitUris("\"state\":1");
        camera.startCamera(dataResult());
        assertEquals(true, next());
        awaitUris("\"state\":0");

        // Each switch flips the reported side, false then true, and the preview's mirroring
        // follows it; setPreviewMirror(false) then clears the mirroring while the same camera
        // stays active.
        camera.switchCamera(switchHandler());
        assertEquals(false, next());
        awaitScaleX(view, 1);
        camera.switchCamera(switchHandler());
        assertEquals(true, next());
        awaitScaleX(view, -1);
        camera.setPreviewMirror(false);
        awaitScaleX(view, 1);
    }

    @Test
    public void frameListenerAndVideoConfig() throws Exception {
        RCRTCRoom room = join();
        RCRTCCameraOutputStream camera = engine.getDefaultVideoStream();
        room.getLocalUser().publishStream(camera, done());
        assertEquals("ok", next());
        BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        // The listener returns null, and the assertSame checks below show each frame reaches it as
        // the very array handed to the preview callback.
        camera.setVideoFrameListener(frame -> {
            frames.add(frame.getData());
            return null;
        });
        camera.startCamera(dataResult());
        assertEquals(true, next());
        // The default video configuration opens the camera with a 640-pixel-wide preview.
        Camera opened = awaitCamera(null);
        assertEquals(640, opened.getParameters().getPreviewSize().width);
        // 640 * 480 * 3 / 2 = 460800 bytes: a full 307200-byte plane plus half as much again, one
        // frame at the default size.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        shadowOf(opened).invokePreviewCallback(frame);
        assertSame(frame, frames.poll());

        // A size naming a constant exactly gives that constant, not an earlier one of equal area.
        assertEquals(RCRTCParamsType.RCRTCVideoResolution.RESOLUTION_480_480,
                RCRTCParamsType.RCRTCVideoResolution.getVideoResolution(480, 480));
        // Changing the resolution on a running camera reopens it: awaitCamera(opened) returns only
        // once a different Camera instance is previewing, and its preview is 1280 wide by 720 high
        // although the constant names 720 first.
        camera.setVideoConfig(RCRTCVideoStreamConfig.Builder.create()
                .setVideoResolution(RCRTCParamsType.RCRTCVideoResolution.RESOLUTION_720_1280).build());
        Camera restarted = awaitCamera(opened);
        assertEquals(1280, restarted.getParameters().getPreviewSize().width);
        assertEquals(720, restarted.getParameters().getPreviewSize().height);
        shadowOf(restarted).invokePreviewCallback(frame);
        assertSame(frame, frames.poll());
        // The renegotiation for the new size runs in the room's queue; the next publish follows it.
        room.getLocalUser().publishStream(engine.getDefaultAudioStream(), done());
        assertEquals("ok", next());
    }

    @Test
    public void tinyStreamBesideTheVideoAndRemoteSwitch() throws Exception {
        // Enabled before joining and publishing, so the published resource carries the simulcast
        // feature awaited below.
        engine.getDefaultVideoStream().enableTinyStream(true);
        RCRTCRoom room = join();
        room.getLocalUser().publishStream(engine.getDefaultVideoStream(), done());
        assertEquals("ok", next());
        awaitUris("\"features\":\"simulcast\"");

        // u2 joins through the IM server; nextEvent consumes the resulting event before the stream
        // checks.
        IMServer.getInstance().joinRTCRoom(roomId, "u2", null);
        nextEvent();
        // The media server gets u2's normal stream directly, while publishRemote announces the
        // tiny one, whose first input stream is then subscribed.
        media.publish(roomId, "u2", "RongCloudRTC", 1);
        RCRTCInputStream video = publishRemote("RongCloudRTC_tiny", 1).get(0);
        room.getLocalUser().subscribeStream(video, done());
        assertEquals("ok", next());
        RCRTCRemoteUser u2 = room.getRemoteUser("u2");
        // Switching u2 to normal and back to tiny changes which track the same subscribed input
        // stream carries: u2_RongCloudRTC_1, then u2_RongCloudRTC_tiny_1.
        u2.switchToNormalStream(done());
        assertEquals("ok", next());
        awaitTrack(video, "u2_RongCloudRTC_1");
        u2.switchToTinyStream(done());
        assertEquals("ok", next());
        awaitTrack(video, "u2_RongCloudRTC_tiny_1");
    }

    @Test
    public void customAndFileVideoStreams() throws Exception {
        RCRTCRoom room = join();
        // The tags RongCloudRTC and cam-1 are refused with null, while cam1 below is accepted.
        assertNull(engine.createVideoStream("RongCloudRTC", null));
        assertNull(engine.createVideoStream("cam-1", null));
        // Three bytes under an .mp4 name: the file exists but holds no playable media.
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        RCRTCFileVideoOutputStream file = engine.createFileVideoOutputStream(clip.getPath(), false, true, "clip", null);
        // Each callback becomes an event, so nextEvent() shows which of start, complete or failed
        // ran.
        file.setOnSendListener(new IRCRTCOnStreamSendListener() {
            @Override
            public void onStart(RCRTCFileVideoOutputStream stream) {
                events.add(new Object[]{"start"});
            }

            @Override
            public void onComplete(RCRTCFileVideoOutputStream stream) {
                events.add(new Object[]{"complete"});
            }

            @Override
            public void onFailed() {
                events.add(new Object[]{"failed"});
            }
        });
        // The second publish is queued behind the first, not lost.
        room.getLocalUser().publishStream(engine.createVideoStream("cam1", null), done());
        room.getLocalUser().publishStream(file, done());
        assertEquals("ok", next());
        assertEquals("ok", next());
        // Both published streams appear among u1's resources at the media server, named by user id
        // and tag.
        String resources = media.getResources(roomId, "u1");
        assertTrue(resources, resources.contains("u1_cam1") && resources.contains("u1_clip"));
        // Nothing decodes media files here: the started file stream reports the failure.
        assertEquals("failed", nextEvent()[0]);
    }

    @Test
    public void livePublishCdnUrlsAndMixConfig() throws Exception {
        // Publishing the default live streams yields an RCRTCLiveInfo whose live URL is the media
        // server URL plus /live/ and the room id.
        RCRTCRoom room = join(RCRTCRoomType.LIVE_AUDIO_VIDEO);
        room.getLocalUser().publishDefaultLiveStreams(dataResult());
        RCRTCLiveInfo live = (RCRTCLiveInfo) next();
        assertEquals(media.getUrl() + "/live/" + roomId, live.getLiveUrl());
        // Each added CDN URL returns the full list, so after the i-th add it has i entries; the
        // sixth add fails with RongRTCCodeCDNCountReachToLimit, a limit of five, and removing
        // cdn/1 leaves four.
        for (int i = 1; i <= 5; i++) {
            live.addPublishStreamUrl("rtmp://cdn/" + i, dataResult());
            assertEquals(i, ((String[]) next()).length);
        }
        live.addPublishStreamUrl("rtmp://cdn/6", dataResult());
        assertEquals(RTCErrorCode.RongRTCCodeCDNCountReachToLimit, next());
        live.removePublishStreamUrl("rtmp://cdn/1", dataResult());
        assertEquals(4, ((String[]) next()).length);
        // The media server's mix configuration follows the list: it holds cdn/5 and no longer
        // cdn/1.
        String config = media.getMixConfig(roomId);
        assertTrue(config, config.contains("rtmp://cdn/5") && !config.contains("rtmp://cdn/1"));

        live.setMixConfig(new RCRTCMixConfig(new ArrayList<>(Collections.singletonList(
                new RCRTCMixConfig.MediaConfig.CDNPushUrl("rtmp://mix")))), done());
        assertEquals("ok", next());
        assertEquals("{\"mediaConfig\":{\"cdn\":[{\"pushUrl\":\"rtmp://mix\"}]}}", media.getMixConfig(roomId));
    }

    @Test
    public void liveAudienceSubscribesAndUnsubscribes() throws Exception {
        // u2's two streams exist at the media server before any subscription, and no room is
        // joined.
        media.publish(roomId, "u2", "RongCloudRTC", 0);
        media.publish(roomId, "u2", "RongCloudRTC", 1);
        String liveUrl = media.getUrl() + "/live/" + roomId;
        // An empty URL fails with RongRTCCodeParameterError.
        RCRTCEngine.getInstance().subscribeLiveStream("", RCRTCAVStreamType.AUDIO_VIDEO, liveCallback());
        assertEquals(RTCErrorCode.RongRTCCodeParameterError, next());
        // A second request while the first runs waits for it.
        RCRTCEngine.getInstance().subscribeLiveStream(liveUrl, RCRTCAVStreamType.AUDIO_VIDEO, liveCallback());
        RCRTCEngine.getInstance().subscribeLiveStream(liveUrl, RCRTCAVStreamType.AUDIO_VIDEO, liveCallback());
        assertEquals("ok", next());
        assertEquals("ok", next());
        // Compared as sets because the audio and video stream events may arrive in either order.
        assertEquals(new HashSet<>(Arrays.asList("audio", "video")),
                new HashSet<>(Arrays.asList(nextEvent()[0], nextEvent()[0])));
        // While subscribed the engine is in its observer state; after unsubscribing its current
        // state is a different object.
        awaitState(engine.mObserverState);

        RCRTCEngine.getInstance().unsubscribeLiveStream(liveUrl, done());
        assertEquals("ok", next());
        assertNotSame(engine.mObserverState, engine.getCurrentState());
    }

    @Test
    public void liveRequestsQueuedBehindAJoinOrAFailedRequestAreAnswered() throws Exception {
        // Sent from the engine thread, so each second request waits for the first.
        engine.getHandler().post(() -> {
            RCRTCEngine.getInstance().subscribeLiveStream("live", RCRTCAVStreamType.AUDIO_VIDEO, liveCallback());
            RCRTCEngine.getInstance().subscribeLiveStream("", RCRTCAVStreamType.AUDIO_VIDEO, liveCallback());
        });
        // "live" fails with RongRTCCodeHttpResponseError and "" with RongRTCCodeParameterError; as
        // a set, their order is not asserted.
        assertEquals(new HashSet<>(Arrays.asList(RTCErrorCode.RongRTCCodeHttpResponseError, RTCErrorCode.RongRTCCodeParameterError)),
                new HashSet<>(Arrays.asList(next(), next())));
        engine.getHandler().post(() -> {
            RCRTCEngine.getInstance().joinRoom(roomId, dataResult());
            RCRTCEngine.getInstance().subscribeLiveStream("live", RCRTCAVStreamType.AUDIO_VIDEO, liveCallback());
        });
        // Whichever is answered first, the join yields the room and the live subscription fails
        // with ILLEGALSTATE; the check accepts both orders.
        Object first = next();
        Object second = next();
        assertTrue(first + " " + second, first instanceof RCRTCRoom ? second == RTCErrorCode.ILLEGALSTATE
                : first == RTCErrorCode.ILLEGALSTATE && second instanceof RCRTCRoom);
    }

    @Test
    public void aLiveRequestQueuedAtUnInitIsAnswered() throws Exception {
        // Two subscriptions and then unInit, all within one handler message.
        engine.getHandler().post(() -> {
            RCRTCEngine.getInstance().subscribeLiveStream("live", RCRTCAVStreamType.AUDIO_VIDEO, liveCallback());
            RCRTCEngine.getInstance().subscribeLiveStream("live", RCRTCAVStreamType.AUDIO_VIDEO, liveCallback());
            engine.unInit();
        });
        // Each pass consumes one result, skipping earlier outcomes until some request is answered
        // with ILLEGALSTATE.
        while (next() != RTCErrorCode.ILLEGALSTATE) {
        }
    }

    /**
     * Success goes to results as "ok" and failure as its RTCErrorCode, so next() sees one value
     * per request; received streams go to events tagged audio or video.
     */
    private RCRTCLiveCallback liveCallback() {
        return new RCRTCLiveCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onVideoStreamReceived(RCRTCVideoInputStream stream) {
                events.add(new Object[]{"video", stream});
            }

            @Override
            public void onAudioStreamReceived(RCRTCAudioInputStream stream) {
                events.add(new Object[]{"audio", stream});
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                results.add(errorCode);
            }
        };
    }

    /**
     * A finished switch puts the reported isFrontCamera Boolean into results and an error its
     * description string, which then fails the caller's boolean assertion showing that text.
     */
    private CameraVideoCapturer.CameraSwitchHandler switchHandler() {
        return new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                results.add(isFrontCamera);
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                results.add(errorDescription);
            }
        };
    }

    /** Waits for a camera other than old to be opened and previewing. */
    private Camera awaitCamera(Camera old) throws InterruptedException {
        // Polls until the last opened camera differs from old and its shadow reports previewing,
        // so a camera that is open but not yet previewing is not returned.
        await("new camera", () -> LastCamera.opened != old && shadowOf(LastCamera.opened).isPreviewing());
        return LastCamera.opened;
    }

    /** Waits for u1's resources at the IM server to contain part. */
    private void awaitUris(String part) throws InterruptedException {
        await("uris with " + part, () -> uris(roomId, "u1").contains(part));
    }

    /** Waits for the view's mirroring (posted to the main looper). */
    private void awaitScaleX(View view, float scaleX) throws InterruptedException {
        await("scaleX " + scaleX, () -> {
            // Main-looper tasks run only when idled, so each poll idles it before reading scaleX;
            // -1 and 1 are exact, so float equality holds.
            shadowOf(Looper.getMainLooper()).idle();
            return view.getScaleX() == scaleX;
        });
    }
}
