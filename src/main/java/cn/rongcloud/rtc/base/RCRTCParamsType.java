/*
 * Groups the enums used to configure media: video resolutions with bitrate ranges in kbps, frame
 * rates, codec, leave-room reason, bitrate mode, noise suppression level and mode, audio scenario
 * and echo cancellation mode. Most enums pair each constant with an int code and offer a lookup
 * from that code that falls back to a fixed default; AudioScenario instead returns null.
 * Resolutions and frame rates can also be pulled out of a profile label string by substring
 * matching.
 */
package cn.rongcloud.rtc.base;

import android.text.TextUtils;

/**
 * 参数类型
 */
public class RCRTCParamsType {

    /**
     * 视频分辨率参数
     */
    public enum RCRTCVideoResolution {
        /**
         * 无效值
         */
        RESOLUTION_INVALID(0, 0, 0, 0),

        /**
         * 144*176 : 80 - 150 kbps
         */
        RESOLUTION_144_176(144, 176, 80, 150),

        /**
         * 144*256 : 120 - 240 kbps
         */
        RESOLUTION_144_256(144, 256, 120, 240),


        /**
         * 180*320 : 120 - 280 kbps
         */
        RESOLUTION_180_320(180, 320, 120, 280),

        /**
         * 240*240 : 120 - 280 kbps
         */
        RESOLUTION_240_240(240, 240, 120, 280),
        /**
         * 240*320 : 120 - 400 kbps
         */
        RESOLUTION_240_320(240, 320, 120, 400),

        /**
         * 360*480 : 150 - 650 kbps
         */
        RESOLUTION_360_480(360, 480, 150, 650),

        /**
         * 360*640 : 180 - 800 kbps
         */
        RESOLUTION_360_640(360, 640, 180, 800),


        /**
         * 480*480 : 180 - 800 kbps
         */
        RESOLUTION_480_480(480, 480, 180, 800),

        /**
         * 480*640 : 200 - 900 kbps
         */
        RESOLUTION_480_640(480, 640, 200, 900),

        /**
         * 480*720 : 200 - 1000 kbps
         */
        RESOLUTION_480_720(480, 720, 200, 1000),

        /**
         * 720*1280 : 250 - 2200 kbps
         */
        RESOLUTION_720_1280(720, 1280, 250, 2200),

        /**
         * 1080 * 1920 : 400 - 4000 kbps
         */
        RESOLUTION_1080_1920(1080, 1920, 400, 4000),

        /**
         * Lookups scan values() in declaration order, so this order decides which entry wins.
         * After RESOLUTION_INVALID the areas never decrease.
         */
        ;


        /**
         * The first constructor argument is stored as width, so RESOLUTION_360_640 has width 360
         * and height 640.
         */
        private int mWidth;
        private int mHeight;
        private int mMinBitRate;
        private int mMaxBitRate;
        private String mLabel;


        RCRTCVideoResolution(int width, int height, int minBitRate, int maxBitRate) {
            mWidth = width;
            mHeight = height;
            mMinBitRate = minBitRate;
            mMaxBitRate = maxBitRate;
            // Label such as "360x640" is built once here and matched by
            // getVideoResolution(String).
            mLabel = String.format("%sx%s", width, height);
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getMinBitRate() {
            return mMinBitRate;
        }

        public int getMaxBitRate() {
            return mMaxBitRate;
        }

        public String getLabel() {
            return mLabel;
        }

        @Override
        public String toString() {
            return String.format("Resolution %s width = %s height = %s minBitRate = %s maxBitRate = %s ", name(), mWidth, mHeight, mMinBitRate, mMaxBitRate);
        }

        /**
         * Exact match on width and height as given; the two are not interchangeable, so 640x360
         * finds nothing and gives RESOLUTION_INVALID.
         */
        public static RCRTCVideoResolution parseVideoResolution(int width, int height) {
            for (RCRTCVideoResolution resolution : RCRTCVideoResolution.values()) {
                if (resolution.getHeight() == height && resolution.getWidth() == width) {
                    return resolution;
                }
            }
            return RESOLUTION_INVALID;
        }

        /**
         * 根据标识获取分辨率
         */
        public static RCRTCVideoResolution getVideoResolution(String videoProfileLabel) {
            for (RCRTCVideoResolution resolution : RCRTCVideoResolution.values()) {
                // A null or empty label gives RESOLUTION_INVALID; otherwise the lowercased label
                // is searched for each "WxH" text, so "cam_360X640_15f" yields RESOLUTION_360_640.
                if (!TextUtils.isEmpty(videoProfileLabel)
                        && videoProfileLabel.toLowerCase().contains(resolution.getLabel())) {
                    return resolution;
                }
            }
            return RESOLUTION_INVALID;
        }

        /**
         * 根据高宽获取对应分辨率
         */
        public static RCRTCVideoResolution getVideoResolution(int width, int height) {
            // The exact match is tried first, so a listed size always maps to itself.
            RCRTCVideoResolution exact = parseVideoResolution(width, height);
            if (exact != RESOLUTION_INVALID) {
                return exact;
            }
            // With no exact match, the loop returns the first entry whose area is at least the
            // requested area. For example, 300x400 is 120000 pixels: it skips 240x320 (76800) and
            // returns RESOLUTION_360_480 (172800), and 10x10 gives RESOLUTION_144_176. Only an
            // area of 0 or less stops at RESOLUTION_INVALID. Anything above the 2073600 pixels of
            // 1080x1920 also gives RESOLUTION_INVALID.
            for (RCRTCVideoResolution resolution : RCRTCVideoResolution.values()) {
                if ((width == resolution.getWidth() && height == resolution.getHeight())
                        || (width * height <= resolution.getWidth() * resolution.getHeight())) {
                    return resolution;
                }
            }
            return RESOLUTION_INVALID;
        }
    }

    /**
     * 视频帧率参数
     */
    public enum RCRTCVideoFps {
        /**
         * 10 fps
         */
        Fps_10(10, 1.0f),

        /**
         * 15 fps
         */
        Fps_15(15, 1.0f),

        /**
         * 24 fps
         */
        Fps_24(24, 1.5f),

        /**
         * 30 fps
         */
        Fps_30(30, 1.5f);

        /**
         * Nominal frames per second, matched exactly by parseVideoFps and as "_<fps>f" inside
         * labels.
         */
        private int mFps;
        /**
         * Per-rate factor exposed through getMultiplier: 1.0 for 10 and 15 fps, 1.5 for 24 and 30.
         */
        private float mMultiplier;

        RCRTCVideoFps(int fps, float multiplier) {
            mFps = fps;
            mMultiplier = multiplier;
        }


        /**
         * 获取当前帧率
         */
        public int getFps() {
            return mFps;
        }


        /**
         * 获取帧率的倍数
         */
        public float getMultiplier() {
            return mMultiplier;
        }

        /**
         * 解析帧率
         */
        public static RCRTCVideoFps parseVideoFps(int frame) {
            // Exact fps match; any other rate, for example 20, falls back to Fps_15.
            for (RCRTCVideoFps fps : RCRTCVideoFps.values()) {
                if (fps.getFps() == frame) {
                    return fps;
                }
            }
            return Fps_15;
        }

        /**
         * 解析标识对应的帧率
         */
        public static RCRTCVideoFps getVideoFps(String videoProfileLabel) {
            for (RCRTCVideoFps frame : RCRTCVideoFps.values()) {
                // Looks for "_<fps>f" in the lowercased label, so "360x640_24F" gives Fps_24; a
                // null, empty or unmatched label gives Fps_15.
                if (!TextUtils.isEmpty(videoProfileLabel) && videoProfileLabel.toLowerCase().contains(String.format("_%df", frame.getFps()))) {
                    return frame;
                }
            }
            return Fps_15;
        }


        @Override
        public String toString() {
            return name();
        }
    }

    public enum RongRTCVideoCodecs {
        VP8(0), H264(1);

        private int val;

        RongRTCVideoCodecs(int val) {
            this.val = val;
        }

        /**
         * Returns the code passed to the constant: 0 for VP8, 1 for H264.
         */
        public int getVideoCodec() {
            return val;
        }
    }

    /**
     * 离开房间原因类型
     */
    public enum LeaveRoomReason {
        /**
         * 网络不可用
         */
        NETWORK_NOT_AVAILABLE(1),
        /**
         * 主动离开
         */
        SELF_LEFT(2),
        ;

        private int value;

        LeaveRoomReason(int value) {
            this.value = value;
        }

        /**
         * Numeric code of the reason, the same one valueOf(int) reads.
         */
        public int getValue() {
            return value;
        }

        /**
         * Overloads the built-in valueOf(String); only 1 maps to NETWORK_NOT_AVAILABLE, and every
         * other code, including 0 or unknown values, maps to SELF_LEFT.
         */
        public static LeaveRoomReason valueOf(int value) {
            switch (value) {
                case 1:
                    return NETWORK_NOT_AVAILABLE;
                default:
                    return SELF_LEFT;
            }
        }
    }

    public enum VideoBitrateMode {//视频的编码策略
        CQ(0),
        VBR(1),
        CBR(2);

        private int value;

        VideoBitrateMode(int val) {
            this.value = val;
        }

        /**
         * Overloads the built-in valueOf(String), mapping codes 0, 1 and 2 to CQ, VBR and CBR.
         */
        public static VideoBitrateMode valueOf(int value) {
            //默认值为 CBR
            VideoBitrateMode videoBitrateMode = CBR;
            switch (value) {
                case 0:
                    videoBitrateMode = CQ;
                    break;
                case 1:
                    videoBitrateMode = VBR;
                    break;
                case 2:
                    videoBitrateMode = CBR;
                    break;
                default:
                    break;
            }
            return videoBitrateMode;
        }

        public int getValue() {
            return value;
        }
    }

    public enum NSLevel {
        /**
         * 噪声抑制等级 -- 低
         */
        NS_LOW(0),
        /**
         * 噪声抑制等级 -- 中
         */
        NS_MODERATE(1),
        /**
         * 噪声抑制等级 -- 高
         */
        NS_HIGH(2),
        /**
         * 噪声抑制等级 -- 极高
         */
        NS_VERYHIGH(3);

        private int value;

        NSLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes 0 to 3 map in order; anything else, for example -1, yields NS_MODERATE rather than
         * the lowest level.
         */
        public static NSLevel parseValue(int value) {
            NSLevel mode = NS_MODERATE;
            switch (value) {
                case 0:
                    mode = NS_LOW;
                    break;
                case 1:
                    mode = NS_MODERATE;
                    break;
                case 2:
                    mode = NS_HIGH;
                    break;
                case 3:
                    mode = NS_VERYHIGH;
                    break;
                default:
                    break;
            }
            return mode;
        }
    }

    public enum NSMode {
        /**
         * 噪声抑制模式 -- mode_0
         */
        NS_MODE0(0),
        /**
         * 噪声抑制模式 -- mode_1
         */
        NS_MODE1(1),
        /**
         * 噪声抑制模式 -- mode_2
         */
        NS_MODE2(2),
        /**
         * 噪声抑制模式 -- mode_3
         */
        NS_MODE3(3);

        private int value;

        NSMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes 0 to 3 map in order; any other code yields NS_MODE0.
         */
        public static NSMode parseValue(int value) {
            NSMode mode = NS_MODE0;
            switch (value) {
                case 0:
                    mode = NS_MODE0;
                    break;
                case 1:
                    mode = NS_MODE1;
                    break;
                case 2:
                    mode = NS_MODE2;
                    break;
                case 3:
                    mode = NS_MODE3;
                    break;
                default:
                    break;
            }
            return mode;
        }
    }

    public enum AudioScenario {
        DEFAULT(0),
        MUSIC(1);

        private int value;

        AudioScenario(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search by code; unlike the other lookups, an unknown code returns null, so
         * callers must null-check.
         */
        public static AudioScenario valueOf(int value) {
            for (AudioScenario type : AudioScenario.values()) {
                if (type.value == value) {
                    return type;
                }
            }

            return null;
        }
    }

    public enum AECMode {
        /**
         * 回声消除模式 -- mode_0
         */
        AEC_MODE0(0),
        /**
         * 回声消除模式 -- mode_1
         */
        AEC_MODE1(1),
        /**
         * 回声消除模式 -- mode_2
         */
        AEC_MODE2(2);

        private int value;

        AECMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Code 0 and any unknown code both give AEC_MODE0; only 1 and 2 select the other modes.
         */
        public static AECMode parseValue(int value) {
            AECMode mode = AEC_MODE0;
            switch (value) {
                case 1:
                    mode = AEC_MODE1;
                    break;
                case 2:
                    mode = AEC_MODE2;
                    break;
                default:
                    break;
            }
            return mode;
        }
    }
}
