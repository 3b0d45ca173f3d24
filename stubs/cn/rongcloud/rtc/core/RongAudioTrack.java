// Stand-in for the native media engine's Java API: the speaker, an android.media.AudioTrack.
package cn.rongcloud.rtc.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/** Plays while a peer connection receives audio. No remote audio arrives here, so nothing is written to it. */
public class RongAudioTrack {
    private Object audioDataListener;
    private AudioTrack track;
    private boolean mute;

    /**
     * Takes the SDK's IRCRTCAudioDataListener, which is not in the build yet; remote PCM would be
     * handed to it (there is none here).
     */
    public void setAudioDataListener(Object listener) {
        audioDataListener = listener;
    }

    public synchronized void setSpeakerMute(boolean mute) {
        this.mute = mute;
        if (track != null) {
            track.setVolume(mute ? 0f : 1f);
        }
    }

    synchronized void setRunning(boolean run, int sampleRate, int channels) {
        if (run == (track != null)) {
            return;
        }
        if (!run) {
            track.stop();
            track.release();
            track = null;
            return;
        }
        int config = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, config, AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
        track.setVolume(mute ? 0f : 1f);
        track.play();
    }
}
