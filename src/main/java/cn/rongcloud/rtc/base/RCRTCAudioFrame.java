/*
 * Mutable carrier filled through setters. Only the bytes have a getter, so the length, channels,
 * sample rate and format cannot be read back here. The length is stored apart from the array's own
 * size.
 */
package cn.rongcloud.rtc.base;

/**
 * One buffer of PCM handed to an audio data listener.
 */
public class RCRTCAudioFrame {
    private byte[] bytes;
    private int length;
    private int channels;
    private int sampleRate;
    private int audioFormat;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }
}
