/*
 * Turns a camera into a published video stream: it passes start, stop, switch, focus, exposure and
 * orientation requests to a CameraManager, logs each request through ReportUtil, and sends results
 * to the caller through the engine's callback path. The manager calls back into this object as its
 * capture observer. Each captured frame goes first to an optional frame listener, which may
 * replace its texture or NV21 data, then to the parent stream, then to an attached tiny stream.
 * Preview mirroring combines a stored user preference with whether the active camera faces front.
 * After release the manager is null, so camera calls report CAMERA_IS_RELEASED, log an error, or
 * return false.
 */
package cn.rongcloud.rtc.center.stream;

import android.opengl.Matrix;

import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoSource;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCVideoView;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCVideoFrame;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.NV21Buffer;
import cn.rongcloud.rtc.core.OesToRgbFilter;
import cn.rongcloud.rtc.core.RendererCommon;
import cn.rongcloud.rtc.core.TextureBufferImpl;
import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.module.camera.CameraManager;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

/**
 * Camera output stream
 */
public class RCCameraOutputStreamImpl extends RCVideoOutStreamImpl implements RCRTCCameraOutputStream {
    private static final String TAG = "RCCameraOutputStreamImpl";
    /**
     * The view is mirrored only when this preference is true and the active camera faces front, so
     * a rear camera is not mirrored by start or switch.
     */
    private boolean mPreviewMirror = true; // the Mirror of the local view
    private CameraManager mCameraManager;
    /**
     * Optional low-resolution companion stream, set on the engine thread; it gets the same mute
     * state, capture start and stop events and every captured frame as this stream.
     */
    private RCTinyVideoOutStream mTinyVideoOutStream;
    private IRCRTCVideoOutputFrameListener mVideoFrameListener;// video output frame listener

    private OesToRgbFilter mOesToRgbFilter;// OES to RGB texture filter

    // Reused between frames
    private RCRTCVideoFrame mVideoFrame;
    /**
     * Last result from the frame listener; a null result leaves the captured frame as it was.
     */
    private RCRTCVideoFrame tmpVideoFrame;
    /**
     * Points at the buffer of the frame being processed and is overwritten on every frame.
     */
    private TextureBufferImpl textureBuffer;// OES texture buffer
    private NV21Buffer nv21Buffer;// NV21 buffer

    /**
     * Registers this stream as the manager's capture observer, so the capture callbacks below are
     * driven by the manager; a null manager throws NullPointerException here.
     */
    public RCCameraOutputStreamImpl(final String userId, CameraManager manager) {
        super("RongCloudRTC", userId);
        mCameraManager = manager;
        mCameraManager.setCaptureObserver(this);
    }

    /**
     * Lets the manager pick the camera, so the report logs cameraId -1. On success the caller is
     * told, then mirroring is applied by facing: a front camera with the preference on gives a
     * mirrored view, and a rear camera gives an unmirrored one.
     */
    @Override
    public void startCamera(final IRCRTCResultDataCallback<Boolean> callback) {
        ReportUtil.appTask(ReportUtil.TAG.STARTCAPTURE, "cameraId", -1);
        if (mCameraManager == null) {
            ReportUtil.appError(ReportUtil.TAG.STARTCAPTURE, RTCErrorCode.CAMERA_IS_RELEASED);
            RTCEngineImpl.getInstance().onFailedCallback(RTCErrorCode.CAMERA_IS_RELEASED, callback);
            return;
        }
        // Height is passed before width, the same order used by restartCamera and
        // adaptOutputFormat below.
        mCameraManager.startCamera(getHeight(), getWidth(), getVideoFps().getFps(),
                new IRCRTCResultDataCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isFrontCamera) {
                        ReportUtil.appRes(ReportUtil.TAG.STARTCAPTURE, "isFront", isFrontCamera);
                        // Queued before the caller hears of success, so a stop it makes then comes after.
                        RTCEngineImpl.getInstance().modifyResource(RCCameraOutputStreamImpl.this, false);
                        RTCEngineImpl.getInstance().onSuccessCallback(isFrontCamera, callback);
                        interiorSetPreviewMirror(isFrontCamera);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.appError(ReportUtil.TAG.STARTCAPTURE, errorCode);
                        RTCEngineImpl.getInstance().onFailedCallback(errorCode, callback);
                    }
                });
    }

    @Override
    public synchronized void mute(boolean mute) {
        super.mute(mute);
        if (mTinyVideoOutStream != null) {
            mTinyVideoOutStream.mute(mute);
        }
    }

    @Override
    public void startCamera(int cameraId, boolean mirror, final IRCRTCResultDataCallback<Boolean> callback) {
        ReportUtil.appTask(ReportUtil.TAG.STARTCAPTURE, "cameraId", cameraId);
        if (mCameraManager == null) {
            ReportUtil.appError(ReportUtil.TAG.STARTCAPTURE, RTCErrorCode.CAMERA_IS_RELEASED);
            RTCEngineImpl.getInstance().onFailedCallback(RTCErrorCode.CAMERA_IS_RELEASED, callback);
            return;
        }
        // Stored before the camera starts, so the success callback's mirror step uses the new
        // preference.
        setPreviewMirror(mirror);
        mCameraManager.startCamera(cameraId, getHeight(), getWidth(), getVideoFps().getFps(),
                new IRCRTCResultDataCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isFrontCamera) {
                        ReportUtil.appRes(ReportUtil.TAG.STARTCAPTURE, "isFront", isFrontCamera);
                        RTCEngineImpl.getInstance().modifyResource(RCCameraOutputStreamImpl.this, false);
                        RTCEngineImpl.getInstance().onSuccessCallback(isFrontCamera, callback);
                        interiorSetPreviewMirror(isFrontCamera);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.appError(ReportUtil.TAG.STARTCAPTURE, errorCode);
                        RTCEngineImpl.getInstance().onFailedCallback(errorCode, callback);
                    }
                });
    }

    @Override
    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
        ReportUtil.appTask(ReportUtil.TAG.SWITCHCAMERA, "cameraId", -1);
        // With no manager the error still reaches the handler through postCallback, the same path
        // a real switch result takes.
        if (mCameraManager != null) {
            mCameraManager.switchCamera(createCameraSwitchHandler(handler));
        } else {
            ReportUtil.appError(ReportUtil.TAG.SWITCHCAMERA, RTCErrorCode.CAMERA_IS_RELEASED);
            if (handler != null) {
                RTCEngineImpl.getInstance().postCallback(new Runnable() {
                    @Override
                    public void run() {
                        handler.onCameraSwitchError(RTCErrorCode.CAMERA_IS_RELEASED.getReason());
                    }
                });
            }
        }
    }

    @Override
    public void switchCamera(int cameraId, boolean mirror, CameraVideoCapturer.CameraSwitchHandler handler) {
        ReportUtil.appTask(ReportUtil.TAG.SWITCHCAMERA, "cameraId", -1);
        if (mCameraManager != null) {
            // Stored first, as startCamera does, so the switch result mirrors by this setting.
            setPreviewMirror(mirror);
            mCameraManager.switchCamera(cameraId, mirror, createCameraSwitchHandler(handler));
        } else {
            ReportUtil.appError(ReportUtil.TAG.SWITCHCAMERA, RTCErrorCode.CAMERA_IS_RELEASED);
            if (handler != null) {
                RTCEngineImpl.getInstance().postCallback(new Runnable() {
                    @Override
                    public void run() {
                        handler.onCameraSwitchError(RTCErrorCode.CAMERA_IS_RELEASED.getReason());
                    }
                });
            }
        }
    }

    /**
     * Wraps the caller's handler, which may be null. Each result is logged and then posted to the
     * handler. On success mirroring is reapplied for the new camera's facing. On error the mirror
     * is left alone, and the error is logged with the UnknownError code whatever the description
     * says.
     */
    private CameraVideoCapturer.CameraSwitchHandler createCameraSwitchHandler(
            final CameraVideoCapturer.CameraSwitchHandler handler) {
        return new CameraVideoCapturer.CameraSwitchHandler() {

            @Override
            public void onCameraSwitchDone(final boolean isFrontCamera) {
                ReportUtil.appRes(ReportUtil.TAG.SWITCHCAMERA, "code|isFront", ReportUtil.CODE_SUCCESS, isFrontCamera);
                if (handler != null) {
                    RTCEngineImpl.getInstance().postCallback(new Runnable() {
                        @Override
                        public void run() {
                            handler.onCameraSwitchDone(isFrontCamera);
                        }
                    });
                }
                // Runs at once on the thread that reports the switch, not inside the posted
                // runnable, so the view may change before the handler is called.
                interiorSetPreviewMirror(isFrontCamera);
            }

            @Override
            public void onCameraSwitchError(final String errorDescription) {
                ReportUtil.appError(ReportUtil.TAG.SWITCHCAMERA, "code|desc", RTCErrorCode.UnknownError.getValue(),
                        errorDescription);
                if (handler != null) {
                    RTCEngineImpl.getInstance().postCallback(new Runnable() {

                        @Override
                        public void run() {
                            handler.onCameraSwitchError(errorDescription);
                        }
                    });
                }
            }
        };
    }

    @Override
    public void stopCamera() {
        if (mCameraManager != null) {
            ReportUtil.appStatus(ReportUtil.TAG.STOPCAPTURE, "disable", true);
            // Capture stops first; the resource is then marked released with true, the counterpart
            // of the false passed in startCamera.
            mCameraManager.stopCamera();
            RTCEngineImpl.getInstance().modifyResource(this, true);
        } else {
            FinLog.e(TAG, "stopCamera: CameraManager is Null");
        }
    }

    @Override
    public void setVideoFrameListener(IRCRTCVideoOutputFrameListener callback) {
        // Read on every captured frame; null turns off frame processing, and resetStream clears
        // it.
        mVideoFrameListener = callback;
    }

    @Override
    public synchronized void setVideoView(RCRTCVideoView videoView) {
        super.setVideoView(videoView);
        // The stored preference is passed as the front flag, so the new view is mirrored whenever
        // the preference is on, whatever the camera's facing, until the next start or switch.
        interiorSetPreviewMirror(mPreviewMirror);
    }

    @Override
    public void setPreviewMirror(boolean previewMirror) {
        mPreviewMirror = previewMirror;
        interiorSetPreviewMirror(previewMirror);
    }

    private void interiorSetPreviewMirror(boolean isFrontCamera) {
        // Copied to a local so the null check and the setMirror call see the same view.
        final RCRTCVideoView videoView = mVideoView;
        if (videoView != null) {
            // For example, front camera true with preference false gives false, so the view is not
            // mirrored.
            videoView.setMirror(isFrontCamera && mPreviewMirror);
        }
    }

    @Override
    public boolean isPreviewMirror() {
        return mPreviewMirror;
    }

    @Override
    public void setVideoConfig(RCRTCVideoStreamConfig config) {
        // Applied only when resolution or frame rate differ from the current config; a null or
        // unchanged config is logged and ignored. A resolution change adapts the source's output
        // format. The camera restarts only if height or width grew: 640x480 to 1280x720 restarts
        // it, while 1280x720 to 640x480 only adapts the source. The engine is then told the video
        // size changed.
        RCRTCParamsType.RCRTCVideoResolution previousResolution = videoStreamConfig.getVideoResolution();
        if (config != null && (config.getVideoResolution() != previousResolution ||
                config.getVideoFps() != videoStreamConfig.getVideoFps())) {
            super.setVideoConfig(config);
            RCRTCParamsType.RCRTCVideoResolution currentResolution = videoStreamConfig.getVideoResolution();
            MediaStreamTrack track = this.track;
            // A change of frame rate alone does not reach adaptOutputFormat here.
            if (previousResolution != currentResolution && track != null && track instanceof VideoTrack) {
                ((VideoTrack) track).getVideoSource().adaptOutputFormat(getHeight(), getWidth(), getVideoFps().getFps());
            }

            // The camera only has to be restarted when the capture size grows
            if (isCapturing() && (previousResolution.getHeight() < currentResolution.getHeight()
                    || previousResolution.getWidth() < currentResolution.getWidth())) {
                // The manager is non-null here because isCapturing returns true only when one
                // exists.
                mCameraManager.restartCamera(getHeight(), getWidth(), getVideoFps().getFps());
            }
            RTCEngineImpl.getInstance().changeVideoSize();
        } else {
            FinLog.e(TAG, "RCRTCVideoStreamConfig is null or is the same with previous settings");
        }
    }

    public boolean isCapturing() {
        return mCameraManager != null ? mCameraManager.isCapturing() : false;
    }

    @Override
    public void setCameraDisplayOrientation(final int degree) {
        if (mCameraManager != null) {
            mCameraManager.setCameraDisplayOrientation(degree);
        }
    }

    @Override
    public void setFrameOrientation(final int degrees) {
        if (mCameraManager != null) {
            mCameraManager.setFrameOrientation(degrees);
        }
    }

    /**
     * Declared final, so a subclass cannot route another source into this stream either.
     */
    @Override
    public final void setSource(IRCRTCVideoSource videoSource) {
        // do nothing, can't set source for camera
    }

    @Override
    public boolean isFrontCamera() {
        return mCameraManager != null ? mCameraManager.isFrontCamera() : false;
    }

    @Override
    public void enableTinyStream(boolean enbale) {
        // The setting goes to the engine as a whole and is not stored on this stream.
        RTCEngineImpl.getInstance().setEnableTinyStream(enbale);
    }

    @Override
    public boolean isCameraFocusSupported() {
        return mCameraManager != null ? mCameraManager.isCameraFocusSupported() : false;
    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        return mCameraManager != null ? mCameraManager.isCameraExposurePositionSupported() : false;
    }

    @Override
    public boolean setCameraExposurePositionInPreview(float x, float y) {
        return mCameraManager != null ? mCameraManager.setCameraExposurePositionInPreview(x, y) : false;
    }

    @Override
    public boolean setCameraFocusPositionInPreview(float x, float y) {
        return mCameraManager != null ? mCameraManager.setCameraFocusPositionInPreview(x, y) : false;
    }

    @Override
    public boolean isPreserved() {
        return true;
    }

    @Override
    public void release() {
        // Order: parent release, then resetStream, which drops the listener and stops capture,
        // then the manager is released and dropped. Because resetStream checks the engine thread,
        // release must also run there.
        super.release();
        resetStream();
        // 清理CameraManager以及CameraCapture
        if (mCameraManager != null) {
            mCameraManager.release();
            mCameraManager = null;
        }
        // The filter is created only when a texture frame meets a listener, so it may still be
        // null here.
        if (mOesToRgbFilter != null) {
            mOesToRgbFilter.destroy();
            mOesToRgbFilter = null;
        }
        track = null;
    }

    public void resetStream() {
        // Precondition: engine thread. Unlike release, the manager is kept, so the camera can be
        // started again.
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        // 去除帧监听的callback
        mVideoFrameListener = null;
        // 释放camera
        if (mCameraManager != null) {
            mCameraManager.stopCamera();
        }
    }

    @Override
    public void onCapturerStarted(boolean success) {
        // Parent first, then the tiny stream, so both see the same capture state.
        super.onCapturerStarted(success);
        if (mTinyVideoOutStream != null) {
            mTinyVideoOutStream.onCapturerStarted(success);
        }
    }

    @Override
    public void onCapturerStopped() {
        super.onCapturerStopped();
        if (mTinyVideoOutStream != null) {
            mTinyVideoOutStream.onCapturerStopped();
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        // The listener runs first so that any texture or NV21 data it returns, written into the
        // frame's buffer, is what the parent and tiny stream send on.
        onProcessVideoFrame(mVideoFrameListener, frame);
        super.onFrameCaptured(frame);
        if (mTinyVideoOutStream != null) {
            mTinyVideoOutStream.onFrameCaptured(frame);
        }
    }

    /**
     * 回调通知调用者处理视频帧。
     *
     * @param callback    视频帧处理的回调通知，设置了此回调后，SDK 内部会回调此接口
     * @param videoFrame  视频帧数据，原始视频帧数据
     */
    private void onProcessVideoFrame(
            IRCRTCVideoOutputFrameListener callback, VideoFrame videoFrame) {
        // Without a listener frames pass through untouched and no GL filter is ever created.
        if (callback == null) {
            return;
        }
        // handle OES texture
        if (videoFrame.getBuffer() instanceof TextureBufferImpl) {
            textureBuffer = (TextureBufferImpl) videoFrame.getBuffer();
            if (textureBuffer == null) {
                FinLog.e(TAG, "TextureBufferImpl is empty !");
                return;
            }

            // Created lazily on the frame-delivery thread, the same thread that then draws the OES
            // texture with it.
            if (mOesToRgbFilter == null) {
                mOesToRgbFilter = new OesToRgbFilter();
                mOesToRgbFilter.init();
            }
            // Called on every frame so a change of frame size, such as after a switch or a config
            // change, resizes the filter's output.
            mOesToRgbFilter.onSizeChanged(textureBuffer.getWidth(), textureBuffer.getHeight());

            // Draws the OES texture with its own transform into an RGB texture the listener can
            // use as a plain 2D texture.
            int rgbTextureId =
                    mOesToRgbFilter.drawTexture(textureBuffer.getTextureId(), textureBuffer.getOriginalMatrix());

            // One object is reused for every frame, so its fields are overwritten by the next
            // frame.
            if (mVideoFrame == null) {
                mVideoFrame = new RCRTCVideoFrame();
            }
            mVideoFrame.setTextureId(rgbTextureId);
            mVideoFrame.setWidth(textureBuffer.getWidth());
            mVideoFrame.setHeight(textureBuffer.getHeight());
            mVideoFrame.setRotation(videoFrame.getRotation());
            mVideoFrame.setTimestamp(videoFrame.getTimestampNs());
            mVideoFrame.setTextureType(RCRTCVideoFrame.Type.RGB);

            // A non-null result means the listener's texture id replaces the captured texture.
            tmpVideoFrame = callback.processVideoFrame(mVideoFrame);
            if (tmpVideoFrame != null) {
                // The filter has already applied the original transform, so the matrix is reset to
                // identity and the type set to RGB before the returned texture is used downstream.
                Matrix.setIdentityM(textureBuffer.getOriginalMatrix(), 0);
                textureBuffer.setTransformMatrix(
                        RendererCommon.convertMatrixToAndroidGraphicsMatrix(textureBuffer.getOriginalMatrix()));

                textureBuffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                textureBuffer.setTextureId(tmpVideoFrame.getTextureId());
            }
        } else if (videoFrame.getBuffer() instanceof NV21Buffer) {
            // handle NV21
            nv21Buffer = (NV21Buffer) videoFrame.getBuffer();
            if (nv21Buffer == null) {
                FinLog.e(TAG, "NV21Buffer is empty !");
                return;
            }

            if (mVideoFrame == null) {
                mVideoFrame = new RCRTCVideoFrame();
            }
            // -1 marks that no texture is present; the texture type is not set here, so it keeps
            // whatever the last texture frame left on the reused object.
            mVideoFrame.setTextureId(-1);
            mVideoFrame.setData(nv21Buffer.getData());
            mVideoFrame.setWidth(nv21Buffer.getWidth());
            mVideoFrame.setHeight(nv21Buffer.getHeight());
            mVideoFrame.setRotation(videoFrame.getRotation());
            mVideoFrame.setTimestamp(videoFrame.getTimestampNs());
            tmpVideoFrame = callback.processVideoFrame(mVideoFrame);
            if (tmpVideoFrame != null) {
                // Only the bytes are swapped; the buffer keeps its width and height, so returned
                // data is read at that size, e.g. 640x480 NV21 is 640*480*3/2 = 460800 bytes.
                nv21Buffer.setData(tmpVideoFrame.getData());
            }
        }
    }

    public void setTinyVideoOutStream(RCTinyVideoOutStream tinyVideoOutStream) {
        // Must be called on the engine thread; passing null detaches the tiny stream from mute,
        // capture events and frames.
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        this.mTinyVideoOutStream = tinyVideoOutStream;
    }

    public RCTinyVideoOutStream getTinyVideoOutStream() {
        return mTinyVideoOutStream;
    }
}
