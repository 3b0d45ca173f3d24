/*
 * Camera control contract. Capture starts with a requested width, height and frame rate,
 * optionally for a given camera id, and the boolean result comes back through the callback.
 * restartCamera takes a new format with no callback. Switching takes a CameraSwitchHandler, and
 * the focus and exposure setters take a point in preview coordinates and return a boolean.
 */
package cn.rongcloud.rtc.module.camera;

import android.graphics.Rect;

import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.core.CapturerObserver;

/**
 * Opens, switches and closes the camera for the default video stream, whose frames go to the
 * capture observer. Start callbacks get whether the front camera opened.
 */
public interface CameraManager {
    void setCaptureObserver(CapturerObserver capturerObserver);

    void startCamera(int width, int height, int fps, IRCRTCResultDataCallback<Boolean> callback);

    void startCamera(int cameraId, int width, int height, int fps, IRCRTCResultDataCallback<Boolean> callback);

    void restartCamera(int width, int height, int fps);

    void stopCamera();

    void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler);

    void switchCamera(int cameraId, boolean isMirror, CameraVideoCapturer.CameraSwitchHandler handler);

    boolean isCapturing();

    boolean isFrontCamera();

    void setCameraDisplayOrientation(int orientation);

    void setFrameOrientation(int frameOrientation);

    /**
     * Each focus or exposure setter has a matching supported query here.
     */
    boolean isCameraFocusSupported();

    boolean isCameraExposurePositionSupported();

    boolean setCameraFocusPositionInPreview(float x, float y);

    boolean setCameraExposurePositionInPreview(float x, float y);

    Rect getAdaptedFrameSize();

    void release();
}
