/*
 * Reads and writes RTC settings handed down by the server, kept in the RongRTCSessionManager
 * singleton's key/value storage. saveConfig() parses a server JSON string and copies each present,
 * non-null key into that storage under the same key name. Enum settings arrive as integers and are
 * stored as enum constant names. The static getters read those entries back with hard-coded
 * fallbacks, and RCRTCConfigImpl.updateServerConfig() reads a subset of them. saveConfig() must
 * have stored values before the getters return anything other than their fallbacks.
 */
package cn.rongcloud.rtc.center.config;

import android.media.MediaRecorder;
import android.util.Log;

import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.utils.RongRTCSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RCServerConfig {

    private static final String TAG = "RCServerConfig";

    /**
     * 码率范围
     */
    static final String KEY_CENTER_CONFIG_MINRATE = "minRate";
    static final String KEY_CENTER_CONFIG_MAXRATE = "maxRate";

    /**
     * 视频的参数
     */
    static final String KEY_CENTER_CONFIG_VIDEO_WIDTH = "videoWidth";
    static final String KEY_CENTER_CONFIG_VIDEO_HEIGHT = "videoHeight";
    static final String KEY_CENTER_CONFIG_VIDEO_FPS = "videoFps";

    /**
     * Each key constant serves both as the JSON field name saveConfig() reads and as the storage
     * key the matching getter reads, so renaming one changes both sides at once.
     */
    static final String KEY_CENTER_CONFIG_SAMPLE_RATE = "audioSampleRate";
    static final String KEY_CENTER_CONFIG_ECHOCANCEL = "echoCancel";
    static final String KEY_CENTER_CONFIG_HIGH_PASS = "highPass";
    static final String KEY_CENTER_CONFIG_ENCODER_COLOR = "encodeColor";
    static final String KEY_CENTER_CONFIG_NOISE_SUPPRESSION = "noiseSuppression";
    static final String KEY_CENTER_CONFIG_NOISE_SUPPRESSION_LEVEL = "noiseSuppressionLevel";
    static final String KEY_CENTER_CONFIG_PRE_AMPLIFIER = "preAmplifier";
    static final String KEY_CENTER_CONFIG_PRE_AMPLIFIER_LEVEL = "preAmplifierLevel";
    static final String KEY_CENTER_CONFIG_AGC_CONTROL = "agcControl";
    static final String KEY_CENTER_CONFIG_AGC_COMPRESSION = "agcCompression";
    static final String KEY_CENTER_CONFIG_AGC_TDBOV = "agcTargetDBOV";
    static final String KEY_CENTER_CONFIG_ECHO_CANCEL_FILTER_ENABLE = "echoCancelFilterEnable";
    static final String KEY_CENTER_CONFIG_STEREO_ENABLE = "stereoEnable";
    static final String KEY_CENTER_CONFIG_AUDIO_BIT_RATE = "audioBitRate";
    static final String KEY_CENTER_CONFIG_HIGHT_PROFILE = "highProfile";
    static final String KEY_CENTER_CONFIG_HW_ENCODE = "hwEncode";
    static final String KEY_CENTER_CONFIG_HW_DECODE = "hwDecode";
    static final String KEY_CENTER_CONFIG_ENCODE_BITRATE_MODE = "encodeBitRateMode";
    static final String KEY_CENTER_CONFIG_DECODE_COLOR = "decodeColor";
    static final String KEY_CENTER_CONFIG_USE_AUDIO_RECORDER = "useAudioRecorder";
    static final String KEY_CENTER_CONFIG_AUDIO_SOURCE = "audioSource";
    static final String KEY_CENTER_CONFIG_TEXTURE_ENABLE = "textureEnable";
    static final String KEY_CENTER_CONFIG_HW_ENCODER_FRAME_RATE = "hwEncoderFrameRate";
    static final String KEY_CENTER_CONFIG_HW_ENCODER_KEY_FRAME_INTERVAL = "hwEncoderKeyFrameInterval";

    public static int getAudioSampleRate() {
        // The second argument is the value used when nothing is stored; the getters below follow
        // the same pattern, each with its own fallback.
        return RongRTCSessionManager.getInstance().getInt(KEY_CENTER_CONFIG_SAMPLE_RATE, 48000);
    }

    public static boolean isAGCControl() {
        return RongRTCSessionManager.getInstance().getBool(KEY_CENTER_CONFIG_AGC_CONTROL, true);
    }

    public static int getAGCTargetdbov() {
        // The fallback here is negative, unlike the other integer settings; saveConfig() stores
        // any integer the server sends for this key without a range check.
        return RongRTCSessionManager.getInstance().getInt(KEY_CENTER_CONFIG_AGC_TDBOV, -3);
    }

    public static boolean isHighPass() {
        return RongRTCSessionManager.getInstance().getBool(KEY_CENTER_CONFIG_HIGH_PASS, true);
    }

    public static int getAGCCompression() {
        return RongRTCSessionManager.getInstance().getInt(KEY_CENTER_CONFIG_AGC_COMPRESSION, 9);
    }

    public static boolean isPreAmplifier() {
        return RongRTCSessionManager.getInstance().getBool(KEY_CENTER_CONFIG_PRE_AMPLIFIER, true);
    }

    public static float getPreAmplifierLevel() {
        // saveConfig() reads this key with getDouble and narrows it to float before storing, so it
        // is read back through getFloat with a float fallback.
        return RongRTCSessionManager.getInstance().getFloat(KEY_CENTER_CONFIG_PRE_AMPLIFIER_LEVEL, 1.f);
    }

    public static RCRTCParamsType.NSMode getNoiseSuppression() {
        // Storage holds the constant's name, written by saveConfig() from name(), so
        // Enum.valueOf(String) maps it back; the fallback is also given as name() so the same
        // lookup works when nothing is stored.
        return RCRTCParamsType.NSMode.valueOf(RongRTCSessionManager.getInstance().getString(
                KEY_CENTER_CONFIG_NOISE_SUPPRESSION, RCRTCParamsType.NSMode.NS_MODE0.name()));
    }

    public static RCRTCParamsType.NSLevel getNoiseSuppressionLevel() {
        return RCRTCParamsType.NSLevel.valueOf(RongRTCSessionManager.getInstance().getString(
                KEY_CENTER_CONFIG_NOISE_SUPPRESSION_LEVEL, RCRTCParamsType.NSLevel.NS_MODERATE.name()));
    }

    public static RCRTCParamsType.AECMode getEchoCancel() {
        return RCRTCParamsType.AECMode.valueOf(RongRTCSessionManager.getInstance().getString(
                KEY_CENTER_CONFIG_ECHOCANCEL, RCRTCParamsType.AECMode.AEC_MODE2.name()));
    }

    public static boolean isEchoCancelFilterEnable() {
        return RongRTCSessionManager.getInstance().getBool(KEY_CENTER_CONFIG_ECHO_CANCEL_FILTER_ENABLE, false);
    }

    public static boolean isStereo() {
        return RongRTCSessionManager.getInstance().getBool(KEY_CENTER_CONFIG_STEREO_ENABLE, false);
    }

    public static int getAudioBitRate() {
        return RongRTCSessionManager.getInstance().getInt(KEY_CENTER_CONFIG_AUDIO_BIT_RATE, 32);
    }

    public static boolean isHighProfile() {
        return RongRTCSessionManager.getInstance().getBool(KEY_CENTER_CONFIG_HIGHT_PROFILE, false);
    }

    public static boolean isHardWareEncode() {
        return RongRTCSessionManager.getInstance().getBool(KEY_CENTER_CONFIG_HW_ENCODE, true);
    }

    public static boolean isHardWareDecode() {
        return RongRTCSessionManager.getInstance().getBool(KEY_CENTER_CONFIG_HW_DECODE, true);
    }

    public static int getEncodeColor() {
        return RongRTCSessionManager.getInstance().getInt(KEY_CENTER_CONFIG_ENCODER_COLOR, 0);
    }

    public static int getDecodeColor() {
        return RongRTCSessionManager.getInstance().getInt(KEY_CENTER_CONFIG_DECODE_COLOR, 0);
    }

    public static RCRTCParamsType.VideoBitrateMode getEnCodeBitRateMode() {
        // The storage side uses the String valueOf, while saveConfig() converts the server's
        // integer through a separate valueOf(int) on the same enum before storing the name.
        return RCRTCParamsType.VideoBitrateMode.valueOf(RongRTCSessionManager.getInstance().getString(
                KEY_CENTER_CONFIG_ENCODE_BITRATE_MODE, RCRTCParamsType.VideoBitrateMode.CBR.name()));
    }

    public static boolean isUseAudioRecoder() {
        return RongRTCSessionManager.getInstance().getBool(KEY_CENTER_CONFIG_USE_AUDIO_RECORDER, true);
    }

    public static int getAudioSource() {
        return RongRTCSessionManager.getInstance().getInt(KEY_CENTER_CONFIG_AUDIO_SOURCE, MediaRecorder.AudioSource.VOICE_COMMUNICATION);
    }

    public static boolean isTextureEnable() {
        return RongRTCSessionManager.getInstance().getBool(KEY_CENTER_CONFIG_TEXTURE_ENABLE, true);
    }

    public static int getHardWareEncoderFrameRate() {
        return RongRTCSessionManager.getInstance().getInt(KEY_CENTER_CONFIG_HW_ENCODER_FRAME_RATE, 30);
    }

    public static int getHardWareEncoderKeyFrameInterval() {
        // saveConfig() stores this key, but RCRTCConfigImpl.updateServerConfig() does not read it,
        // so it reaches callers only through this getter.
        return RongRTCSessionManager.getInstance().getInt(KEY_CENTER_CONFIG_HW_ENCODER_KEY_FRAME_INTERVAL, 100);
    }


    /**
     * Writes into the given sm rather than the singleton the getters read. Each key is checked
     * with isNull, which in org.json is true both when the key is absent and when its value is
     * JSON null, so only keys the server actually sends overwrite stored values; older stored
     * values for missing keys are kept.
     */
    public static void saveConfig(RongRTCSessionManager sm, String config) {
        try {
            // A string that is not a JSON object throws JSONException here, before any put, so
            // nothing is stored.
            JSONObject jsonObject = new JSONObject(config);
            // The blocks run in a fixed order and any JSONException, such as getInt on a
            // non-numeric value, jumps straight to the catch. For example, with
            // {"minRate":100,"audioSampleRate":"abc","hwEncode":false}, minRate is stored, the
            // sample rate read throws, and hwEncode is never reached.
            if (!jsonObject.isNull(KEY_CENTER_CONFIG_MINRATE)) {
                int minRate = jsonObject.getInt(KEY_CENTER_CONFIG_MINRATE);
                sm.putInt(KEY_CENTER_CONFIG_MINRATE, minRate);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_MAXRATE)) {
                int maxRate = jsonObject.getInt(KEY_CENTER_CONFIG_MAXRATE);
                sm.putInt(KEY_CENTER_CONFIG_MAXRATE, maxRate);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_VIDEO_WIDTH)) {
                int width = jsonObject.getInt(KEY_CENTER_CONFIG_VIDEO_WIDTH);
                sm.putInt(KEY_CENTER_CONFIG_VIDEO_WIDTH, width);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_VIDEO_HEIGHT)) {
                int height = jsonObject.getInt(KEY_CENTER_CONFIG_VIDEO_HEIGHT);
                sm.putInt(KEY_CENTER_CONFIG_VIDEO_HEIGHT, height);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_VIDEO_FPS)) {
                int fps = jsonObject.getInt(KEY_CENTER_CONFIG_VIDEO_FPS);
                sm.putInt(KEY_CENTER_CONFIG_VIDEO_FPS, fps);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_SAMPLE_RATE)) {
                int audioSampleRate = jsonObject.getInt(KEY_CENTER_CONFIG_SAMPLE_RATE);
                sm.putInt(KEY_CENTER_CONFIG_SAMPLE_RATE, audioSampleRate);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_AUDIO_BIT_RATE)) {
                int audioBitrate = jsonObject.getInt(KEY_CENTER_CONFIG_AUDIO_BIT_RATE);
                sm.putInt(KEY_CENTER_CONFIG_AUDIO_BIT_RATE, audioBitrate);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_AGC_CONTROL)) {
                boolean agcControl = jsonObject.getBoolean(KEY_CENTER_CONFIG_AGC_CONTROL);
                sm.putBool(KEY_CENTER_CONFIG_AGC_CONTROL, agcControl);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_AGC_TDBOV)) {
                int agcTargetDBOV = jsonObject.getInt(KEY_CENTER_CONFIG_AGC_TDBOV);
                sm.putInt(KEY_CENTER_CONFIG_AGC_TDBOV, agcTargetDBOV);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_AGC_COMPRESSION)) {
                int agcCompress = jsonObject.getInt(KEY_CENTER_CONFIG_AGC_COMPRESSION);
                sm.putInt(KEY_CENTER_CONFIG_AGC_COMPRESSION, agcCompress);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_PRE_AMPLIFIER)) {
                boolean preAmplifier = jsonObject.getBoolean(KEY_CENTER_CONFIG_PRE_AMPLIFIER);
                sm.putBool(KEY_CENTER_CONFIG_PRE_AMPLIFIER, preAmplifier);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_PRE_AMPLIFIER_LEVEL)) {
                // Narrowed from double to float so it matches the putFloat/getFloat pair used by
                // getPreAmplifierLevel().
                float amplifierLevel = (float)jsonObject.getDouble(KEY_CENTER_CONFIG_PRE_AMPLIFIER_LEVEL);
                sm.putFloat(KEY_CENTER_CONFIG_PRE_AMPLIFIER_LEVEL, amplifierLevel);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_ECHOCANCEL)) {
                // The server sends an integer code, and parseValue maps it to an AECMode constant
                // whose name() is what gets stored; the noise-suppression mode and level keys
                // below follow the same integer-to-name path.
                RCRTCParamsType.AECMode rtcaecMode = RCRTCParamsType.AECMode.parseValue(jsonObject.getInt(KEY_CENTER_CONFIG_ECHOCANCEL));
                sm.putString(KEY_CENTER_CONFIG_ECHOCANCEL, rtcaecMode.name());
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_HIGH_PASS)) {
                boolean highPass = jsonObject.getBoolean(KEY_CENTER_CONFIG_HIGH_PASS);
                sm.putBool(KEY_CENTER_CONFIG_HIGH_PASS, highPass);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_ECHO_CANCEL_FILTER_ENABLE)) {
                boolean echoFilter = jsonObject.getBoolean(KEY_CENTER_CONFIG_ECHO_CANCEL_FILTER_ENABLE);
                sm.putBool(KEY_CENTER_CONFIG_ECHO_CANCEL_FILTER_ENABLE, echoFilter);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_NOISE_SUPPRESSION)) {
                sm.putString(KEY_CENTER_CONFIG_NOISE_SUPPRESSION,
                        RCRTCParamsType.NSMode.parseValue(jsonObject.getInt(KEY_CENTER_CONFIG_NOISE_SUPPRESSION)).name());
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_NOISE_SUPPRESSION_LEVEL)) {
                sm.putString(KEY_CENTER_CONFIG_NOISE_SUPPRESSION_LEVEL,
                        RCRTCParamsType.NSLevel.parseValue(jsonObject.getInt(KEY_CENTER_CONFIG_NOISE_SUPPRESSION_LEVEL)).name());
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_STEREO_ENABLE)) {
                boolean isStereo = jsonObject.getBoolean(KEY_CENTER_CONFIG_STEREO_ENABLE);
                sm.putBool(KEY_CENTER_CONFIG_STEREO_ENABLE, isStereo);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_TEXTURE_ENABLE)) {
                boolean textureEnable = jsonObject.getBoolean(KEY_CENTER_CONFIG_TEXTURE_ENABLE);
                sm.putBool(KEY_CENTER_CONFIG_TEXTURE_ENABLE, textureEnable);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_HIGHT_PROFILE)) {
                boolean highProfile = jsonObject.getBoolean(KEY_CENTER_CONFIG_HIGHT_PROFILE);
                sm.putBool(KEY_CENTER_CONFIG_HIGHT_PROFILE, highProfile);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_HW_ENCODE)) {
                boolean hwEncoder = jsonObject.getBoolean(KEY_CENTER_CONFIG_HW_ENCODE);
                sm.putBool(KEY_CENTER_CONFIG_HW_ENCODE, hwEncoder);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_HW_DECODE)) {
                boolean hwDecoder = jsonObject.getBoolean(KEY_CENTER_CONFIG_HW_DECODE);
                sm.putBool(KEY_CENTER_CONFIG_HW_DECODE, hwDecoder);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_ENCODER_COLOR)) {
                int encoderColor = jsonObject.getInt(KEY_CENTER_CONFIG_ENCODER_COLOR);
                sm.putInt(KEY_CENTER_CONFIG_ENCODER_COLOR, encoderColor);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_DECODE_COLOR)) {
                int decoderColor = jsonObject.getInt(KEY_CENTER_CONFIG_DECODE_COLOR);
                sm.putInt(KEY_CENTER_CONFIG_DECODE_COLOR, decoderColor);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_HW_ENCODER_FRAME_RATE)) {
                int hwEncoderFrameRate = jsonObject.getInt(KEY_CENTER_CONFIG_HW_ENCODER_FRAME_RATE);
                sm.putInt(KEY_CENTER_CONFIG_HW_ENCODER_FRAME_RATE, hwEncoderFrameRate);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_HW_ENCODER_KEY_FRAME_INTERVAL)) {
                int keyFrameInterval = jsonObject.getInt(KEY_CENTER_CONFIG_HW_ENCODER_KEY_FRAME_INTERVAL);
                sm.putInt(KEY_CENTER_CONFIG_HW_ENCODER_KEY_FRAME_INTERVAL, keyFrameInterval);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_ENCODE_BITRATE_MODE)) {
                // Uses the enum's valueOf(int) overload instead of parseValue, and still stores
                // name() so getEnCodeBitRateMode() can read it back with valueOf(String).
                sm.putString(KEY_CENTER_CONFIG_ENCODE_BITRATE_MODE,
                        RCRTCParamsType.VideoBitrateMode.valueOf(jsonObject.getInt(KEY_CENTER_CONFIG_ENCODE_BITRATE_MODE)).name());
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_USE_AUDIO_RECORDER)) {
                boolean isAudioRecoder = jsonObject.getBoolean(KEY_CENTER_CONFIG_USE_AUDIO_RECORDER);
                sm.putBool(KEY_CENTER_CONFIG_USE_AUDIO_RECORDER, isAudioRecoder);
            }

            if (!jsonObject.isNull(KEY_CENTER_CONFIG_AUDIO_SOURCE)) {
                int audioSource = jsonObject.getInt(KEY_CENTER_CONFIG_AUDIO_SOURCE);
                sm.putInt(KEY_CENTER_CONFIG_AUDIO_SOURCE, audioSource);
            }
        } catch (JSONException e) {
            // The exception is printed and logged but not rethrown, so callers are not told that
            // parsing failed and any keys stored before the failure remain in storage.
            e.printStackTrace();
            Log.e(TAG, "valueFromJson: " + e.toString());
        }
    }
}
