// Stand-in for the native media engine's Java API: YUV plane copies.
package cn.rongcloud.rtc.core;

import java.nio.ByteBuffer;

public class YuvHelper {
    /** Packs I420 planes into dst: Y, then U, then V, without padding. */
    public static void I420Copy(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
            ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int width, int height) {
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        plane(srcY, srcStrideY, dst, 0, width, height, width, 1);
        plane(srcU, srcStrideU, dst, width * height, cw, ch, cw, 1);
        plane(srcV, srcStrideV, dst, width * height + cw * ch, cw, ch, cw, 1);
    }

    /** Packs I420 planes into dst as NV12: Y, then U and V interleaved. */
    public static void I420ToNV12(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU,
            ByteBuffer srcV, int srcStrideV, ByteBuffer dst, int width, int height) {
        int cw = (width + 1) / 2;
        int ch = (height + 1) / 2;
        plane(srcY, srcStrideY, dst, 0, width, height, width, 1);
        plane(srcU, srcStrideU, dst, width * height, cw, ch, 2 * cw, 2);
        plane(srcV, srcStrideV, dst, width * height + 1, cw, ch, 2 * cw, 2);
    }

    private static void plane(ByteBuffer src, int srcStride, ByteBuffer dst, int offset, int width, int height,
            int dstStride, int step) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dst.put(offset + y * dstStride + x * step, src.get(y * srcStride + x));
            }
        }
    }
}
