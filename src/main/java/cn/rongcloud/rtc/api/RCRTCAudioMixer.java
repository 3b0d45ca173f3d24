/*
 * Abstract mixer API backed by AudioMixer. A caller starts a file mix or pushes PCM, adjusts
 * volumes and position while it runs, and then stops it. The listener reports when a mix ends.
 */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.core.audio.AudioMixer;

/**
 * Mixes a music file, or PCM pushed in through write, into the microphone stream (MIX) or sends
 * it instead of the microphone (REPLACE). Volumes are 0..100, positions 0..1.
 */
public abstract class RCRTCAudioMixer {

    public enum Mode {
        MIX,
        REPLACE
    }

    public interface AudioMixingStateChangeListener {
        void onMixEnd();
    }

    /**
     * Delegates to AudioMixer.getInstance; nothing is constructed in this class.
     */
    public static RCRTCAudioMixer getInstance() {
        return AudioMixer.getInstance();
    }

    public abstract boolean startMix(String path, Mode mode, boolean playback, int loopCount);

    /**
     * The format parameters travel with every buffer rather than being set once.
     */
    public abstract void write(byte[] buffer, int sampleRate, int channelCount, int format, int volume, Mode mode);

    public abstract void setAudioMixingStateChangeListener(AudioMixingStateChangeListener listener);

    public abstract void setPlayback(boolean playback);

    public abstract void setMixingVolume(int volume);

    public abstract int getMixingVolume();

    public abstract void setPlaybackVolume(int volume);

    public abstract int getPlaybackVolume();

    public abstract void setVolume(int volume);

    public abstract int getDurationMillis();

    public abstract int getDurationMillis(String path);

    public abstract float getCurrentPosition();

    /**
     * Positions are fractions, so with a 200000 ms mix, seekTo(0.5f) targets the 100000 ms mark.
     */
    public abstract void seekTo(float position);

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();
}
