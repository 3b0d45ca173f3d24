// Stand-in for the native media engine's Java API: the microphone, read through android.media.AudioRecord.
package cn.rongcloud.rtc.core;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.locks.LockSupport;

/** Records while a peer connection sends audio; each 10 ms buffer goes to the listener. */
public class RongAudioRecord {
    private OnAudioBufferAvailableListener listener;
    private int audioSource;
    private int sampleRate;
    private int channels;
    private volatile Thread thread;
    /** Peak sample of the last buffer as sent (after the listener), for the stats. */
    volatile int level;

    public void setOnAudioBufferAvailableListener(OnAudioBufferAvailableListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return thread != null;
    }

    /** A running recording restarts on the new source. */
    public synchronized void switchAudioSource(int audioSource) {
        this.audioSource = audioSource;
        if (thread != null) {
            setRunning(false, sampleRate, channels);
            setRunning(true, sampleRate, channels);
        }
    }

    synchronized void setRunning(boolean run, int sampleRate, int channels) {
        if (run == (thread != null)) {
            return;
        }
        Thread running = thread;
        if (!run) {
            thread = null;
            ThreadUtils.joinUninterruptibly(running, 2000);
            level = 0;
            return;
        }
        this.sampleRate = sampleRate;
        this.channels = channels;
        int source = audioSource;
        thread = new Thread(() -> record(source, sampleRate, channels), "RongAudioRecord");
        thread.setDaemon(true);
        thread.start();
    }

    private void record(int source, int sampleRate, int channels) {
        int size = sampleRate / 100 * channels * 2;
        int config = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(sampleRate, config, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(source, sampleRate, config, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(2 * minSize, size));
        ByteBuffer buffer = ByteBuffer.allocateDirect(size);
        record.startRecording();
        long next = System.nanoTime();
        while (thread == Thread.currentThread()) {
            buffer.clear();
            if (record.read(buffer, size) == size) {
                buffer.clear();
                listener.onAudioBuffer(buffer, size, sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);
                level = peak(buffer, size);
            }
            // A microphone hands out a buffer every 10 ms.
            next += 10_000_000L;
            LockSupport.parkNanos(next - System.nanoTime());
        }
        record.stop();
        record.release();
    }

    private static int peak(ByteBuffer buffer, int size) {
        ByteBuffer bytes = buffer.duplicate();
        bytes.clear();
        ShortBuffer samples = bytes.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int peak = 0;
        for (int i = 0; i < size / 2; i++) {
            peak = Math.max(peak, Math.abs(samples.get(i)));
        }
        return Math.min(peak, Short.MAX_VALUE);
    }
}
