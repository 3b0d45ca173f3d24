// Stand-in for the native media engine's Java API: renderer helpers and events.
package cn.rongcloud.rtc.core;

import android.graphics.Matrix;

public class RendererCommon {
    /** A 4x4 column-major GL matrix as a 3x3 android.graphics.Matrix. */
    public static Matrix convertMatrixToAndroidGraphicsMatrix(float[] m) {
        Matrix matrix = new Matrix();
        matrix.setValues(new float[]{m[0], m[4], m[12], m[1], m[5], m[13], m[3], m[7], m[15]});
        return matrix;
    }

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);

        void onCreateEglFailed(Exception e);
    }
}
