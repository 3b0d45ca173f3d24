/*
 * Hook for reading or rewriting PCM, set on the microphone stream and on the room for remote
 * audio.
 */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RCRTCAudioFrame;

/**
 * Receives PCM frames. Returned bytes of the frame's length replace the frame; null keeps it.
 */
public interface IRCRTCAudioDataListener {
    byte[] onAudioFrame(RCRTCAudioFrame audioFrame);
}
