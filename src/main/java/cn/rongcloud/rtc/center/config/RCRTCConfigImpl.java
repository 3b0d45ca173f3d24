/*
 * Holds the client's RTC media and connection settings, each kept as a default plus a possible
 * local value and a possible server value. An RCConfigField wraps each setting, and getValue()
 * decides which of those values callers see. BuilderImpl writes local values into one shared
 * RCRTCConfigImpl, and build() hands out that same object. updateServerConfig() copies twelve
 * settings from RCServerConfig's stored values into the server layer of those fields.
 * formatLogString() gathers the resolved values into one brace-delimited string for logging.
 */
package cn.rongcloud.rtc.center.config;

import android.media.MediaRecorder;

import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.Map;

public class RCRTCConfigImpl implements RCRTCConfig {

    private static String TAG = "RCRTCConfig";

    /**
     * Each RCConfigField starts from the default given to create() in the constructor, may later
     * take setLocalValue() from the builder and setServerValue() from updateServerConfig(), and
     * returns one resolved result from getValue().
     */
    private RCConfigField<Boolean> microphoneEnable;
    private RCConfigField<Integer> audioBitrate;
    private RCConfigField<Integer> audioSampleRate;
    private RCConfigField<Integer> decoderColor;
    private RCConfigField<RCRTCParamsType.VideoBitrateMode> encoderBitMode;
    private RCConfigField<Integer> encoderColor;
    private RCConfigField<Integer> encoderFrameRate;
    private RCConfigField<Boolean> encoderHighProfile;
    private RCConfigField<Boolean> encoderTexture;
    private RCConfigField<Boolean> stereo;
    private RCConfigField<Boolean> hardWareDecoder;
    private RCConfigField<Boolean> hardWareEncoder;
    private RCConfigField<Integer> audioSource;
    /**
     * A plain boolean, not an RCConfigField, so it has only the default and the builder value and
     * updateServerConfig() never changes it.
     */
    private boolean autoReconnectAble;
    /**
     * Stored exactly as the reference passed to the builder, so it stays null unless
     * setCustomizedCameraParameter is called.
     */
    private Map<String, String> customizedCameraParameter;

    private RCConfigField<Boolean> audioEncryption;
    private RCConfigField<Boolean> videoEncryption;
    private RCConfigField<Integer> statusReportInterval;
    private RCConfigField<Boolean> enableSRTP;

    /**
     * Package-private, so outside this package instances come from BuilderImpl; the defaults set
     * here match the fallbacks in RCServerConfig's getters, e.g. 48000 for sample rate, 32 for
     * audio bitrate and 30 for frame rate.
     */
    RCRTCConfigImpl() {
        microphoneEnable = RCConfigField.create(true);
        audioBitrate = RCConfigField.create(32);
        audioSampleRate = RCConfigField.create(48_000);
        decoderColor = RCConfigField.create(0);
        encoderBitMode = RCConfigField.create(RCRTCParamsType.VideoBitrateMode.CBR);
        encoderColor = RCConfigField.create(0);
        encoderFrameRate = RCConfigField.create(30);
        encoderHighProfile = RCConfigField.create(false);
        encoderTexture = RCConfigField.create(true);
        stereo = RCConfigField.create(false);
        hardWareDecoder = RCConfigField.create(true);
        hardWareEncoder = RCConfigField.create(true);
        audioSource = RCConfigField.create(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        autoReconnectAble = true;
        customizedCameraParameter = null;
        audioEncryption = RCConfigField.create(false);
        videoEncryption = RCConfigField.create(false);
        // Zero is a value the builder can never set, because setStatusReportInterval accepts only
        // 100 or more; a config that reports 0 was never given a valid interval.
        statusReportInterval = RCConfigField.create(0);
        enableSRTP = RCConfigField.create(Boolean.FALSE);
    }

    // 以下是外部参数获取接口

    @Override
    public int getAudioSource() {
        return audioSource.getValue();
    }

    @Override
    public boolean isMicrophoneEnable() {
        return microphoneEnable.getValue();
    }

    @Override
    public int getAudioBitrate() {
        return audioBitrate.getValue();
    }

    @Override
    public int getAudioSampleRate() {
        return audioSampleRate.getValue();
    }

    @Override
    public boolean isStereo() {
        return stereo.getValue();
    }

    @Override
    public boolean isEncoderHighProfile() {
        return encoderHighProfile.getValue();
    }

    @Override
    public boolean isHardWareDecoder() {
        return hardWareDecoder.getValue();
    }

    @Override
    public int getEncoderColor() {
        return encoderColor.getValue();
    }

    @Override
    public int getEncoderFrameRate() {
        return encoderFrameRate.getValue();
    }

    @Override
    public boolean isEncoderTexture() {
        return encoderTexture.getValue();
    }

    @Override
    public RCRTCParamsType.VideoBitrateMode getEncoderBitMode() {
        return encoderBitMode.getValue();
    }

    @Override
    public int getDecoderColor() {
        return decoderColor.getValue();
    }

    @Override
    public boolean isHardWareEncoder() {
        return hardWareEncoder.getValue();
    }

    @Override
    public boolean isAutoReconnect() {
        return autoReconnectAble;
    }

    @Override
    public boolean isAudioEncryptionEnable() {
        return audioEncryption.getValue();
    }

    @Override
    public boolean isVideoEncryptionEnable() {
        return videoEncryption.getValue();
    }

    @Override
    public Map<String, String> getCustomizedCameraParameter() {
        // Returns the same map reference the builder received, or null if none was set; the map is
        // neither copied nor checked.
        return customizedCameraParameter;
    }

    @Override
    public Integer getStatusReportInterval() {
        // Returned boxed as Integer to match the interface, even though the field always holds a
        // value from create(0) onward.
        return statusReportInterval.getValue();
    }

    public boolean isSRTPEnable() {
        return enableSRTP.getValue();
    }

    /**
     * 刷新服务器配置
     */
    public void updateServerConfig() {
        // Only these twelve fields take server values; audioSource, autoReconnectAble, both
        // encryption flags, statusReportInterval and enableSRTP keep their default or builder
        // values. Each RCServerConfig getter reads stored storage with its own fallback, so
        // running this before any config has been saved pushes those fallbacks as server values.
        microphoneEnable.setServerValue(RCServerConfig.isUseAudioRecoder());
        audioBitrate.setServerValue(RCServerConfig.getAudioBitRate());
        audioSampleRate.setServerValue(RCServerConfig.getAudioSampleRate());
        stereo.setServerValue(RCServerConfig.isStereo());
        encoderHighProfile.setServerValue(RCServerConfig.isHighProfile());
        hardWareEncoder.setServerValue(RCServerConfig.isHardWareEncode());
        encoderColor.setServerValue(RCServerConfig.getEncodeColor());
        encoderFrameRate.setServerValue(RCServerConfig.getHardWareEncoderFrameRate());
        encoderTexture.setServerValue(RCServerConfig.isTextureEnable());
        encoderBitMode.setServerValue(RCServerConfig.getEnCodeBitRateMode());
        hardWareDecoder.setServerValue(RCServerConfig.isHardWareDecode());
        decoderColor.setServerValue(RCServerConfig.getDecodeColor());
    }

    /**
     * Builds the log text from getValue() of each field, so it shows resolved values rather than
     * the local or server parts. encoderBitMode is printed through the enum's own getValue()
     * instead of its name. customizedCameraParameter and enableSRTP do not appear in the string.
     */
    public Object formatLogString() {
        return "{" +
                "autoReconnectAble=" + autoReconnectAble +
                ", microphoneEnable=" + microphoneEnable.getValue() +
                ", audioBitrate=" + audioBitrate.getValue() +
                ", audioSampleRate=" + audioSampleRate.getValue() +
                ", audioSource=" + audioSource.getValue() +
                ", stereo=" + stereo.getValue() +
                ", encoderHighProfile=" + encoderHighProfile.getValue() +
                ", encoderColor=" + encoderColor.getValue() +
                ", hardWareEncoder=" + hardWareEncoder.getValue() +
                ", hardWareDecoder=" + hardWareDecoder.getValue() +
                ", encoderFrameRate=" + encoderFrameRate.getValue() +
                ", encoderTexture=" + encoderTexture.getValue() +
                ", encoderBitMode=" + encoderBitMode.getValue().getValue() +
                ", decoderColor=" + decoderColor.getValue() +
                ", audioEncryption=" + audioEncryption.getValue() +
                ", videoEncryption=" + videoEncryption.getValue() +
                ", statusReportInterval=" + statusReportInterval.getValue() +
                '}';
    }

    /**
     * Every setter writes into the one rcConfig instance and returns this, so calls can be chained
     * in any order and the last call for a setting wins.
     */
    public static class BuilderImpl extends Builder {

        /**
         * Created when the builder is created; build() does not copy it, so calling setters after
         * build() still changes the config already handed out, and two build() calls return the
         * same object.
         */
        private RCRTCConfigImpl rcConfig = new RCRTCConfigImpl();

        @Override
        public RCRTCConfig build() {
            return rcConfig;
        }

        @Override
        public Builder enableMicrophone(boolean enabled) {
            rcConfig.microphoneEnable.setLocalValue(enabled);
            return this;
        }

        @Override
        public Builder setAudioBitrate(int audioBitrate) {
            rcConfig.audioBitrate.setLocalValue(audioBitrate);
            return this;
        }

        @Override
        public Builder setAudioSampleRate(int audioSampleRate) {
            rcConfig.audioSampleRate.setLocalValue(audioSampleRate);
            return this;
        }

        @Override
        public Builder enableStereo(boolean enabled) {
            rcConfig.stereo.setLocalValue(enabled);
            return this;
        }

        @Override
        public Builder setAudioSource(int audioSource) {
            rcConfig.audioSource.setLocalValue(audioSource);
            return this;
        }

        @Override
        public Builder enableHardwareEncoderHighProfile(boolean enabled) {
            rcConfig.encoderHighProfile.setLocalValue(enabled);
            return this;
        }

        @Override
        public Builder enableHardwareDecoder(boolean enabled) {
            rcConfig.hardWareDecoder.setLocalValue(enabled);
            return this;
        }

        @Override
        public Builder setHardwareEncoderColor(int hardWareEncoderColor) {
            rcConfig.encoderColor.setLocalValue(hardWareEncoderColor);
            return this;
        }

        @Override
        public Builder setHardwareEncoderFrameRate(int hardWareEncoderFrameRate) {
            rcConfig.encoderFrameRate.setLocalValue(hardWareEncoderFrameRate);
            return this;
        }

        @Override
        public Builder enableEncoderTexture(boolean enabled) {
            rcConfig.encoderTexture.setLocalValue(enabled);
            return this;
        }

        @Override
        public Builder setHardwareEncoderBitrateMode(RCRTCParamsType.VideoBitrateMode hardwareEncoderBitrateMode) {
            rcConfig.encoderBitMode.setLocalValue(hardwareEncoderBitrateMode);
            return this;
        }

        @Override
        public Builder enableHardwareEncoder(boolean enabled) {
            rcConfig.hardWareEncoder.setLocalValue(enabled);
            return this;
        }

        @Override
        public Builder setHardwareDecoderColor(int hardwareDecoderColor) {
            rcConfig.decoderColor.setLocalValue(hardwareDecoderColor);
            return this;
        }

        @Override
        public Builder setCustomizedCameraParameter(Map<String, String> parameter) {
            // Assigned directly, bypassing RCConfigField, so a later call replaces the map and
            // passing null clears it.
            rcConfig.customizedCameraParameter = parameter;
            return this;
        }

        @Override
        public Builder setStatusReportInterval(int interval) {
            // Values of 100 and above are stored as local values; anything lower, e.g. 99 or 0,
            // only logs an error and leaves the previous value, so the default 0 stays if no valid
            // interval is ever given.
            if(interval >= 100) {
                rcConfig.statusReportInterval.setLocalValue(interval);
            } else {
                FinLog.e(RCRTCConfigImpl.TAG,"status report interval must be greater than 100. ");
            }
            return this;
        }

        @Override
        public Builder enableAutoReconnect(boolean enable) {
            // Also a direct field write with no local/server layering, matching how
            // isAutoReconnect() reads it.
            rcConfig.autoReconnectAble = enable;
            return this;
        }

        @Override
        public Builder enableAudioEncryption(boolean enabled) {
            rcConfig.audioEncryption.setLocalValue(enabled);
            return this;
        }

        @Override
        public Builder enableVideoEncryption(boolean enabled) {
            rcConfig.videoEncryption.setLocalValue(enabled);
            return this;
        }

        @Override
        public Builder enableSRTP(boolean enabled) {
            rcConfig.enableSRTP.setLocalValue(enabled);
            return this;
        }
    }
}
