// Stand-in for the native media engine's Java API: the GL filter from camera (OES) textures to RGB ones.
package cn.rongcloud.rtc.core;

/** There is no GL here: the filter owns an output texture id and draws nothing into it. */
public class OesToRgbFilter {
    private static int lastTexture;
    private int texture;

    public void init() {
        synchronized (OesToRgbFilter.class) {
            texture = ++lastTexture;
        }
    }

    public void onSizeChanged(int width, int height) {
    }

    /** Returns the RGB output texture. */
    public int drawTexture(int oesTexture, float[] matrix) {
        return texture;
    }

    public void destroy() {
        texture = 0;
    }
}
