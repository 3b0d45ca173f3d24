/*
 * Read-only engine settings plus the abstract builder that produces them. Builder.create hands
 * back a new RCRTCConfigImpl.BuilderImpl. Each setter returns the builder for chaining, and build
 * yields the RCRTCConfig that is passed to RCRTCEngine.init.
 */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;

import java.util.Map;

/**
 * Engine settings passed to RCRTCEngine.init. A setting left unset takes the server value, then
 * the default.
 */
public interface RCRTCConfig {
    int getAudioSource();

    boolean isMicrophoneEnable();

    int getAudioBitrate();

    int getAudioSampleRate();

    boolean isStereo();

    boolean isEncoderHighProfile();

    boolean isHardWareDecoder();

    int getEncoderColor();

    int getEncoderFrameRate();

    boolean isEncoderTexture();

    /**
     * Bit rate mode of the hardware encoder, chosen through setHardwareEncoderBitrateMode.
     */
    RCRTCParamsType.VideoBitrateMode getEncoderBitMode();

    int getDecoderColor();

    boolean isHardWareEncoder();

    boolean isAutoReconnect();

    boolean isAudioEncryptionEnable();

    boolean isVideoEncryptionEnable();

    Map<String, String> getCustomizedCameraParameter();

    /**
     * A boxed Integer, so unlike the int getters it can return null. A value of 1000 means one
     * report each second.
     */
    Integer getStatusReportInterval();

    abstract class Builder {
        /**
         * Each call constructs a new BuilderImpl.
         */
        public static Builder create() {
            return new RCRTCConfigImpl.BuilderImpl();
        }

        public abstract RCRTCConfig build();

        public abstract Builder enableMicrophone(boolean enabled);

        public abstract Builder setAudioBitrate(int audioBitrate);

        public abstract Builder setAudioSampleRate(int audioSampleRate);

        public abstract Builder enableStereo(boolean enabled);

        public abstract Builder setAudioSource(int audioSource);

        public abstract Builder enableHardwareEncoderHighProfile(boolean enabled);

        public abstract Builder enableHardwareDecoder(boolean enabled);

        public abstract Builder setHardwareEncoderColor(int color);

        public abstract Builder setHardwareEncoderFrameRate(int frameRate);

        public abstract Builder enableEncoderTexture(boolean enabled);

        public abstract Builder setHardwareEncoderBitrateMode(RCRTCParamsType.VideoBitrateMode mode);

        public abstract Builder enableHardwareEncoder(boolean enabled);

        public abstract Builder setHardwareDecoderColor(int color);

        public abstract Builder setCustomizedCameraParameter(Map<String, String> parameter);

        /**
         * In milliseconds, at least 100; smaller values are ignored.
         */
        public abstract Builder setStatusReportInterval(int interval);

        public abstract Builder enableAutoReconnect(boolean enable);

        public abstract Builder enableAudioEncryption(boolean enabled);

        public abstract Builder enableVideoEncryption(boolean enabled);

        /**
         * Has no matching getter in RCRTCConfig, unlike the audio and video encryption switches.
         */
        public abstract Builder enableSRTP(boolean enabled);
    }
}
