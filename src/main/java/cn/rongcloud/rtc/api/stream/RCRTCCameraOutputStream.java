/*
 * Starts and stops camera capture for the default video stream. Between those calls the camera can
 * be switched, the preview mirrored or rotated, and focus or exposure aimed at a preview point.
 */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.core.CameraVideoCapturer;

/**
 * The default video stream, captured from a camera. startCamera's callback gets whether the
 * camera is the front one.
 */
public interface RCRTCCameraOutputStream extends RCRTCVideoOutputStream {
    void startCamera(IRCRTCResultDataCallback<Boolean> callback);

    void startCamera(int cameraId, boolean mirror, IRCRTCResultDataCallback<Boolean> callback);

    void stopCamera();

    void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler);

    void switchCamera(int cameraId, boolean mirror, CameraVideoCapturer.CameraSwitchHandler handler);

    /**
     * Frames pass through this listener before they are sent; see IRCRTCVideoOutputFrameListener.
     */
    void setVideoFrameListener(IRCRTCVideoOutputFrameListener listener);

    void setPreviewMirror(boolean mirror);

    boolean isPreviewMirror();

    void setCameraDisplayOrientation(int degree);

    void setFrameOrientation(int degrees);

    boolean isFrontCamera();

    void enableTinyStream(boolean enable);

    boolean isCameraFocusSupported();

    boolean isCameraExposurePositionSupported();

    /**
     * Pair this with isCameraExposurePositionSupported; the same holds for focus and
     * isCameraFocusSupported.
     */
    boolean setCameraExposurePositionInPreview(float x, float y);

    boolean setCameraFocusPositionInPreview(float x, float y);
}
