/*
 * Output stream for the low-resolution video track. Its size comes from the engine's default
 * camera stream and is worked out once, in the constructor. Its minimum and maximum bitrate are
 * both 120, so the bitrate is fixed.
 */
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.RongRTCUtils;

/**
 * 小流
 * 输出类型
 */
public class RCTinyVideoOutStream extends RCVideoOutStreamImpl {

    // 短边 约束
    private final static int TINT_BASE_SIDE = 132;

    // tiny 流后缀
    public static final CharSequence TINY = "_tiny";

    // 输出数据流分辨率
    private int mWidth;
    private int mHeight;

    public RCTinyVideoOutStream(String userId) {
        super("RongCloudRTC" + TINY, userId);
        // The size is worked out only once here, so later changes to the default stream don't
        // reach it. The default stream must be an RCCameraOutputStreamImpl for the cast to work.
        configTinyVideoResolution();
        mStreamType = RCRTCStreamType.TINY;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getMinBitrate() {
        return 120;
    }

    @Override
    public int getMaxBitrate() {
        return 120;
    }

    /**
     * 小流分辨率配置
     */
    private void configTinyVideoResolution() {
        // 1. 获取默认视频流
        RCCameraOutputStreamImpl videoStream = (RCCameraOutputStreamImpl) RTCEngineImpl.getInstance()
                .getDefaultVideoStream();
        // 2. 比较
        if (videoStream.getWidth() < TINT_BASE_SIDE || videoStream.getHeight() < TINT_BASE_SIDE) {
            // If either side is below 132, the stream keeps the default resolution as it is.
            mWidth = videoStream.getWidth();
            mHeight = videoStream.getHeight();
            return;
        }
        // 3. 以宽、高中较小的值 做比例缩放 短边的缩放比例和预设最终的 short 短边压缩同比例压缩
        double scale = RongRTCUtils.div(TINT_BASE_SIDE,
                Math.min(videoStream.getWidth(), videoStream.getHeight()));
        // 4. 得到长边
        double tempScaleSide = Math.floor(Math.max(videoStream.getWidth(),
                videoStream.getHeight()) * scale);
        // 5. 向下按4对齐
        int scaleSide = ((int) tempScaleSide >> 2) << 2;

        // Example: from 640x480, div gives 132/480 = 0.275, the long side is 640 × 0.275 = 176,
        // and aligning to 4 keeps 176, so the result is 132x176. The short side always goes to the
        // width, even when the source is wider than it is tall.
        mWidth = TINT_BASE_SIDE;
        mHeight = scaleSide;
    }
}
