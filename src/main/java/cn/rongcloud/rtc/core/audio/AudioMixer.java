/*
 * Mixes audio from a decoded media file, or from PCM handed in through write, into the microphone
 * stream, and can also play the file locally. startMix builds a MediaAudioDecoder, an AudioTrack
 * and an AudioBufferStream that converts the decoder's PCM to the engine's sample rate and channel
 * count at 16 bits, then registers for microphone buffers. The decoder pushes PCM into onPcm,
 * which fills the buffer stream and, if playback is on, the AudioTrack. Each microphone callback,
 * onAudioBuffer, pulls a matching number of frames and either mixes them in or replaces the
 * buffer. mState gates both callbacks, and stop tears all of this down and resets the position and
 * duration.
 */
package cn.rongcloud.rtc.core.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import cn.rongcloud.rtc.api.RCRTCAudioMixer;
import cn.rongcloud.rtc.center.stream.RCMicOutputStreamImpl;
import cn.rongcloud.rtc.core.OnAudioBufferAvailableListener;
import cn.rongcloud.rtc.custom.MediaAudioDecoder;
import cn.rongcloud.rtc.custom.OnPcmAvailableListener;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.AudioBufferStream;
import cn.rongcloud.rtc.utils.AudioUtil;

import java.nio.ByteBuffer;

public class AudioMixer extends RCRTCAudioMixer implements OnAudioBufferAvailableListener, OnPcmAvailableListener {
    private static final String TAG = "RongRTCAudioMixer";
    private static final int STATE_START = 0;
    private static final int STATE_PAUSE = 1;
    private static final int STATE_STOP = 2;
    private static final int MAX_VOL = 100;
    private static final int MIN_VOL = 0;
    /**
     * Single shared instance returned by getInstance.
     */
    private static final AudioMixer sInstance = new AudioMixer();
    private MediaAudioDecoder mAudioDecoder;
    private AudioBufferStream mAudioBufferStream;
    private AudioTrack mAudioTrack;
    private RCMicOutputStreamImpl mDefaultAudioStream;
    /**
     * Read by the decoder and microphone callbacks without locking, hence volatile; onPcm checks
     * only for STOP, onAudioBuffer only for START.
     */
    private volatile int mState = STATE_STOP;
    /**
     * Range 0..100; it scales the file's samples through linearToLog before they reach the
     * microphone buffer.
     */
    private int mixingVolume = MAX_VOL;
    private int playbackVolume = MAX_VOL;
    private Mode mode;
    private long totalDurationUs = 0;
    /**
     * Fraction of the total duration reached by the last decoded buffer; for example, 30 s into a
     * 120 s file gives 0.25.
     */
    private float currentPosition = 0f;
    private boolean playback = false;
    private AudioMixingStateChangeListener audioMixingStateChangeListener;

    @Deprecated
    public static AudioMixer getInstance() {
        return sInstance;
    }

    /**
     * Stream that startMix, write and stop register or unregister with; if it is null, nothing is
     * mixed into the microphone.
     */
    public void setDefaultAudioStream(RCMicOutputStreamImpl audio) {
        this.mDefaultAudioStream = audio;
    }

    @Override
    public boolean startMix(String path, Mode mode, boolean playback, int loopCount) {
        // Read once, so the registration below uses the stream set when the mix was started.
        RCMicOutputStreamImpl defAudioStream = mDefaultAudioStream;
        // 正在播放时要先将其停掉
        if (mState != STATE_STOP) {
            stop();
        }
        this.mode = mode;
        this.playback = playback;
        MediaAudioDecoder decoder = new MediaAudioDecoder();
        Context context = RTCEngineImpl.getInstance().getContext();
        if (context == null || !decoder.init(path, context)) {
            return false;
        }
        mAudioTrack = AudioUtil.createAudioTrack(decoder.getMediaFormat(), AudioManager.STREAM_VOICE_CALL);
        if (mAudioTrack == null) {
            decoder.stop();
            return false;
        }
        // Maps the 0..100 playback volume onto the track's range; for example, 50 with a range of
        // 0.0 to 1.0 gives a gain of 0.5.
        float maxVol = AudioTrack.getMaxVolume() - AudioTrack.getMinVolume();
        float trackVol = (playbackVolume * 1f / MAX_VOL) * maxVol;
        mAudioTrack.setStereoVolume(trackVol, trackVol);
        this.currentPosition = 0;
        this.totalDurationUs = decoder.getDurationUs();
        // The output format matches what onAudioBuffer receives (engine rate, 2 channels if stereo
        // or else 1, 16-bit), so frames read back can be mixed sample for sample.
        this.mAudioBufferStream = new AudioBufferStream(decoder.getSampleRate(),
                decoder.getChannelCount(),
                decoder.getAudioFormat(),
                RTCEngineImpl.getInstance().getAudioSampleRate(),
                RTCEngineImpl.getInstance().isStereo() ? 2 : 1,
                AudioFormat.ENCODING_PCM_16BIT);
        decoder.setPcmAvailableListener(this);
        decoder.setRepeatCount(loopCount);
        this.mAudioDecoder = decoder;
        if (defAudioStream != null) {
            defAudioStream.registerAudioBufferListener(this);
        }
        // Mic callbacks that arrive before this point return early. Decoding starts after it, so
        // onPcm drops none of the file's first buffers.
        mState = STATE_START;
        decoder.start();
        return true;
    }

    @Override
    public void write(byte[] buffer, int sampleRate, int channelCount, int format, int volume, Mode mode) {
        this.mixingVolume = Math.max(MIN_VOL, Math.min(MAX_VOL, volume));
        this.mode = mode;
        RCMicOutputStreamImpl defAudioStream = mDefaultAudioStream;
        if (mAudioBufferStream == null && defAudioStream != null) {
            mAudioBufferStream = new AudioBufferStream(sampleRate,
                    channelCount,
                    format,
                    RTCEngineImpl.getInstance().getAudioSampleRate(),
                    RTCEngineImpl.getInstance().isStereo() ? 2 : 1,
                    AudioFormat.ENCODING_PCM_16BIT);
            defAudioStream.registerAudioBufferListener(this);
            mState = STATE_START;
            mAudioTrack = AudioUtil.createAudioTrack(sampleRate, channelCount, format, AudioManager.STREAM_VOICE_CALL);
        }
        if (mAudioBufferStream != null) {
            mAudioBufferStream.write(buffer);
        }
    }

    @Override
    public void setAudioMixingStateChangeListener(AudioMixingStateChangeListener listener) {
        this.audioMixingStateChangeListener = listener;
    }

    @Override
    public void onAudioBuffer(ByteBuffer buffer, int size, int sampleRate, int channelCount, int format) {
        if (mState != STATE_START) {
            return;
        }
        AudioBufferStream audioStream = mAudioBufferStream;
        if (audioStream == null) {
            return;
        }
        // Converts a byte count of 16-bit samples into frames; for example, 1920 bytes of stereo
        // gives 480 frames.
        int frameLength = size / (2 * channelCount);
        byte[] pcm = audioStream.read(frameLength);
        // With no data back from the stream, the microphone buffer is left unchanged.
        if (pcm == null) {
            return;
        }
        AudioUtil.adjustVolumeAsShort(pcm, AudioUtil.linearToLog(mixingVolume));
        switch (mode) {
            case MIX:
                AudioUtil.mixAsShort(pcm, buffer);
                break;
            case REPLACE:
                // clear only resets the position to 0, so put overwrites the microphone samples
                // from the start.
                buffer.clear();
                buffer.put(pcm);
                break;
        }
    }

    @Override
    public void onPcm(byte[] buffer, long presentationTimeUs) {
        if (mState == STATE_STOP) {
            return;
        }
        try {
            // For example, a buffer at 45,000,000 µs of a 180,000,000 µs file sets the position to
            // 0.25; a zero duration gives 0.
            this.currentPosition = totalDurationUs > 0 ? (float) (presentationTimeUs / (double) totalDurationUs) : 0;
        } catch (ArithmeticException e) {
            this.currentPosition = 0;
        }
        AudioBufferStream audioStream = mAudioBufferStream;
        if (audioStream != null) {
            audioStream.write(buffer);
        }
        AudioTrack track = mAudioTrack;
        if (playback && track != null) {
            try {
                // The ByteBuffer write with WRITE_BLOCKING needs API 21; older devices use the
                // byte-array write instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    track.write(ByteBuffer.wrap(buffer), buffer.length, AudioTrack.WRITE_BLOCKING);
                } else {
                    track.write(buffer, 0, buffer.length);
                }
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public void onPcmEnd() {
        stop();
    }

    @Override
    public void setPlayback(boolean playback) {
        this.playback = playback;
    }

    @Override
    public void setMixingVolume(int vol) {
        this.mixingVolume = Math.max(Math.min(vol, MAX_VOL), MIN_VOL);
    }

    @Override
    public int getMixingVolume() {
        return this.mixingVolume;
    }

    @Override
    public void setPlaybackVolume(int vol) {
        this.playbackVolume = Math.max(Math.min(vol, MAX_VOL), MIN_VOL);
        AudioTrack track = mAudioTrack;
        if (track != null) {
            float maxVol = AudioTrack.getMaxVolume() - AudioTrack.getMinVolume();
            float trackVol = (playbackVolume * 1f / MAX_VOL) * maxVol;
            track.setStereoVolume(trackVol, trackVol);
        }
    }

    @Override
    public int getPlaybackVolume() {
        return this.playbackVolume;
    }

    @Override
    public int getDurationMillis() {
        // Reads 0 after stop or before any file is loaded.
        return (int) (totalDurationUs / 1000);
    }

    @Override
    public int getDurationMillis(String path) {
        return AudioUtil.durationOfMediaFile(path);
    }

    @Override
    public float getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void seekTo(float position) {
        long timeUs = (long) (totalDurationUs * position);
        if (mAudioDecoder != null) {
            mAudioDecoder.seekTo(timeUs);
            currentPosition = position;
        }
        AudioTrack track = mAudioTrack;
        if (track != null) {
            track.pause();
            track.flush();
            track.play();
        }
    }

    @Override
    public synchronized void stop() {
        // Repeated calls do nothing, also when the decoder's end and the user stop at once. The
        // state is set first, so onPcm and onAudioBuffer drop data while teardown runs.
        if (mState == STATE_STOP) return;
        mState = STATE_STOP;
        RCMicOutputStreamImpl defAudioStream = this.mDefaultAudioStream;
        if (defAudioStream != null) {
            defAudioStream.unregisterAudioBufferListener(this);
        }
        MediaAudioDecoder audioDecoder = this.mAudioDecoder;
        if (audioDecoder != null) {
            audioDecoder.stop();
        }
        mAudioBufferStream.release();
        AudioTrack track = mAudioTrack;
        if (track != null) {
            track.pause();
            track.release();
        }
        // Fires on every teardown, including the one triggered by onPcmEnd.
        if (audioMixingStateChangeListener != null) {
            audioMixingStateChangeListener.onMixEnd();
        }
        // Cleared last, so getDurationMillis and getCurrentPosition read 0 until the next
        // startMix.
        this.mAudioDecoder = null;
        this.mAudioBufferStream = null;
        this.mAudioTrack = null;
        this.totalDurationUs = 0;
        this.currentPosition = 0f;
    }

    @Override
    public void resume() {
        // Moves only between PAUSE and START. While paused, onPcm still accepts data and local
        // playback continues; only the mixing into the microphone stops.
        if (mState == STATE_PAUSE) {
            mState = STATE_START;
        }
    }

    @Override
    public void pause() {
        if (mState == STATE_START) {
            mState = STATE_PAUSE;
        }
    }

    @Override
    public void setVolume(int vol) {
        // Applies one value to both local playback and the mix.
        setPlaybackVolume(vol);
        setMixingVolume(vol);
    }

}
