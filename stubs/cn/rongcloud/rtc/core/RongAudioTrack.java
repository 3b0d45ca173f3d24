// Stand-in for the native media engine's Java API: the speaker, an android.media.AudioTrack.
package cn.rongcloud.rtc.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import cn.rongcloud.rtc.api.callback.IRCRTCAudioDataListener;
import cn.rongcloud.rtc.base.RCRTCAudioFrame;

import java.util.concurrent.locks.LockSupport;

/**
 * Plays while a peer connection receives audio: every 10 ms a buffer of received audio (silence,
 * as no media flows here) goes to the listener, whose bytes of the same length replace it, then to
 * the AudioTrack, zeroed while the speaker is muted.
 */
public class RongAudioTrack {
    private volatile IRCRTCAudioDataListener audioDataListener;
    private volatile Thread thread;
    private volatile boolean mute;

    public void setAudioDataListener(IRCRTCAudioDataListener listener) {
        audioDataListener = listener;
    }

    public void setSpeakerMute(boolean mute) {
        this.mute = mute;
    }

    synchronized void setRunning(boolean run, int sampleRate, int channels) {
        if (run == (thread != null)) {
            return;
        }
        Thread running = thread;
        thread = null;
        if (!run) {
            ThreadUtils.joinUninterruptibly(running, 2000);
            return;
        }
        thread = new Thread(() -> play(sampleRate, channels), "RongAudioTrack");
        thread.setDaemon(true);
        thread.start();
    }

    private void play(int sampleRate, int channels) {
        int size = sampleRate / 100 * channels * 2;
        int config = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, config, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(AudioTrack.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT), size),
                AudioTrack.MODE_STREAM);
        track.play();
        long next = System.nanoTime();
        while (thread == Thread.currentThread()) {
            byte[] pcm = new byte[size];
            IRCRTCAudioDataListener listener = audioDataListener;
            if (listener != null) {
                RCRTCAudioFrame frame = new RCRTCAudioFrame();
                frame.setBytes(pcm);
                frame.setLength(size);
                frame.setChannels(channels);
                frame.setSampleRate(sampleRate);
                frame.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);
                byte[] out = listener.onAudioFrame(frame);
                if (out != null && out.length == size) {
                    pcm = out;
                }
            }
            track.write(mute ? new byte[size] : pcm, 0, size);
            // A speaker takes a buffer every 10 ms.
            next += 10_000_000L;
            LockSupport.parkNanos(next - System.nanoTime());
        }
        track.stop();
        track.release();
    }
}
