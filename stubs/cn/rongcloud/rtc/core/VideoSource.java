// Stand-in for the native media engine's Java API: a video source and the format it sends.
package cn.rongcloud.rtc.core;

public class VideoSource {
    volatile int width;
    volatile int height;
    volatile int fps;

    public void adaptOutputFormat(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }
}
