/*
 * Holds process-wide audio and video settings in static fields. The static initializer seeds them
 * with defaults, and static getters and setters read and overwrite them directly, with no locking
 * or validation. Three methods derive platform audio values from the single play mode:
 * getAudioMode returns a number, getAudioTrackContentType an AudioAttributes content type, and
 * getAudioTrackUsage an AudioAttributes usage. Changing the mode through setPlayMode therefore
 * shifts all three at once. Every caller shares the same values, and the last setter call wins.
 */
package cn.rongcloud.rtc.core.rongRTC;

import android.media.AudioAttributes;
import android.media.MediaRecorder;
import android.os.Build;

import cn.rongcloud.rtc.base.RCRTCParamsType;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class DevicesUtils {

    /**
     * Starts as SPEEK. getAudioMode and getAudioTrackContentType switch on it, and a switch on a
     * null enum throws NullPointerException, so after setPlayMode(null) both methods throw.
     */
    private static DevicesUtils.AudioPlayMode mode;
    private static boolean s_highProfile;
    /**
     * Neither colour field is set in the static block, so both read 0 until setEnCodeColor or
     * setDeCodeColor runs.
     */
    private static int s_enCodeColor;
    private static int s_deCodeColor;
    private static RCRTCParamsType.VideoBitrateMode s_enCodeBitrateMode;
    private static boolean s_isTexture;
    private static boolean s_useAudioRecoder;
    private static int s_audioSource;
    private static int s_audioSampleRate;
    private static boolean s_isAudioStereo;
    private static int s_audioBitRate;
    /**
     * Held by reference: the setter stores the caller's map without copying and the getter returns
     * that same map, so a change made through any reference is seen by every reader.
     */
    private static Map<String, String> s_mUserCustomizedCameraParameter;

    public static void setPlayMode(DevicesUtils.AudioPlayMode playMode) {
        mode = playMode;
    }

    public static AudioPlayMode getAudioPlayMode() {
        return mode;
    }

    /**
     * MUSIC maps to 3 and SPEEK to 0; the starting 0 never survives for a non-null mode, because
     * the switch covers both enum values.
     */
    public static int getAudioMode() {
        int audioMode = 0;
        switch (mode) {
            case MUSIC:
                audioMode = 3;
                break;
            case SPEEK:
                audioMode = 0;
        }

        return audioMode;
    }

    /**
     * Both modes give CONTENT_TYPE_MUSIC. CONTENT_TYPE_SPEECH is only the starting value before
     * the switch.
     */
    public static int getAudioTrackContentType() {
        int contentType = AudioAttributes.CONTENT_TYPE_SPEECH;
        switch (mode) {
            case MUSIC:
                contentType = AudioAttributes.CONTENT_TYPE_MUSIC;
                break;
            case SPEEK:
                contentType = AudioAttributes.CONTENT_TYPE_MUSIC;
        }

        return contentType;
    }

    /**
     * Below API 21 this returns 0 whatever the mode is. From 21 on, MUSIC gives USAGE_MEDIA and any
     * other value gives USAGE_VOICE_COMMUNICATION, including null, since this method does not switch.
     */
    public static int getAudioTrackUsage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mode == AudioPlayMode.MUSIC) {
                return AudioAttributes.USAGE_MEDIA;
            }
            return AudioAttributes.USAGE_VOICE_COMMUNICATION;
        }

        return 0;
    }

    public static int getAudioSampleRate() {
        return s_audioSampleRate;
    }

    public static void setAudioSampleRate(int audioSampleRate) {
        DevicesUtils.s_audioSampleRate = audioSampleRate;
    }

    public static boolean getAudioStereo() {
        return s_isAudioStereo;
    }

    public static void setAudioStereo(boolean isStereo) {
        DevicesUtils.s_isAudioStereo = isStereo;
    }

    public static int getAudioBitRate() {
        return s_audioBitRate;
    }

    public static void setAudioBitRate(int bitRate) {
        DevicesUtils.s_audioBitRate = bitRate;
    }

    public static boolean isHighProfile() {
        return s_highProfile;
    }

    public static void setHighProfile(boolean highProfile) {
        DevicesUtils.s_highProfile = highProfile;
    }

    /**
     * Returns the value stored by setEnCodeColor.
     */
    public static int getHardWareEecodeColor() {
        return s_enCodeColor;
    }

    public static void setEnCodeColor(int color) {
        DevicesUtils.s_enCodeColor = color;
    }

    public static int getDeCodeColor() {
        return s_deCodeColor;
    }

    public static void setDeCodeColor(int color) {
        DevicesUtils.s_deCodeColor = color;
    }

    public static boolean isTexture() {
        return s_isTexture;
    }

    public static void setTexture(boolean texture) {
        DevicesUtils.s_isTexture = texture;
    }

    public static boolean isUseAudioRecoder() {
        return s_useAudioRecoder;
    }

    public static void setUseAudioRecoder(boolean useAudioRecoder) {
        DevicesUtils.s_useAudioRecoder = useAudioRecoder;
    }

    public static int getAudioSource() {
        return s_audioSource;
    }

    public static void setAudioSource(int source) {
        DevicesUtils.s_audioSource = source;
    }

    public static Map<String, String> getCustomizedCameraParameter() {
        return s_mUserCustomizedCameraParameter;
    }

    public static void setCustomizedCameraParameter(Map<String, String> params) {
        DevicesUtils.s_mUserCustomizedCameraParameter = params;
    }

    public static RCRTCParamsType.VideoBitrateMode getEnCodeBitRateMode() {
        return s_enCodeBitrateMode;
    }

    public static void setEnCodeBitRateMode(RCRTCParamsType.VideoBitrateMode videoBitrateMode) {
        DevicesUtils.s_enCodeBitrateMode = videoBitrateMode;
    }

    static {
        // Runs once at class initialization, before any method above can be reached, so every
        // getter sees these defaults until its setter is called. The fresh empty HashMap means
        // getCustomizedCameraParameter returns non-null unless the setter is given null.
        mode = DevicesUtils.AudioPlayMode.SPEEK;
        s_highProfile = false;
        s_enCodeBitrateMode = RCRTCParamsType.VideoBitrateMode.CBR;
        s_isTexture = true;
        s_useAudioRecoder = true;
        s_audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        s_audioSampleRate = 48000;
        s_isAudioStereo = false;
        s_audioBitRate = 30;
        s_mUserCustomizedCameraParameter = new HashMap<>();
    }

    /**
     * MUSIC and SPEEK are the only modes, so each switch on the mode covers every non-null value.
     */
    public enum AudioPlayMode {
        MUSIC,
        SPEEK;
    }
}
