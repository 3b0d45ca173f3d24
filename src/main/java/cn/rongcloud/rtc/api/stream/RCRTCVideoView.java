/*
 * Reports frame events from a video track: onFrame only compares each frame's rotated size and
 * rotation with the last ones. The synchronized init, onFrame and release share the events
 * reference and the frame fields. Call init before attaching the view as a sink, because frames
 * that arrive with no events are dropped.
 */
package cn.rongcloud.rtc.api.stream;

import android.content.Context;
import android.view.SurfaceView;

import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.core.VideoSink;

/**
 * A view that shows a video track it is added to as a sink. It reports the first frame and every
 * change of the rotated frame size to the events given in init. Mirroring flips the view.
 */
public class RCRTCVideoView extends SurfaceView implements VideoSink {
    private RendererCommon.RendererEvents mEvents;
    private boolean mFirstFrameRendered;
    private int mFrameWidth;
    private int mFrameHeight;
    private int mFrameRotation;

    public RCRTCVideoView(Context context) {
        super(context);
    }

    /**
     * Local views are mirrored through setMirror, remote ones never.
     */
    public void setIsLocal(boolean isLocal) {
        // setIsLocal(true) leaves the current flip as it is; only false resets it, and a later
        // setMirror(true) still flips the view.
        if (!isLocal) {
            setMirror(false);
        }
    }

    /**
     * The shared EGL context is not needed to show frames here. A new init reports the first
     * frame again.
     */
    public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        mEvents = events;
        mFirstFrameRendered = false;
        // The zeroed sizes make the first frame after init always report its resolution, whatever
        // rotation was kept.
        mFrameWidth = 0;
        mFrameHeight = 0;
    }

    public void setMirror(final boolean mirror) {
        // Posted so that setScaleX runs on the view's UI thread, whichever thread calls setMirror.
        post(new Runnable() {
            @Override
            public void run() {
                setScaleX(mirror ? -1f : 1f);
            }
        });
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents events = mEvents;
        if (events == null) {
            return;
        }
        if (!mFirstFrameRendered) {
            mFirstFrameRendered = true;
            events.onFirstFrameRendered();
        }
        int width = frame.getRotatedWidth();
        int height = frame.getRotatedHeight();
        // For example, a 640x480 frame followed by the same frame rotated 90 degrees gives
        // 480x640, so the change is reported.
        if (width != mFrameWidth || height != mFrameHeight || frame.getRotation() != mFrameRotation) {
            mFrameWidth = width;
            mFrameHeight = height;
            mFrameRotation = frame.getRotation();
            events.onFrameResolutionChanged(width, height, mFrameRotation);
        }
    }

    /**
     * Stops reporting. Frames that still arrive are dropped.
     */
    public synchronized void release() {
        mEvents = null;
    }
}
