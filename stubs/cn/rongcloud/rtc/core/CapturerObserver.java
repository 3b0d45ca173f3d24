// Stand-in for the native media engine's Java API: receives a capturer's start, stop and frames.
package cn.rongcloud.rtc.core;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
