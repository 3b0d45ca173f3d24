/*
 * Caches native-backed decryptors per receiver id in two maps, one for audio and one for video,
 * behind a single shared instance. Each create method returns the cached entry for an id, or
 * creates and stores one. Every release path calls release on a decryptor before dropping it from
 * its map. As an RtpReceiver.DisposeObserver, it frees a receiver's entries when that receiver is
 * disposed. The maps are plain HashMaps with no locking.
 */
package cn.rongcloud.rtc.crypto;

import cn.rongcloud.rtc.core.RtpReceiver;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义帧解密工厂
 *
 */
public class CustomFrameDecryptorFactory implements RtpReceiver.DisposeObserver {

    private static final String TAG = CustomFrameDecryptorFactory.class.getSimpleName();

    /**
     * The audio and video caches are separate, so one receiver id can hold an entry in each, but
     * at most one per map.
     */
    private Map<String, CustomAudioFrameDecryptor> audioRecvMap = new HashMap<>();
    private Map<String, CustomVideoFrameDecryptor> videoRecvMap = new HashMap<>();

    @Override
    public void onDispose(RtpReceiver receiver) {
        // Frees both the audio and the video decryptor stored under the disposed receiver's id.
        FinLog.i(TAG, "custom_crypto dispose frameDecryptor " + receiver.id());
        release(receiver);
    }

    /**
     * 释放音频解密器
     *
     * @param receiverId 接收端 id
     */
    public void releaseAudioDecryptor(String receiverId) {
        // An id with no entry is ignored.
        CustomAudioFrameDecryptor customAudioFrameDecryptor = audioRecvMap.get(receiverId);
        if (customAudioFrameDecryptor != null) {
            customAudioFrameDecryptor.release();
            audioRecvMap.remove(receiverId);
        }
    }

    /**
     * 释放视频解密器
     *
     * @param receiverId 接收端 id
     */
    public void releaseVideoDecryptor(String receiverId) {
        CustomVideoFrameDecryptor customVideoFrameDecryptor = videoRecvMap.get(receiverId);
        if (customVideoFrameDecryptor != null) {
            customVideoFrameDecryptor.release();
            videoRecvMap.remove(receiverId);
        }
    }

    /**
     * 构造单例
     *
     * @return CustomFrameDecryptorFactory
     */
    public static CustomFrameDecryptorFactory getInstance() {
        return SingleHolder.instance;
    }

    /**
     * 创建 视频解密器
     *
     * @param mediaType  流类型
     * @param receiverId 接收器 id
     * @return CustomVideoFrameDecryptor
     */
    public CustomVideoFrameDecryptor createCustomVideoFrameDecryptor(
            String mediaType, String receiverId) {
        // Only the exact, case-sensitive string "video" passes; any other type returns null, and a
        // null mediaType throws NullPointerException. Two calls with ("video", "r1") return the
        // same decryptor.
        if (mediaType.equals("video")) {
            if (videoRecvMap.get(receiverId) == null) {
                CustomVideoFrameDecryptor decryptor = CustomVideoFrameDecryptor.create();
                videoRecvMap.put(receiverId, decryptor);
                return decryptor;
            } else {
                return videoRecvMap.get(receiverId);
            }
        } else {
            return null;
        }
    }

    /**
     * 创建音频解密器
     *
     * @param mediaType  流类型
     * @param receiverId 接收器 id
     * @return CustomAudioFrameDecryptor
     */
    public CustomAudioFrameDecryptor createCustomAudioFrameDecryptor(
            String mediaType, String receiverId) {
        // Mirrors the video method: ("audio", "r1") creates and caches a decryptor, while
        // ("video", "r1") here returns null.
        if (mediaType.equals("audio")) {
            if (audioRecvMap.get(receiverId) == null) {
                CustomAudioFrameDecryptor decryptor = CustomAudioFrameDecryptor.create();
                audioRecvMap.put(receiverId, decryptor);
                return decryptor;
            } else {
                return audioRecvMap.get(receiverId);
            }
        } else {
            return null;
        }
    }

    /**
     * 释放 RtpReceiver 对应的解密器
     *
     * @param rtpReceiver RtpReceiver
     */
    private void release(RtpReceiver rtpReceiver) {
        // Video is checked before audio, and a lookup that finds nothing is skipped, so a receiver
        // with only one kind of decryptor is handled.
        CustomVideoFrameDecryptor videoFrameDecryptor = videoRecvMap.get(rtpReceiver.id());
        if (videoFrameDecryptor != null) {
            FinLog.i(TAG, "custom_crypto dispose release video recv " + rtpReceiver.id());
            videoFrameDecryptor.release();
            videoRecvMap.remove(rtpReceiver.id());
        }

        CustomAudioFrameDecryptor audioFrameDecryptor = audioRecvMap.get(rtpReceiver.id());
        if (audioFrameDecryptor != null) {
            FinLog.i(TAG, "custom_crypto dispose release audio recv " + rtpReceiver.id());
            audioFrameDecryptor.release();
            audioRecvMap.remove(rtpReceiver.id());
        }
    }

    /**
     * 释放所有解密器
     */
    public void release() {
        FinLog.i(TAG, "custom_crypto dispose release all ");
        // Decryptors are released while iterating, and the maps are cleared only after both loops,
        // since removing entries during keySet iteration would throw
        // ConcurrentModificationException.
        for (String key : videoRecvMap.keySet()) {
            CustomVideoFrameDecryptor customVideoFrameDecryptor = videoRecvMap.get(key);
            customVideoFrameDecryptor.release();
        }

        for (String key : audioRecvMap.keySet()) {
            CustomAudioFrameDecryptor customAudioFrameDecryptor = audioRecvMap.get(key);
            customAudioFrameDecryptor.release();
        }

        // After clearing, later create calls build new decryptors for any id.
        videoRecvMap.clear();
        audioRecvMap.clear();
    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the single instance is
     * created lazily and only once.
     */
    private static class SingleHolder {

        static CustomFrameDecryptorFactory instance = new CustomFrameDecryptorFactory();
    }
}
