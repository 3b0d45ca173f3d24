/*
 * Control over mixed-in sound effects; only stopping all of them is exposed.
 */
package cn.rongcloud.rtc.api;

/**
 * Sound effects mixed into the microphone stream.
 */
public interface IAudioEffectManager {
    void stopAllEffects();
}
