/*
 * Unlike the frame listener's timestamps, PCM times here are in microseconds, not milliseconds.
 */
package cn.rongcloud.rtc.custom;

/**
 * Receives decoded PCM.
 */
public interface OnPcmAvailableListener {
    /**
     * @param presentationTimeUs presentation time in microseconds
     */
    void onPcm(byte[] pcm, long presentationTimeUs);

    void onPcmEnd();
}
