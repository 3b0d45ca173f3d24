/*
 * Wraps a Camera1-based capturer so local camera capture can be started, stopped, switched,
 * restarted and released. Most state changes are posted through execute onto the handler of the
 * SurfaceTextureHelper built in the constructor, so they run one at a time in posting order on the
 * capture thread. Callbacks from start calls are queued and answered once, either with success
 * when the camera reports it has started or with an error code on failure. Captured frames and
 * start and stop notices go to whichever observer was set most recently. After release the
 * enumerator is null, so a start that runs afterwards reports CAMERA_IS_RELEASED.
 */
package cn.rongcloud.rtc.module.camera;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.Camera1Capturer;
import cn.rongcloud.rtc.core.Camera1Enumerator;
import cn.rongcloud.rtc.core.CameraEnumerator;
import cn.rongcloud.rtc.core.CameraVideoCapturer;
import cn.rongcloud.rtc.core.CapturerObserver;
import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.core.SurfaceTextureHelper;
import cn.rongcloud.rtc.core.VideoFrame;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.ArrayList;
import java.util.List;

public class CameraManagerImpl implements CameraManager {
    private final String TAG = "CameraManagerImpl";
    private CameraVideoCapturer videoCapturer = null;
    private SurfaceTextureHelper surfaceTextureHelper;
    private Handler cameraThreadHandler;
    private CameraEnumerator mCameraEnumerator;
    /**
     * Number of devices found the last time createCameraCapture ran; onSwitchCamera refuses to
     * switch while this is below 2, so it stays 0 until a capturer has been created.
     */
    private int numberOfCameras;
    private CapturerObserver mCapturerObserver;
    private Context mContext;
    /**
     * Pending start callbacks. Each is answered at most once, because the list is cleared after
     * every success or failure flush, so starts queued while one is in flight share its outcome.
     */
    private List<IRCRTCResultDataCallback<Boolean>> mStartCameraCallbackList;
    /**
     * Read only when onStartCamera calls startCapture, so a new value takes effect at the next
     * start, not on a running capture.
     */
    private int mFrameOrientation = -1;
    private int mCameraOrientation = 0;
    /**
     * True only between onCameraStarted and the next error, disconnect, close, stop or release;
     * isCapturing returns it.
     */
    private boolean mCameraStarted;

    public CameraManagerImpl(boolean isCaptureToTextureAvailable, EglBase.Context eglContext,
        Context context) {
        FinLog.d(TAG, "videoConfig: isCaptureToTextureAvailable :" + isCaptureToTextureAvailable);
        mCameraEnumerator = new Camera1Enumerator(isCaptureToTextureAvailable);
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglContext);
        // Posted work and camera capture share the single thread that the helper creates, named
        // CaptureThread.
        cameraThreadHandler = surfaceTextureHelper.getHandler();
        mStartCameraCallbackList = new ArrayList<>();
        mContext = context;
    }

    /**
     * Chooses the device in this order: the explicit id if its name resolves, then the first
     * front-facing device, then the first other device. With devices [back, front] and cameraId
     * -1, the first loop skips back and returns a capturer for front. Every null return has
     * already failed the pending callbacks.
     */
    private CameraVideoCapturer createCameraCapture(int cameraId) {
        CameraEnumerator cameraEnumerator = mCameraEnumerator;
        if (cameraEnumerator == null) {
            onStartCameraFailed(RTCErrorCode.CAMERA_IS_RELEASED);
            return null;
        }
        final String[] deviceNames = cameraEnumerator.getDeviceNames();
        numberOfCameras = deviceNames.length;
        // First, try to find front facing camera
        FinLog.v(TAG, "Looking for front facing cameras. numberOfCameras = " + numberOfCameras);
        String cameraName = null;
        // -1 means no preference. Any other id must map to a non-empty name; otherwise the start
        // fails with CAMERA_ID_NOT_AVAILABLE rather than falling back to another device.
        if (cameraId != -1) {
            cameraName = Camera1Enumerator.getDeviceName(cameraId);
            if (TextUtils.isEmpty(cameraName)) {
                FinLog.d(TAG, "createCameraCapture: cameraId not available, cameraId is " + cameraId);
                onStartCameraFailed(RTCErrorCode.CAMERA_ID_NOT_AVAILABLE);
                return null;
            }
        }
        if (!TextUtils.isEmpty(cameraName)) {
            return onCreateCapturer(cameraName);
        }
        for (String deviceName : deviceNames) {
            if (cameraEnumerator.isFrontFacing(deviceName)) {
                FinLog.v(TAG, "Creating front facing camera capturer. deviceName : " + deviceName);
                return onCreateCapturer(deviceName);
            }
        }
        // Front facing camera not found, try something else
        FinLog.v(TAG, "Looking for other cameras.");
        // Reached only when no device is front-facing. An empty device list falls through both
        // loops to NO_CAMERA_DEVICE.
        for (String deviceName : deviceNames) {
            if (!cameraEnumerator.isFrontFacing(deviceName)) {
                FinLog.v(TAG, "Creating other camera capturer.");
                return onCreateCapturer(deviceName);
            }
        }
        FinLog.e(TAG, "No camera found for this device!");
        onStartCameraFailed(RTCErrorCode.NO_CAMERA_DEVICE);
        return null;
    }

    private void onStartCameraFailed(RTCErrorCode errorCode) {
        FinLog.e(TAG, "onStartCameraFailed: " + errorCode);
        for (IRCRTCResultDataCallback<Boolean> callback : mStartCameraCallbackList) {
            if (callback != null) {
                callback.onFailed(errorCode);
            }
        }
        mStartCameraCallbackList.clear();
    }

    /**
     * Each event wrapper reads mCapturerObserver again for every event. Calling setCaptureObserver
     * therefore swaps the target without rebuilding the capturer, and once release has nulled the
     * observer, frames are dropped.
     */
    private CameraVideoCapturer onCreateCapturer(String deviceName) {
        CameraVideoCapturer capturer = mCameraEnumerator.createCapturer(deviceName,
            new CameraVideoCapturer.CameraEventsHandler() {
            @Override
            public void onCameraError(String s) {
                FinLog.v(TAG, "onCameraError: " + s);
                mCameraStarted = false;
                // A camera error with no pending start callbacks is only logged; otherwise each
                // queued callback fails with OPEN_CAMERA_FAILED.
                onStartCameraFailed(RTCErrorCode.OPEN_CAMERA_FAILED);
            }

            @Override
            public void onCameraDisconnected() {
                FinLog.v(TAG, "onCameraDisconnected");
                mCameraStarted = false;
            }

            @Override
            public void onCameraFreezed(String s) {
                FinLog.v(TAG, "onCameraFreezed: " + s);
            }

            @Override
            public void onCameraOpening(String s) {
                FinLog.v(TAG, "onCameraOpening: " + s);
            }

            @Override
            public void onFirstFrameAvailable() {
                FinLog.v(TAG, "onFirstFrameAvailable");
            }

            @Override
            public void onCameraClosed() {
                FinLog.v(TAG, "onCameraClosed");
                mCameraStarted = false;
            }

            @Override
            public void onCameraStarted() {
                FinLog.v(TAG, "onCameraStarted");
                mCameraStarted = true;
                // Clears the flag before flushing, so a start arriving while the flush is queued
                // sees isCapturing true.
                onCallbackCameraStart();
            }
        });
        // Binds the capturer to the shared helper, so frames are produced on the capture thread.
        capturer.initialize(surfaceTextureHelper, mContext, new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
                CapturerObserver observer = mCapturerObserver;
                if (observer != null) {
                    observer.onCapturerStarted(success);
                }
            }

            @Override
            public void onCapturerStopped() {
                CapturerObserver observer = mCapturerObserver;
                if (observer != null) {
                    observer.onCapturerStopped();
                }
            }

            @Override
            public void onFrameCaptured(VideoFrame frame) {
                CapturerObserver observer = mCapturerObserver;
                if (observer != null) {
                    observer.onFrameCaptured(frame);
                }
            }
        });
        return capturer;
    }

    private void onCallbackCameraStart() {
        // The flush is posted, so it runs after work already queued. isFrontCamera is evaluated at
        // flush time, not when the camera started.
        execute(new Runnable() {
            @Override
            public void run() {
                for (IRCRTCResultDataCallback<Boolean> callback : mStartCameraCallbackList) {
                    if (callback != null) {
                        callback.onSuccess(isFrontCamera());
                    }
                }
                mStartCameraCallbackList.clear();
            }
        });

    }

    /**
     * Start local camera capture.
     */
    private void onStartCamera(int cameraId, int width, int height, int fps) {
        if (mCameraEnumerator == null) {
            onStartCameraFailed(RTCErrorCode.CAMERA_IS_RELEASED);
            return;
        }
        // When already capturing, the new callback is answered through a flush and width, height
        // and fps are ignored; no restart happens.
        if (isCapturing()) {
            onCallbackCameraStart();
            return;
        }
        // An existing capturer is reused unless a valid id names a different device. For example,
        // if the capturer holds the front camera and cameraId resolves to another name, it is
        // disposed and replaced. With -1 or an unresolvable id, the old capturer is kept.
        if (videoCapturer != null) {
            String newDeviceName = null;
            if (cameraId != -1) {
                newDeviceName = Camera1Enumerator.getDeviceName(cameraId);
            }
            if (!TextUtils.isEmpty(newDeviceName)) {
                if (!TextUtils.equals(((Camera1Capturer) videoCapturer).getCameraName(), newDeviceName)) {
                    videoCapturer.dispose();
                    videoCapturer = createCameraCapture(cameraId);
                }
            }
        } else {
            videoCapturer = createCameraCapture(cameraId);
        }
        // Null here means createCameraCapture has already reported the failure to the callbacks.
        if (videoCapturer == null) {
            return;
        }
        // Both orientations are read now, so setter calls made before this start apply to it.
        videoCapturer.startCapture(width, height, fps, mCameraOrientation, mFrameOrientation);
    }

    @Override
    public boolean isCameraFocusSupported() {
        // Reading the field once means the null check and the call use the same reference, even if
        // release nulls the field on the capture thread in between.
        CameraVideoCapturer capturer = videoCapturer;
        return capturer != null && capturer.isAreaFocusSupported();
    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        CameraVideoCapturer capturer = videoCapturer;
        return capturer != null && capturer.isAreaExposureSupported();
    }

    @Override
    public boolean setCameraFocusPositionInPreview(float x, float y) {
        CameraVideoCapturer capturer = videoCapturer;
        return capturer != null && capturer.startFocusOn(x, y);
    }

    @Override
    public boolean setCameraExposurePositionInPreview(float x, float y) {
        CameraVideoCapturer capturer = videoCapturer;
        return capturer != null && capturer.startExposureOn(x, y);
    }

    @Override
    public Rect getAdaptedFrameSize() {
        CameraVideoCapturer capturer = videoCapturer;
        if (capturer != null) {
            return capturer.getAdaptedFrameSize();
        }
        // Null means no capturer has been created yet, or it has been released.
        return null;
    }

    @Override
    public boolean isFrontCamera() {
        CameraVideoCapturer capturer = videoCapturer;
        CameraEnumerator enumerator = mCameraEnumerator;
        if (capturer == null || enumerator == null) return false;
        // The cast relies on every capturer coming from the Camera1Enumerator built in the
        // constructor.
        return enumerator.isFrontFacing(((Camera1Capturer) capturer).getCameraName());
    }

    @Override
    public void setFrameOrientation(int frameOrientation) {
        this.mFrameOrientation = frameOrientation;
    }

    @Override
    public boolean isCapturing() {
        return mCameraStarted;
    }

    @Override
    public void release() {
        // Stops first. It then drops the observer so no frames are forwarded and nulls the
        // enumerator so later starts fail. Finally it disposes the capturer before the helper it
        // was initialized with.
        execute(new Runnable() {
            @Override
            public void run() {
                onStopCamera();
                mCapturerObserver = null;
                mCameraEnumerator = null;
                if (videoCapturer != null) {
                    videoCapturer.dispose();
                }
                videoCapturer = null;
                if (surfaceTextureHelper != null) {
                    surfaceTextureHelper.dispose();
                }
                surfaceTextureHelper = null;
                mCameraStarted = false;
            }
        });

    }

    @Override
    public void setCameraDisplayOrientation(int orientation) {
        mCameraOrientation = orientation;
    }

    @Override
    public void stopCamera() {
        // Checked on the caller's thread. If a start is still queued and no capturer exists yet,
        // nothing is posted and the stop is skipped.
        if (videoCapturer == null) {
            return;
        }
        execute(new Runnable() {
            @Override
            public void run() {
                onStopCamera();
            }
        });
    }

    private void onStopCamera() {
        // The flag is cleared before stopping, so isCapturing reports false even if stopCapture is
        // interrupted. The interrupt status is restored after logging.
        mCameraStarted = false;
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void switchCamera(int cameraId, boolean isMirror, CameraVideoCapturer.CameraSwitchHandler handler) {
        execute(new Runnable() {
            @Override
            public void run() {
                onSwitchCamera(cameraId, handler);
            }
        });
    }

    @Override
    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
        execute(new Runnable() {
            @Override
            public void run() {
                onSwitchCamera(-1, handler);
            }
        });
    }

    /**
     * Switching needs at least two cameras counted when the capturer was created, plus an existing
     * capturer; otherwise the handler gets an error message. With -1, a null device name is passed
     * to the capturer.
     */
    private void onSwitchCamera(int cameraId, CameraVideoCapturer.CameraSwitchHandler handler) {
        CameraVideoCapturer capturer = videoCapturer;
        if (numberOfCameras < 2 || capturer == null) {
            if (handler != null) {
                handler.onCameraSwitchError("No video is sent or only one camera is available or error happened.");
            }
        } else {
            FinLog.v(TAG, "Switch camera");
            String newDeviceName = cameraId == -1
                ? null
                : Camera1Enumerator.getDeviceName(cameraId);
            capturer.switchCamera(newDeviceName, handler);
        }

    }

    @Override
    public void startCamera(int width, int height, int fps, IRCRTCResultDataCallback<Boolean> callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // The callback is queued before onStartCamera runs, so every outcome path,
                    // including the already-capturing shortcut, answers it. A null callback is
                    // never queued.
                    mStartCameraCallbackList.add(callback);
                }
                onStartCamera(-1, width, height, fps);
            }
        });
    }

    @Override
    public void startCamera(int cameraId, int width, int height, int fps,
        IRCRTCResultDataCallback<Boolean> callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    mStartCameraCallbackList.add(callback);
                }
                onStartCamera(cameraId, width, height, fps);
            }
        });
    }

    @Override
    public void restartCamera(int width, int height, int fps) {
        // Restarts only if a capturer exists. Because id -1 keeps the existing capturer, a camera
        // started with an explicit id restarts on the same device at the new size and fps.
        if (videoCapturer != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    onStopCamera();
                    onStartCamera(-1, width, height, fps);
                }
            });
        }
    }

    @Override
    public void setCaptureObserver(CapturerObserver capturerObserver) {
        // Takes effect from the next event, since the wrappers read this field for every event.
        mCapturerObserver = capturerObserver;
    }

    private void execute(Runnable runnable) {
        // All posted work runs in posting order on the capture thread, which keeps the callback
        // list and capturer changes in sequence.
        cameraThreadHandler.post(runnable);
    }
}
