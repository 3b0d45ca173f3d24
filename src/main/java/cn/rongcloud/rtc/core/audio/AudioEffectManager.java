/*
 * Sits on the microphone buffer path as a buffer listener and offers effect control. The
 * constructor receives the capture format (sample rate, channels and bytes per sample) that the
 * buffers arrive in.
 */
package cn.rongcloud.rtc.core.audio;

import android.content.Context;

import cn.rongcloud.rtc.api.IAudioEffectManager;
import cn.rongcloud.rtc.core.OnAudioBufferAvailableListener;

import java.nio.ByteBuffer;

/**
 * Sound effects of the default microphone stream, mixed into each captured buffer in the
 * microphone's format. No caller loads an effect yet, so there is nothing to mix or stop.
 */
public class AudioEffectManager implements IAudioEffectManager, OnAudioBufferAvailableListener {

    public AudioEffectManager(Context context, int sampleRate, int channels, int bytesPerSample) {
    }

    @Override
    public void onAudioBuffer(ByteBuffer buffer, int sizeInBytes, int sampleRate, int channelCount, int audioFormat) {
    }

    @Override
    public void stopAllEffects() {
    }

    public void release() {
    }
}
