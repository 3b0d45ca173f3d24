/*
 * Read-only video settings plus a builder. Builder.create returns a new RCVideoConfigImpl.Builder
 * whose setters chain and whose build gives the config passed to setVideoConfig or
 * createVideoStream.
 */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.center.config.RCVideoConfigImpl;

/**
 * Video resolution, frame rate and bit rates (kbps) of a video stream.
 */
public interface RCRTCVideoStreamConfig {
    int getMaxRate();

    int getMinRate();

    RCRTCParamsType.RCRTCVideoFps getVideoFps();

    RCRTCParamsType.RCRTCVideoResolution getVideoResolution();

    abstract class Builder {
        public static Builder create() {
            return new RCVideoConfigImpl.Builder();
        }

        public abstract RCRTCVideoStreamConfig build();

        /**
         * Calling setMinRate(200) and setMaxRate(800) bounds the stream between 200 and 800 kbps.
         */
        public abstract Builder setMaxRate(int maxRate);

        public abstract Builder setMinRate(int minRate);

        public abstract Builder setVideoFps(RCRTCParamsType.RCRTCVideoFps videoFps);

        public abstract Builder setVideoResolution(RCRTCParamsType.RCRTCVideoResolution videoResolution);
    }
}
