// Stand-in for the native media engine's Java API: lists cameras and makes capturers.
package cn.rongcloud.rtc.core;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
