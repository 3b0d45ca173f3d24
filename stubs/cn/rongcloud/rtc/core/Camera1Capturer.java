// Stand-in for the native media engine's Java API: a capturer over android.hardware.Camera (NV21 frames).
package cn.rongcloud.rtc.core;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;

import java.util.Collections;
import java.util.List;

/** Runs on the thread of the caller (the capture thread); frames come only from the camera's preview callback. */
public class Camera1Capturer implements CameraVideoCapturer {
    private final CameraEventsHandler events;
    private String cameraName;
    private CapturerObserver observer;
    private Camera camera;
    private int width;
    private int height;
    private int fps;
    private int cameraOrientation;
    private int frameOrientation;
    private boolean firstFrame;

    Camera1Capturer(String cameraName, CameraEventsHandler events) {
        this.cameraName = cameraName;
        this.events = events;
    }

    public String getCameraName() {
        return cameraName;
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
        this.observer = observer;
    }

    /** frameOrientation -1: frames carry the camera's own orientation. */
    @Override
    public void startCapture(int width, int height, int fps, int cameraOrientation, int frameOrientation) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.cameraOrientation = cameraOrientation;
        this.frameOrientation = frameOrientation;
        boolean opened = open();
        observer.onCapturerStarted(opened);
        if (opened) {
            events.onCameraStarted();
        }
    }

    @Override
    public void stopCapture() throws InterruptedException {
        if (camera != null) {
            close();
            observer.onCapturerStopped();
            events.onCameraClosed();
        }
    }

    @Override
    public void dispose() {
        if (camera != null) {
            close();
        }
    }

    @Override
    public void switchCamera(String deviceName, CameraSwitchHandler handler) {
        if (camera == null) {
            handler.onCameraSwitchError("Camera is not running");
            return;
        }
        close();
        cameraName = deviceName != null ? deviceName
                : Camera1Enumerator.getDeviceName((Camera1Enumerator.index(cameraName) + 1) % Camera.getNumberOfCameras());
        if (open()) {
            handler.onCameraSwitchDone(new Camera1Enumerator(false).isFrontFacing(cameraName));
        } else {
            handler.onCameraSwitchError("Failed to open " + cameraName);
        }
    }

    @Override
    public boolean isAreaFocusSupported() {
        return camera != null && camera.getParameters().getMaxNumFocusAreas() > 0;
    }

    @Override
    public boolean isAreaExposureSupported() {
        return camera != null && camera.getParameters().getMaxNumMeteringAreas() > 0;
    }

    /** x and y are fractions (0..1) of the preview's width and height. */
    @Override
    public boolean startFocusOn(float x, float y) {
        if (!isAreaFocusSupported()) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusAreas(area(x, y));
        camera.setParameters(parameters);
        return true;
    }

    @Override
    public boolean startExposureOn(float x, float y) {
        if (!isAreaExposureSupported()) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setMeteringAreas(area(x, y));
        camera.setParameters(parameters);
        return true;
    }

    @Override
    public Rect getAdaptedFrameSize() {
        return camera == null ? null : new Rect(0, 0, width, height);
    }

    /** A 200x200 area around the point, in the camera's -1000..1000 coordinates. */
    private static List<Camera.Area> area(float x, float y) {
        int cx = Math.max(-900, Math.min(900, (int) (x * 2000 - 1000)));
        int cy = Math.max(-900, Math.min(900, (int) (y * 2000 - 1000)));
        return Collections.singletonList(new Camera.Area(new Rect(cx - 100, cy - 100, cx + 100, cy + 100), 1000));
    }

    private boolean open() {
        events.onCameraOpening(cameraName);
        int index = Camera1Enumerator.index(cameraName);
        try {
            camera = Camera.open(index);
            Camera.Parameters parameters = camera.getParameters();
            // The requested size and fps are set exactly as given, whereas the real capturer picks
            // the closest size and range the camera supports. So values the camera does not
            // support make setParameters throw, and the call ends in onCameraError.
            parameters.setPreviewSize(width, height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            parameters.setPreviewFpsRange(fps * 1000, fps * 1000);
            camera.setParameters(parameters);
            int rotation = frameOrientation >= 0 ? frameOrientation : Camera1Enumerator.info(index).orientation;
            camera.setDisplayOrientation(cameraOrientation);
            firstFrame = true;
            // Each preview array goes straight into a frame. The real capturer reuses a pool of
            // preview buffers and reports onCameraFreezed when frames stop arriving; this stub
            // never calls it.
            camera.setPreviewCallback((data, c) -> {
                if (firstFrame) {
                    firstFrame = false;
                    events.onFirstFrameAvailable();
                }
                observer.onFrameCaptured(new VideoFrame(new NV21Buffer(data, width, height), rotation,
                        SystemClock.elapsedRealtimeNanos()));
            });
            camera.startPreview();
            return true;
        } catch (RuntimeException e) {
            if (camera != null) {
                close();
            }
            events.onCameraError(e.getMessage());
            return false;
        }
    }

    private void close() {
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
