/*
 * Two callbacks: one per NV21 picture with its size and rotation, and one end signal.
 */
package cn.rongcloud.rtc.custom;

/**
 * Receives decoded video frames.
 */
public interface OnFrameAvailableListener {
    /**
     * @param timestamp presentation time in milliseconds
     */
    void onFrame(byte[] nv21, int width, int height, int rotation, long timestamp);

    void onFrameEnd();
}
