/*
 * Holds video stream settings (bit-rate limits, frame rate and resolution) that only the nested
 * Builder can fill, since the config's setters are private. The Builder copies the choices it was
 * given into a new config and, when a resolution is given without explicit rates, derives the
 * missing bounds from that resolution. After build, the getters and formatLogString only read the
 * result.
 */
package cn.rongcloud.rtc.center.config;

import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCParamsType;

public class RCVideoConfigImpl implements RCRTCVideoStreamConfig {
    /**
     * -1 marks a rate that was never set, and it stays -1 after build unless a rate or a
     * resolution was supplied.
     */
    private int maxRate = -1;
    private int minRate = -1;
    private RCRTCParamsType.RCRTCVideoFps videoFps = RCRTCParamsType.RCRTCVideoFps.Fps_15;
    private RCRTCParamsType.RCRTCVideoResolution videoResolution = RCRTCParamsType.RCRTCVideoResolution.RESOLUTION_480_640;

    @Override
    public int getMaxRate() {
        return maxRate;
    }

    @Override
    public int getMinRate() {
        return minRate;
    }

    @Override
    public RCRTCParamsType.RCRTCVideoFps getVideoFps() {
        return videoFps;
    }

    @Override
    public RCRTCParamsType.RCRTCVideoResolution getVideoResolution() {
        return videoResolution;
    }

    private void setMaxRate(int maxRate) {
        this.maxRate = maxRate;
    }

    private void setMinRate(int minRate) {
        this.minRate = minRate;
    }

    private void setVideoFps(RCRTCParamsType.RCRTCVideoFps videoFps) {
        this.videoFps = videoFps;
    }

    private void setVideoResolution(RCRTCParamsType.RCRTCVideoResolution videoResolution) {
        this.videoResolution = videoResolution;
    }

    /**
     * getFps and getLabel are called without null checks; build only passes non-null values to the
     * setters, so the defaults survive when the builder left them unset.
     */
    public String formatLogString() {
        return "{" +
                "maxRate=" + maxRate +
                ", minRate=" + minRate +
                ", videoFps=" + videoFps.getFps() +
                ", videoResolution=" + videoResolution.getLabel() +
                '}';
    }

    /**
     * Keeps its own fields, with -1 and null meaning "not given", and creates a fresh config on
     * each build, so repeated builds return separate objects; passing -1 to setMaxRate or
     * setMinRate is the same as never calling it.
     */
    public static class Builder extends RCRTCVideoStreamConfig.Builder {
        private int maxRate = -1;
        private int minRate = -1;
        private RCRTCParamsType.RCRTCVideoFps videoFps;
        private RCRTCParamsType.RCRTCVideoResolution videoResolution;

        @Override
        public RCRTCVideoStreamConfig build() {
            RCVideoConfigImpl config = new RCVideoConfigImpl();
            if (maxRate != -1) {
                config.setMaxRate(maxRate);
            }
            if (minRate != -1) {
                config.setMinRate(minRate);
            }
            if (videoFps != null) {
                config.setVideoFps(videoFps);
            }
            if (videoResolution != null) {
                config.setVideoResolution(videoResolution);
                // Each missing bound comes from the chosen resolution:
                // setVideoResolution(r).setMaxRate(2000) gives maxRate 2000 and minRate
                // r.getMinBitRate(). With no resolution, the default 480x640 does not feed the
                // rates, which stay -1.
                if (maxRate == -1) {
                    config.setMaxRate(videoResolution.getMaxBitRate());
                }
                if (minRate == -1) {
                    config.setMinRate(videoResolution.getMinBitRate());
                }
            }
            return config;
        }

        @Override
        public RCRTCVideoStreamConfig.Builder setMaxRate(int maxRate) {
            this.maxRate = maxRate;
            return this;
        }

        @Override
        public RCRTCVideoStreamConfig.Builder setMinRate(int minRate) {
            this.minRate = minRate;
            return this;
        }

        @Override
        public RCRTCVideoStreamConfig.Builder setVideoFps(RCRTCParamsType.RCRTCVideoFps videoFps) {
            this.videoFps = videoFps;
            return this;
        }

        @Override
        public RCRTCVideoStreamConfig.Builder setVideoResolution(RCRTCParamsType.RCRTCVideoResolution videoResolution) {
            this.videoResolution = videoResolution;
            return this;
        }
    }
}
