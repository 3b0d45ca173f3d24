/*
 * Keeps a stream's audio processing settings (bit rate, gain control, high-pass filter, noise
 * suppression, echo cancellation, pre-amplifier and audio scenario), each held in an RCConfigField
 * that starts from a default. RCBuilderImpl writes local values into the fields, and
 * updateServerConfig writes server values. The getters and formatLogString read every field
 * through getValue, so what they report depends on how RCConfigField resolves its default, local
 * and server values. The builder changes one config object in place and returns that same object
 * from every build method.
 */
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.center.config.RCConfigField;
import cn.rongcloud.rtc.center.config.RCServerConfig;

public class RCAudioStreamConfigImpl implements RCRTCAudioStreamConfig {

    /**
     * There are thirteen settings, and their starting values are exactly the ones initDefaultMode
     * later writes as local values.
     */
    private RCConfigField<Integer> audioBitrate = RCConfigField.create(32);
    private RCConfigField<Integer> agcCompression = RCConfigField.create(9);
    private RCConfigField<Float> AGCTargetdbov = RCConfigField.create(-3.0f);
    private RCConfigField<Boolean> isAGCLimiter = RCConfigField.create(true);
    private RCConfigField<Boolean> isHighPassFilters = RCConfigField.create(true);
    private RCConfigField<RCRTCParamsType.NSMode> noiseSuppression = RCConfigField.create(RCRTCParamsType.NSMode.NS_MODE0);
    private RCConfigField<RCRTCParamsType.NSLevel> noiseSuppressionLevel = RCConfigField.create(RCRTCParamsType.NSLevel.NS_MODERATE);
    private RCConfigField<RCRTCParamsType.AECMode> echoCancel = RCConfigField.create(RCRTCParamsType.AECMode.AEC_MODE2);
    private RCConfigField<Boolean> isEchoFilter = RCConfigField.create(false);
    private RCConfigField<Boolean> isPreAmplifier= RCConfigField.create(false);
    private RCConfigField<Float> preAmplifierLevel= RCConfigField.create(1.0f);
    private RCConfigField<Boolean> isAGCControl = RCConfigField.create(true);
    private RCConfigField<RCRTCParamsType.AudioScenario> audioEFCTMode = RCConfigField.create(RCRTCParamsType.AudioScenario.DEFAULT);

    public boolean isAGCLimiter() {
        return isAGCLimiter.getValue();
    }

    public float getAGCTargetdbov() {
        return AGCTargetdbov.getValue();
    }

    public boolean isHighPassFilters() {
        return isHighPassFilters.getValue();
    }

    public float getPreAmplifierLevel() {
        return preAmplifierLevel.getValue();
    }

    public RCRTCParamsType.AudioScenario getAudioEFCTMode() {
        return audioEFCTMode.getValue();
    }

    public int getAudioBitrate() {
        return audioBitrate.getValue();
    }

    public boolean isPreAmplifier() {
        return isPreAmplifier.getValue();
    }

    public boolean isAGCControl() {
        return isAGCControl.getValue();
    }

    public boolean isEchoFilter() {
        return isEchoFilter.getValue();
    }

    public RCRTCParamsType.AECMode getEchoCancel() {
        return echoCancel.getValue();
    }

    public RCRTCParamsType.NSLevel getNoiseSuppressionLevel() {
        return noiseSuppressionLevel.getValue();
    }

    public RCRTCParamsType.NSMode getNoiseSuppression() {
        return noiseSuppression.getValue();
    }

    /**
     * Unlike the other getters, this one returns a boxed Integer taken directly from the field
     * rather than a primitive.
     */
    public Integer getAgcCompression() {
        return agcCompression.getValue();
    }

    /**
     * For the four enum settings, the log shows each enum's own getValue() result rather than its
     * constant name.
     */
    public String formatLogString() {
        return "{" +
                "isAGCLimiter=" + isAGCLimiter.getValue() +
                ", AGCTargetdbov=" + AGCTargetdbov.getValue() +
                ", isHighPassFilters=" + isHighPassFilters.getValue() +
                ", preAmplifierLevel=" + preAmplifierLevel.getValue() +
                ", isPreAmplifier=" + isPreAmplifier.getValue() +
                ", isAGCControl=" + isAGCControl.getValue() +
                ", isEchoFilter=" + isEchoFilter.getValue() +
                ", echoCancel=" + echoCancel.getValue().getValue() +
                ", noiseSuppressionLevel=" + noiseSuppressionLevel.getValue().getValue() +
                ", noiseSuppression=" + noiseSuppression.getValue().getValue() +
                ", agcCompression=" + agcCompression.getValue() +
                ", audioEFCTMode=" + audioEFCTMode.getValue().getValue() +
                ", audioBitrate=" + audioBitrate.getValue() +
                '}';
    }

    /**
     * Copies eleven of the thirteen settings from RCServerConfig as server values. isAGCLimiter
     * and audioEFCTMode are not read from the server, so they keep only their default or local
     * values. Local values written by the builder are left untouched here.
     */
    public void updateServerConfig() {
        audioBitrate.setServerValue(RCServerConfig.getAudioBitRate());
        agcCompression.setServerValue(RCServerConfig.getAGCCompression());
        // The server's target level is cast to float so that it fits the Float field.
        AGCTargetdbov.setServerValue((float) RCServerConfig.getAGCTargetdbov());
        isHighPassFilters.setServerValue(RCServerConfig.isHighPass());
        noiseSuppression.setServerValue(RCServerConfig.getNoiseSuppression());
        noiseSuppressionLevel.setServerValue(RCServerConfig.getNoiseSuppressionLevel());
        echoCancel.setServerValue(RCServerConfig.getEchoCancel());
        isEchoFilter.setServerValue(RCServerConfig.isEchoCancelFilterEnable());
        isPreAmplifier.setServerValue(RCServerConfig.isPreAmplifier());
        preAmplifierLevel.setServerValue(RCServerConfig.getPreAmplifierLevel());
        isAGCControl.setServerValue(RCServerConfig.isAGCControl());
    }

    /**
     * Owns a single config created together with the builder, and every setter writes a local
     * value into it at once. build, buildMusicMode and buildDefaultMode all return that same
     * instance, so calling setters on the builder after a build still changes the config already
     * handed out.
     */
    public static class RCBuilderImpl extends Builder {
        private RCAudioStreamConfigImpl config = new RCAudioStreamConfigImpl();

        @Override
        public RCRTCAudioStreamConfig buildMusicMode() {
            // The preset writes all thirteen local values, so anything set through the builder
            // before this call is overwritten; only setters called afterwards adjust the preset.
            initMusicMode();
            return config;
        }

        /**
         * Differs from the default preset in six settings: bit rate 256 instead of 32, NS_LOW
         * instead of NS_MODERATE, AEC_MODE0 instead of AEC_MODE2, pre-amplifier on, AGC control
         * off and the MUSIC scenario. The remaining settings match the default preset.
         */
        private void initMusicMode() {
            config.audioBitrate.setLocalValue(256);
            config.agcCompression.setLocalValue(9);
            config.AGCTargetdbov.setLocalValue(-3.0f);
            config.isHighPassFilters.setLocalValue(true);
            config.noiseSuppression.setLocalValue(RCRTCParamsType.NSMode.NS_MODE0);
            config.noiseSuppressionLevel.setLocalValue(RCRTCParamsType.NSLevel.NS_LOW);
            config.echoCancel.setLocalValue(RCRTCParamsType.AECMode.AEC_MODE0);
            config.isEchoFilter.setLocalValue(false);
            config.isPreAmplifier.setLocalValue(true);
            config.preAmplifierLevel.setLocalValue(1.0f);
            config.isAGCControl.setLocalValue(false);
            config.audioEFCTMode.setLocalValue(RCRTCParamsType.AudioScenario.MUSIC);
            config.isAGCLimiter.setLocalValue(true);
        }

        /**
         * Writes the same values the fields start with, but as local values rather than as
         * defaults.
         */
        private void initDefaultMode() {
            config.audioBitrate.setLocalValue(32);
            config.agcCompression.setLocalValue(9);
            config.AGCTargetdbov.setLocalValue(-3.0f);
            config.isHighPassFilters.setLocalValue(true);
            config.noiseSuppression.setLocalValue(RCRTCParamsType.NSMode.NS_MODE0);
            config.noiseSuppressionLevel.setLocalValue(RCRTCParamsType.NSLevel.NS_MODERATE);
            config.echoCancel.setLocalValue(RCRTCParamsType.AECMode.AEC_MODE2);
            config.isEchoFilter.setLocalValue(false);
            config.isPreAmplifier.setLocalValue(false);
            config.preAmplifierLevel.setLocalValue(1.0f);
            config.isAGCControl.setLocalValue(true);
            config.audioEFCTMode.setLocalValue(RCRTCParamsType.AudioScenario.DEFAULT);
            config.isAGCLimiter.setLocalValue(true);
        }

        @Override
        public RCRTCAudioStreamConfig buildDefaultMode() {
            initDefaultMode();
            return config;
        }

        @Override
        public RCRTCAudioStreamConfig build() {
            return config;
        }

        @Override
        public Builder enableAGCLimiter(boolean enableAGCLimiter) {
            config.isAGCLimiter.setLocalValue(enableAGCLimiter);
            return this;
        }

        @Override
        public Builder setAGCTargetdbov(int AGCTargetdbov) {
            // This whole-number overload stores -3 as -3.0f, while the float overload below keeps
            // fractions such as -2.5f unchanged.
            config.AGCTargetdbov.setLocalValue((float) AGCTargetdbov);
            return this;
        }

        @Override
        public Builder setPreAmplifierLevel(float preAmplifierLevel) {
            config.preAmplifierLevel.setLocalValue(preAmplifierLevel);
            return this;
        }

        @Override
        public Builder setAGCCompression(int agcCompression) {
            config.agcCompression.setLocalValue(agcCompression);
            return this;
        }

        @Override
        public Builder enableHighPassFilter(boolean enableHighPassFilter) {
            config.isHighPassFilters.setLocalValue(enableHighPassFilter);
            return this;
        }

        @Override
        public Builder enablePreAmplifier(boolean enablePreAmplifier) {
            config.isPreAmplifier.setLocalValue(enablePreAmplifier);
            return this;
        }

        public Builder setAGCLimiter(boolean AGCLimiter) {
            config.isAGCLimiter.setLocalValue(AGCLimiter);
            return this;
        }

        public Builder setAGCTargetdbov(float AGCTargetdbov) {
            config.AGCTargetdbov.setLocalValue(AGCTargetdbov);
            return this;
        }

        public Builder setHighPassFilters(boolean highPassFilters) {
            config.isHighPassFilters.setLocalValue(highPassFilters);
            return this;
        }

        public Builder setPreAmplifier(boolean preAmplifier) {
            config.isPreAmplifier.setLocalValue(preAmplifier);
            return this;
        }

        public Builder setAGCControl(boolean AGCControl) {
            config.isAGCControl.setLocalValue(AGCControl);
            return this;
        }

        public Builder setEchoFilter(boolean echoFilter) {
            config.isEchoFilter.setLocalValue(echoFilter);
            return this;
        }

        public Builder setAgcCompression(int agcCompression) {
            config.agcCompression.setLocalValue(agcCompression);
            return this;
        }

        /**
         * No server value is ever applied to the scenario, so this local value is the only way to
         * move it away from DEFAULT apart from the two presets.
         */
        public Builder setAudioEFCTMode(RCRTCParamsType.AudioScenario audioEFCTMode) {
            config.audioEFCTMode.setLocalValue(audioEFCTMode);
            return this;
        }

        public Builder setAudioBitrate(int audioBitrate) {
            // A later buildMusicMode or buildDefaultMode replaces this value with 256 or 32.
            config.audioBitrate.setLocalValue(audioBitrate);
            return this;
        }
        @Override
        public Builder enableAGCControl(boolean AGCControl) {
            config.isAGCControl.setLocalValue(AGCControl);
            return this;
        }

        @Override
        public Builder enableEchoFilter(boolean echoFilter) {
            config.isEchoFilter.setLocalValue(echoFilter);
            return this;
        }

        @Override
        public Builder setEchoCancel(RCRTCParamsType.AECMode echoCancel) {
            config.echoCancel.setLocalValue(echoCancel);
            return this;
        }

        @Override
        public Builder setNoiseSuppressionLevel(RCRTCParamsType.NSLevel noiseSuppressionLevel) {
            config.noiseSuppressionLevel.setLocalValue(noiseSuppressionLevel);
            return this;
        }

        @Override
        public Builder setNoiseSuppression(RCRTCParamsType.NSMode noiseSuppression) {
            config.noiseSuppression.setLocalValue(noiseSuppression);
            return this;
        }
    }
}
