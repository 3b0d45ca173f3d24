/*
 * Only the builder is declared here. Builder.create returns a new
 * RCAudioStreamConfigImpl.RCBuilderImpl, and its setters return the builder for chaining. One of
 * the three build methods produces the config passed to RCRTCMicOutputStream.setAudioConfig.
 */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.center.stream.RCAudioStreamConfigImpl;

/**
 * Audio processing settings of the microphone stream, built from a preset or setting by setting.
 */
public interface RCRTCAudioStreamConfig {

    abstract class Builder {
        public static Builder create() {
            return new RCAudioStreamConfigImpl.RCBuilderImpl();
        }

        public abstract RCRTCAudioStreamConfig buildMusicMode();

        public abstract RCRTCAudioStreamConfig buildDefaultMode();

        public abstract RCRTCAudioStreamConfig build();

        /**
         * The AGC settings belong together: control switch, target level, compression and limiter.
         */
        public abstract Builder enableAGCLimiter(boolean enable);

        public abstract Builder setAGCTargetdbov(int targetDbov);

        public abstract Builder setPreAmplifierLevel(float level);

        public abstract Builder setAGCCompression(int compression);

        public abstract Builder enableHighPassFilter(boolean enable);

        public abstract Builder enablePreAmplifier(boolean enable);

        public abstract Builder enableAGCControl(boolean enable);

        public abstract Builder enableEchoFilter(boolean enable);

        public abstract Builder setEchoCancel(RCRTCParamsType.AECMode mode);

        /**
         * Noise suppression takes both a level and a mode, set independently.
         */
        public abstract Builder setNoiseSuppressionLevel(RCRTCParamsType.NSLevel level);

        public abstract Builder setNoiseSuppression(RCRTCParamsType.NSMode mode);
    }
}
