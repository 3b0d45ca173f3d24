/*
 * A local video output stream. It holds a config, which starts from the builder's defaults and
 * supplies the size, fps and bitrates it reports, plus a stream type that starts at NORMAL and an
 * optional view. Capture observer callbacks and writeYuvData both lead into onFrameCaptured.
 * setVideoView is synchronized and attaches the view to the current track on the UI thread.
 */
package cn.rongcloud.rtc.center.stream;

import android.os.SystemClock;

import cn.rongcloud.rtc.api.callback.IRCRTCVideoSource;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCVideoView;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.core.CapturerObserver;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.NV21Buffer;
import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.webrtc.ILocalVideoStreamResource;

/**
 * A local video stream with its size, frame rate and bitrates; a video view set on it shows the
 * track.
 */
public class RCVideoOutStreamImpl extends RCOutputStreamImpl implements RCRTCVideoOutputStream,
        ILocalVideoStreamResource, CapturerObserver {
    protected RCRTCVideoView mVideoView;
    /**
     * Never null: it starts from the builder's defaults and setVideoConfig ignores null, so the
     * getters below can dereference it directly.
     */
    protected RCRTCVideoStreamConfig videoStreamConfig = RCRTCVideoStreamConfig.Builder.create().build();
    protected RCRTCStreamType mStreamType = RCRTCStreamType.NORMAL;

    public RCVideoOutStreamImpl(String tag, String userId) {
        super(tag, RCRTCMediaType.VIDEO, makeStreamId(userId, tag));
        setUserId(userId);
    }

    /**
     * The view is added as a sink on the UI thread when the track already exists.
     */
    @Override
    public synchronized void setVideoView(RCRTCVideoView videoView) {
        // A null view only clears the stored field. A view added earlier stays a sink on the
        // track, because nothing here removes it.
        mVideoView = videoView;
        // Read once into a local so the posted task uses the track seen now. instanceof is false
        // for null, so with no track yet the view is only stored.
        MediaStreamTrack track = this.track;
        if (videoView != null && track instanceof VideoTrack) {
            // On the UI thread the view is marked local and initialised with the engine's shared
            // EGL context before it becomes a sink, so it is ready before frames reach it.
            RTCEngineImpl.getInstance().postUIThread(() -> {
                videoView.setIsLocal(true);
                videoView.init(RTCEngineImpl.getInstance().getEglBaseContext(), null);
                ((VideoTrack) track).addSink(videoView);
            });
        }
    }

    /**
     * A null config keeps the current one.
     */
    @Override
    public void setVideoConfig(RCRTCVideoStreamConfig config) {
        if (config != null) {
            videoStreamConfig = config;
        }
    }

    /**
     * Custom sources expose nothing to drive yet; frames arrive through the capture observer or
     * writeYuvData.
     */
    @Override
    public void setSource(IRCRTCVideoSource videoSource) {
    }

    @Override
    public void start() {
    }

    @Override
    public int getWidth() {
        // Width and height come from the configured resolution, not from the frames actually
        // captured.
        return videoStreamConfig.getVideoResolution().getWidth();
    }

    @Override
    public int getHeight() {
        return videoStreamConfig.getVideoResolution().getHeight();
    }

    @Override
    public RCRTCParamsType.RCRTCVideoFps getVideoFps() {
        return videoStreamConfig.getVideoFps();
    }

    /**
     * A rate of -1 in the config means none was given; the resolution's bound applies then.
     */
    @Override
    public int getMaxBitrate() {
        int rate = videoStreamConfig.getMaxRate();
        // Only -1 falls back. For example, max rate -1 with a resolution bound of 800 returns 800,
        // while any other value, including 0, is returned as is.
        return rate != -1 ? rate : videoStreamConfig.getVideoResolution().getMaxBitRate();
    }

    @Override
    public int getMinBitrate() {
        int rate = videoStreamConfig.getMinRate();
        // The floor follows the same rule: only -1 falls back to the resolution's minimum.
        return rate != -1 ? rate : videoStreamConfig.getVideoResolution().getMinBitRate();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    /**
     * Preserved tracks outlive the peer connection; only the camera's is.
     */
    @Override
    public boolean isPreserved() {
        return false;
    }

    /**
     * Capture events and frames end here: the media engine's video source takes no frames from
     * Java yet.
     */
    @Override
    public void onCapturerStarted(boolean success) {
    }

    @Override
    public void onCapturerStopped() {
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
    }

    /**
     * Sends one NV21 picture as a frame of this stream.
     */
    public void writeYuvData(byte[] nv21, int width, int height, int rotation) {
        // Wraps the caller's array in an NV21 buffer stamped with the monotonic elapsed-realtime
        // clock in nanoseconds, so timestamps keep rising across wall-clock changes. The frame
        // then takes the same path as a camera frame.
        onFrameCaptured(new VideoFrame(new NV21Buffer(nv21, width, height), rotation,
                SystemClock.elapsedRealtimeNanos()));
    }
}
