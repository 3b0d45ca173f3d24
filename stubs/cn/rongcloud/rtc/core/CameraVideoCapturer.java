// Stand-in for the native media engine's Java API: a camera capturer and its event callbacks.
package cn.rongcloud.rtc.core;

import android.content.Context;
import android.graphics.Rect;

public interface CameraVideoCapturer {
    void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer);

    void startCapture(int width, int height, int fps, int cameraOrientation, int frameOrientation);

    void stopCapture() throws InterruptedException;

    void dispose();

    /** deviceName null: the next camera. */
    void switchCamera(String deviceName, CameraSwitchHandler handler);

    boolean isAreaFocusSupported();

    boolean isAreaExposureSupported();

    boolean startFocusOn(float x, float y);

    boolean startExposureOn(float x, float y);

    /** The capture size, null when not capturing. */
    Rect getAdaptedFrameSize();

    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();

        void onCameraStarted();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }
}
