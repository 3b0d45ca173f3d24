/*
 * Caches native-backed encryptors per sender id in separate audio and video maps, behind a single
 * shared instance. Each create method returns the cached entry for an id, or creates and stores
 * one. Every release path calls release on an encryptor before dropping it from its map. As an
 * RtpSender.DisposeObserver, it frees a sender's entries on dispose. The maps are plain HashMaps
 * with no locking.
 */
package cn.rongcloud.rtc.crypto;

import cn.rongcloud.rtc.core.RtpSender;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义帧加密工厂
 *
 */
public class CustomFrameEncryptorFactory implements RtpSender.DisposeObserver {

    private static final String TAG = CustomFrameEncryptorFactory.class.getSimpleName();

    /**
     * One sender id can hold an entry in each map, but at most one per map.
     */
    private Map<String, CustomAudioFrameEncryptor> audioSendMap = new HashMap<>();
    private Map<String, CustomVideoFrameEncryptor> videoSendMap = new HashMap<>();

    @Override
    public void onDispose(RtpSender sender) {
        // Frees both the audio and the video encryptor stored under the disposed sender's id.
        FinLog.i(TAG, "custom_crypto dispose frameEncryptor " + sender.id());
        release(sender);
    }

    /**
     * 构造单例
     *
     * @return CustomFrameEncryptorFactory
     */
    public static CustomFrameEncryptorFactory getInstance() {
        return SingleHolder.instance;
    }

    /**
     * 创建视频加密器
     *
     * @param mediaType 流类型
     * @param senderId  发送端 id
     * @return CustomVideoFrameEncryptor
     */
    public CustomVideoFrameEncryptor createCustomVideoFrameEncryptor(
            String mediaType, String senderId) {
        // Only the exact string "video" passes; other types return null, and a null mediaType
        // throws NullPointerException. A repeated senderId returns the cached encryptor.
        if (mediaType.equals("video")) {
            if (videoSendMap.get(senderId) == null) {
                CustomVideoFrameEncryptor encryptor = CustomVideoFrameEncryptor.create();
                videoSendMap.put(senderId, encryptor);
                return encryptor;
            } else {
                return videoSendMap.get(senderId);
            }
        } else {
            return null;
        }
    }

    /**
     * 创建音频加密器
     *
     * @param mediaType 流类型
     * @param senderId  发送端 id
     * @return CustomAudioFrameEncryptor
     */
    public CustomAudioFrameEncryptor createCustomAudioFrameEncryptor(
            String mediaType, String senderId) {
        // Same rule for "audio": ("audio", "s1") caches an encryptor, while ("video", "s1")
        // returns null here.
        if (mediaType.equals("audio")) {
            if (audioSendMap.get(senderId) == null) {
                CustomAudioFrameEncryptor encryptor = CustomAudioFrameEncryptor.create();
                audioSendMap.put(senderId, encryptor);
                return encryptor;
            } else {
                return audioSendMap.get(senderId);
            }
        } else {
            return null;
        }
    }

    /**
     * 释放 RtpSender 对应的加密器
     *
     * @param rtpSender RtpSender
     */
    public void release(RtpSender rtpSender) {
        // Public, so it can be called directly as well as through onDispose. An id without entries
        // is skipped, and video is handled before audio.
        CustomVideoFrameEncryptor videoFrameEncryptor = videoSendMap.get(rtpSender.id());
        if (videoFrameEncryptor != null) {
            FinLog.i(TAG, "custom_crypto dispose release video send " + rtpSender.id());
            videoFrameEncryptor.release();
            videoSendMap.remove(rtpSender.id());
        }

        CustomAudioFrameEncryptor audioFrameEncryptor = audioSendMap.get(rtpSender.id());
        if (audioFrameEncryptor != null) {
            FinLog.i(TAG, "custom_crypto dispose release audio send " + rtpSender.id());
            audioFrameEncryptor.release();
            audioSendMap.remove(rtpSender.id());
        }
    }

    /**
     * 释放所有加密器
     */
    public void release() {
        FinLog.i(TAG, "custom_crypto dispose release all ");
        // The maps are cleared only after both loops, since removing entries during keySet
        // iteration would throw ConcurrentModificationException.
        for (String key : videoSendMap.keySet()) {
            CustomVideoFrameEncryptor videoFrameEncryptor = videoSendMap.get(key);
            videoFrameEncryptor.release();
        }

        for (String key : audioSendMap.keySet()) {
            CustomAudioFrameEncryptor audioFrameEncryptor = audioSendMap.get(key);
            audioFrameEncryptor.release();
        }

        videoSendMap.clear();
        audioSendMap.clear();
    }

    /**
     * The JVM initializes this holder on the first getInstance call, creating the instance once.
     */
    private static class SingleHolder {

        static CustomFrameEncryptorFactory instance = new CustomFrameEncryptorFactory();
    }
}
