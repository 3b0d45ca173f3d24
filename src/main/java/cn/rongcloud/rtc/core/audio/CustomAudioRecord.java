/*
 * Records audio from an AudioRecordProxy and hands each full buffer to native code through a
 * cached direct buffer. setNativeAudioRecord must come first, since initRecording passes that
 * handle when caching the buffer address. initRecording sizes a 10 ms buffer and initialises the
 * proxy, startRecording starts it and a reader thread, and stopRecording ends the thread and
 * releases the proxy. The thread replaces data with silence when muted.
 */
package cn.rongcloud.rtc.core.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Process;

import cn.rongcloud.rtc.core.Logging;
import cn.rongcloud.rtc.core.ThreadUtils;
import cn.rongcloud.rtc.core.rongRTC.DevicesUtils;

import java.nio.ByteBuffer;

public class CustomAudioRecord {
    private static final String TAG = "CustomAudioRecordExternal";

    /**
     * 100 buffers per second means each buffer holds 10 ms of audio.
     */
    private static final int BUFFERS_PER_SECOND = 100;
    /**
     * The recorder's own buffer is at least twice the platform minimum.
     */
    private static final int BUFFER_SIZE_FACTOR = 2;
    private static final int CALLBACK_BUFFER_SIZE_MS = 10;
    public static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * stopRecording waits this long for the reader thread before releasing anyway.
     */
    private static final long AUDIO_RECORD_THREAD_JOIN_TIMEOUT_MS = 2000;
    private final Context context;
    private final AudioManager audioManager;
    private final int audioSource;
    private final int audioFormat;

    /**
     * Must be set before initRecording, which passes it when caching the buffer address.
     */
    private long nativeAudioRecord;

    private AudioRecordProxy audioRecord;
    private AudioRecordThread audioThread;

    /**
     * Zero-filled array the same size as the buffer, copied in over recorded data while muted.
     */
    private byte[] emptyBytes;

    /**
     * Written by callers and read by the reader thread, hence volatile.
     */
    private volatile boolean microphoneMute;
    private ByteBuffer byteBuffer;

    CustomAudioRecord(Context context, AudioManager audioManager,
                      AudioRecordProxy aRecordProxy) {
        this(context, audioManager, aRecordProxy, DevicesUtils.getAudioSource(),
                DEFAULT_AUDIO_FORMAT);
    }

    public CustomAudioRecord(Context context, AudioManager audioManager,
                             AudioRecordProxy aRecordProxy, int audioSource, int audioFormat) {
        this.context = context;
        this.audioManager = audioManager;
        this.audioRecord = aRecordProxy;
        this.audioSource = audioSource;
        this.audioFormat = audioFormat;
    }

    public void setNativeAudioRecord(long nativeAudioRecord) {
        this.nativeAudioRecord = nativeAudioRecord;
    }

    /**
     * Built-in echo cancelling and noise suppression are reported as unsupported, and the enable
     * methods below only log and return false.
     */
    boolean isAcousticEchoCancelerSupported() {
        return false;
    }

    boolean isNoiseSuppressorSupported() {
        return false;
    }

    private boolean enableBuiltInAEC(boolean enable) {
        Logging.d(TAG, "enableBuiltInAEC(" + enable + ')');
        return false;
    }

    private boolean enableBuiltInNS(boolean enable) {
        Logging.d(TAG, "enableBuiltInNS(" + enable + ')');
        return false;
    }

    /**
     * Returns frames per 10 ms buffer or -1. For 48 kHz mono 16-bit: 2 bytes per frame × 480
     * frames gives a 960-byte buffer and a return of 480. A proxy that is already initialised is
     * rejected.
     */
    private int initRecording(int sampleRate, int channels) {
        Logging.d(TAG, "initRecording(sampleRate=" + sampleRate + ", channels=" + channels + ")");

        if (null == audioRecord) {
            Logging.e(TAG, "AudioRecord is NULL when init.");
            return -1;
        } else if (audioRecord.isInitialized()) {
            Logging.e(TAG, "AudioRecord is already initialized.");
            return -1;
        }

        // getBytesPerSample throws for an unknown format, and that exception is not caught here.
        final int bytesPerFrame = channels * getBytesPerSample(audioFormat);
        final int framesPerBuffer = sampleRate / BUFFERS_PER_SECOND;
        byteBuffer = ByteBuffer.allocateDirect(bytesPerFrame * framesPerBuffer);
        if (!byteBuffer.hasArray()) {
            return -1;
        }
        Logging.d(TAG, "byteBuffer.capacity: " + byteBuffer.capacity());
        emptyBytes = new byte[byteBuffer.capacity()];
        nativeCacheDirectBufferAddress(nativeAudioRecord, byteBuffer);

        final int channelConfig = channelCountToConfiguration(channels);
        int minBufferSize =
                AudioRecord.getMinBufferSize(
                        sampleRate, channelConfig, audioFormat);
        if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            return -1;
        }
        // For example, a minimum of 3840 bytes gives 7680, unless the 10 ms buffer is larger.
        int bufferSizeInBytes = Math.max(BUFFER_SIZE_FACTOR * minBufferSize,
                byteBuffer.capacity());
        Logging.d(TAG, "bufferSizeInBytes: " + bufferSizeInBytes);
        try {
            audioRecord.init(audioSource, sampleRate, channelConfig, audioFormat, bufferSizeInBytes);
        } catch (IllegalArgumentException e) {
            // The proxy is released on every failure after init was attempted.
            releaseAudioResources();
            return -1;
        }

        if (!audioRecord.isInitialized()) {
            releaseAudioResources();
            return -1;
        }
        return framesPerBuffer;
    }

    /**
     * The reader thread starts only if the proxy started and reports that it is recording.
     */
    private boolean startRecording() {
        Logging.d(TAG, "startRecording");
        try {
            audioRecord.start();
        } catch (IllegalStateException e) {
            return false;
        }

        if (!audioRecord.isRecording()) {
            return false;
        }
        audioThread = new AudioRecordThread("AudioRecordJavaThread");
        audioThread.start();
        return true;
    }

    private boolean stopRecording() {
        Logging.d(TAG, "stopRecording");
        // Only clears the flag; the thread leaves its loop after the current read returns.
        audioThread.stopThread();
        if (!ThreadUtils.joinUninterruptibly(
                audioThread, AUDIO_RECORD_THREAD_JOIN_TIMEOUT_MS)) {
            Logging.e(TAG, "Join of AudioRecordJavaThread timed out");
            // On timeout the audio state is logged, but the proxy is still released below.
            RongRtcAudioUtils.logAudioState(TAG, context, audioManager);
        }
        audioThread = null;
        releaseAudioResources();
        return true;
    }

    private static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    private int channelCountToConfiguration(int channels) {
        // 1 maps to mono; any other count maps to stereo.
        return (channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);
    }

    /**
     * Takes effect on the next full buffer the reader thread reads.
     */
    public void setMicrophoneMute(boolean mute) {
        Logging.w(TAG, "setMicrophoneMute(" + mute + ")");
        microphoneMute = mute;
    }

    private void releaseAudioResources() {
        Logging.d(TAG, "releaseAudioResources");
        audioRecord.release();
    }

    /**
     * Recorder operations the class uses, so any source with AudioRecord-like methods can feed the
     * native side.
     */
    public interface AudioRecordProxy {
        void init(int audioSource, int sampleRate, int channelConfig, int audioFormat,
                  int bufferSizeInBytes);

        boolean isInitialized();

        boolean isRecording();

        int read(ByteBuffer audioBuffer, int sizeInBytes);

        void release();

        void start();

        void stop();
    }

    private static int getBytesPerSample(int audioFormat) {
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_16BIT:
            case AudioFormat.ENCODING_DEFAULT:
            case AudioFormat.ENCODING_IEC61937:
                return 2;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4;
            default:
                throw new IllegalArgumentException("Bad audio format " + audioFormat);
        }
    }

    private class AudioRecordThread extends Thread {
        private volatile boolean keepAlive = true;

        public AudioRecordThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // Urgent-audio priority lowers the chance of missing the 10 ms read deadline.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            Logging.d(TAG, "AudioRecordThread" + RongRtcAudioUtils.getThreadInfo());
            long lastTime = System.nanoTime();
            while (keepAlive) {
                int read =
                        audioRecord.read(byteBuffer, byteBuffer.capacity());
                // Only full buffers go to native code; short reads and negative error codes are
                // logged and dropped, and the loop reads again.
                if (read == byteBuffer.capacity()) {
                    if (microphoneMute) {
                        // clear resets the position so the zeros overwrite the whole buffer, and
                        // the count passed on stays at full capacity.
                        byteBuffer.clear();
                        byteBuffer.put(emptyBytes);
                    }

                    // Checked again so no data reaches native code after stopThread during a
                    // blocking read.
                    if (keepAlive) {
                        nativeDataIsRecorded(nativeAudioRecord, read);
                    }
                } else {
                    String errorMessage = "audioRecord.read failed: " + read;
                    Logging.e(TAG, errorMessage);
                }
            }
            // The proxy is stopped on this thread once the loop exits, before stopRecording
            // releases it.
            try {
                if (audioRecord != null) {
                    audioRecord.stop();
                }
            } catch (IllegalStateException e) {
                Logging.e(TAG, "audioRecord.stop failed: " + e.getMessage());
            }
        }

        public void stopThread() {
            Logging.d(TAG, "stopThread");
            keepAlive = false;
        }
    }

    private native void nativeCacheDirectBufferAddress(long nativeAudioRecord, ByteBuffer byteBuffer);

    private native void nativeDataIsRecorded(long nativeAudioRecord, int written);

}
