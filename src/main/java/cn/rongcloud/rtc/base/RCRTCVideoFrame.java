/*
 * A plain mutable bean: a producer fills it through setters, and a consumer reads either the
 * texture id or the pixel bytes.
 */
package cn.rongcloud.rtc.base;

/**
 * One captured video frame handed to a frame listener: a texture (textureId >= 0) or NV21 data.
 */
public class RCRTCVideoFrame {
    public enum Type {
        /**
         * The only texture type this enum offers.
         */
        RGB
    }

    private int textureId;
    /**
     * Pixel bytes used when there is no texture. The setter keeps the caller's array itself, so
     * later writes to that array show through.
     */
    private byte[] data;
    private int width;
    private int height;
    private int rotation;
    private long timestamp;
    private Type textureType;

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTextureType(Type textureType) {
        this.textureType = textureType;
    }
}
