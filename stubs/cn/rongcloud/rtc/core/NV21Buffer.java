// Stand-in for the native media engine's Java API: a frame buffer of NV21 bytes.
package cn.rongcloud.rtc.core;

public class NV21Buffer implements VideoFrame.Buffer {
    private byte[] data;
    private final int width;
    private final int height;

    public NV21Buffer(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
