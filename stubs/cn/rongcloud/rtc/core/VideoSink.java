// Stand-in for the native media engine's Java API: something that takes video frames.
package cn.rongcloud.rtc.core;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
