// Stand-in for the native media engine's Java API: audio logging helpers.
package cn.rongcloud.rtc.core.audio;

import android.content.Context;
import android.media.AudioManager;

import cn.rongcloud.rtc.core.Logging;

public class RongRtcAudioUtils {
    public static void logAudioState(String tag, Context context, AudioManager audioManager) {
        Logging.d(tag, "Audio mode: " + audioManager.getMode() + ", speaker: " + audioManager.isSpeakerphoneOn()
                + ", microphone mute: " + audioManager.isMicrophoneMute());
    }

    /** For example "@[name=AudioRecordJavaThread, id=42]". */
    public static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }
}
