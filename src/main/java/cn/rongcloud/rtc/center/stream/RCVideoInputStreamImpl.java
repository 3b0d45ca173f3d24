/*
 * Remote video stream that starts rendering once both a video track and a view are set. Both
 * setVideoView and setTrack call onBindingSink, so whichever of the two arrives second triggers
 * the binding. The binding runs on the UI thread. It sets up the view with the engine's EGL
 * context, passes the first-frame and EGL-failure events on to the engine with this stream's user
 * and tag, and then adds the view as a sink of the track. release frees the view and clears it.
 */
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoView;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.webrtc.IRemoteVideoStreamResource;

/**
 * 输入类型
 * 1. 传输视频数据流
 * 2. 需要接收传输数据
 */
public class RCVideoInputStreamImpl extends RCInputStreamImpl implements
        RCRTCVideoInputStream, IRemoteVideoStreamResource {
    private static final String TAG = "RCVideoInputStreamImpl";
    //视频View
    private RCRTCVideoView mVideoView;
    //流类型
    private RCRTCStreamType mStreamType = RCRTCStreamType.TINY;

    //远端视频资源
    public RCVideoInputStreamImpl(String userId, MediaResourceInfo mediaResourceInfo) {
        super(userId, mediaResourceInfo.getTag(), RCRTCMediaType.VIDEO,
                mediaResourceInfo.getStreamId(), mediaResourceInfo.getUri());
        // The resource state comes from the server's resource info rather than the default.
        setResourceState(mediaResourceInfo.getRCRTCResourceState());
    }

    public RCVideoInputStreamImpl(String userId, String tag, String streamId) {
        // This constructor passes an empty URI.
        super(userId, tag, RCRTCMediaType.VIDEO, streamId, "");
    }

    public RCVideoInputStreamImpl(String userId, String tag, String streamId, String uri) {
        super(userId, tag, RCRTCMediaType.VIDEO, streamId, uri);
    }

    @Override
    synchronized public void setVideoView(RCRTCVideoView videoView) {
        mVideoView = videoView;
        // Setting a view again binds again; setting null skips the binding and just stores it.
        onBindingSink();
    }

    @Override
    public void setTrack(MediaStreamTrack track) {
        super.setTrack(track);
        // Tries to bind after the superclass has stored the track.
        onBindingSink();
    }

    /**
     * 绑定流 与View
     */
    private synchronized void onBindingSink() {
        //判断track 与RCRTCVideoView是否就绪
        if (track == null || mVideoView == null || !(track instanceof VideoTrack)) {
            // A non-video track never binds, and this check makes the later cast to VideoTrack
            // valid.
            return;
        }
        ReportUtil.appTask(ReportUtil.TAG.SETREMOTERENDERVIEW, "trackId|viewIdentity",
                track.id(), mVideoView.hashCode());
        RTCEngineImpl.getInstance().postUIThread(new Runnable() {
            @Override
            public void run() {
                // Reads both fields again when the task runs, because a release or a new setter
                // may have changed them since the task was posted. If either is now null, an error
                // is reported instead of binding.
                RCRTCVideoView videoView = mVideoView;
                MediaStreamTrack track = RCVideoInputStreamImpl.this.track;
                if (track == null || videoView == null) {
                    ReportUtil.appError(ReportUtil.TAG.SETREMOTERENDERVIEW, "code|desc",
                            new Object[]{RTCErrorCode.UnknownError.getValue(),
                                    "RCRTCVideoView or MediaStreamTrack is Null"});
                    return;
                }
                // Marks the view as showing a remote stream before it is set up.
                videoView.setIsLocal(false);
                videoView.init(RTCEngineImpl.getInstance().getEglBaseContext(), new RendererCommon.RendererEvents() {
                    @Override
                    public void onFirstFrameRendered() {
                        RTCEngineImpl.getInstance().onFirstFrameRendered(getUserId(), getTag());
                    }

                    @Override
                    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

                    }

                    @Override
                    public void onCreateEglFailed(Exception e) {
                        RTCEngineImpl.getInstance().onCreateEglFailed(getUserId(), getTag(), e);
                    }
                });
                // A failure while adding the sink is reported and printed, not rethrown, so the UI
                // thread keeps running.
                try {
                    ((VideoTrack) track).addSink(videoView);
                    ReportUtil.appRes(ReportUtil.TAG.SETREMOTERENDERVIEW,
                            "trackId|viewIdentity", track.id(), videoView.hashCode());
                } catch (Exception e) {
                    ReportUtil.appError(ReportUtil.TAG.SETREMOTERENDERVIEW, "code|desc",
                            new Object[]{RTCErrorCode.UnknownError.getValue(), e.getMessage()});
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    synchronized public RCRTCVideoView getVideoView() {
        return mVideoView;
    }

    /**
     * 设置大小流
     */
    @Override
    public void setStreamType(RCRTCStreamType streamType) {
        mStreamType = streamType;
    }

    @Override
    public RCRTCStreamType getStreamType() {
        return mStreamType;
    }

    @Override
    public void release() {
        super.release();
        // Frees the view and clears the field, so a binding task still waiting to run finds null
        // and reports an error instead of using a released view.
        RCRTCVideoView videoView = mVideoView;
        if (videoView != null) {
            videoView.release();
        }
        mVideoView = null;
    }
}
