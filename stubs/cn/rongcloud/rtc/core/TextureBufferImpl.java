// Stand-in for the native media engine's Java API: a frame buffer held in a GL texture.
package cn.rongcloud.rtc.core;

import android.graphics.Matrix;

public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final int width;
    private final int height;
    private final float[] originalMatrix;
    private Type type;
    private int textureId;
    private Matrix transformMatrix;

    public TextureBufferImpl(int width, int height, Type type, int textureId, float[] originalMatrix) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.textureId = textureId;
        this.originalMatrix = originalMatrix;
        transformMatrix = RendererCommon.convertMatrixToAndroidGraphicsMatrix(originalMatrix);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public Matrix getTransformMatrix() {
        return transformMatrix;
    }

    public void setTransformMatrix(Matrix matrix) {
        transformMatrix = matrix;
    }

    @Override
    public float[] getOriginalMatrix() {
        return originalMatrix;
    }
}
