/*
 * Buffers PCM audio between a writer and a reader that run at different paces, converting it on
 * the way in with AudioResample. A fixed pool of four ByteBuffers moves between two queues. Free
 * buffers wait in inputBufferQueue; write fills and flips them and moves them to
 * outputBufferQueue; read drains them and hands them back. A partly read buffer returns to the
 * head of outputBufferQueue, so audio order is kept. write blocks until a buffer is free, while
 * read waits at most one short poll; release ends every waiting loop.
 */
package cn.rongcloud.rtc.utils;

import android.media.AudioFormat;

import cn.rongcloud.rtc.core.audio.AudioResample;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class AudioBufferStream {

    private static final int MAX_BUFFER_SIZE = 4;
    private long currentSampleTime = 0;
    private int outSampleRate;
    private int outChannelCount;
    private LinkedBlockingDeque<ByteBuffer> inputBufferQueue =
            new LinkedBlockingDeque<>(MAX_BUFFER_SIZE);
    private LinkedBlockingDeque<ByteBuffer> outputBufferQueue =
            new LinkedBlockingDeque<>(MAX_BUFFER_SIZE);
    private OnAudioReadListener mOnAudioReadListener = null;
    private AudioResample mAudioResample;
    private volatile boolean released = false;

    public AudioBufferStream(int inSampleRate, int inChannelCount,
                             int outSampleRate, int outChannelCount) {
        this(inSampleRate, inChannelCount, AudioFormat.ENCODING_PCM_16BIT,
                outSampleRate, outChannelCount, AudioFormat.ENCODING_PCM_16BIT);
    }

    public AudioBufferStream(int inSampleRate, int inChannelCount, int inAudioFormat,
                             int outSampleRate, int outChannelCount, int outAudioFormat) {
        this.outSampleRate = outSampleRate;
        this.outChannelCount = outChannelCount;
        // Each buffer holds half a second of 2-byte samples at the output rate: 48000 Hz stereo
        // gives 48000 * 2 * 2 / 2 = 96000 bytes.
        int perBufferSize = outSampleRate * outChannelCount * 2 / 2;
        for (int i = 0; i < MAX_BUFFER_SIZE; i++) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(perBufferSize);
            inputBufferQueue.add(byteBuffer);
        }
        mAudioResample = new AudioResample(inSampleRate, inChannelCount, inAudioFormat,
                outSampleRate, outChannelCount, outAudioFormat);
    }

    public void setOnAudioReadListener(OnAudioReadListener onAudioReadListener) {
        this.mOnAudioReadListener = onAudioReadListener;
    }

    /**
     * Returns null at once when no filled buffer is queued. It also returns null when the request
     * spans buffers and the rest does not arrive within one poll.
     */
    public byte[] read(int frances) {
        if (outputBufferQueue.isEmpty()) {
            return null;
        }

        return read(frances, true);
    }

    private byte[] read(int frances, boolean callOutSide) {

        // 480 frames of stereo ask for 480 * 4 = 1920 bytes.
        int bytesPerFrame = outChannelCount * 2;
        int readSize = frances * bytesPerFrame;

        byte[] data = new byte[readSize];

        try {
            ByteBuffer byteBuffer = obtainBuffer(outputBufferQueue, false);
            if (byteBuffer == null) {
                return null;
            }

            // A buffer with bytes left after this copy stays at the head of the queue. A buffer
            // that is exactly drained or too short is recycled in the other branch.
            if (byteBuffer.remaining() > data.length) {
                byteBuffer.get(data, 0, data.length);
                enqueueBufferFirst(outputBufferQueue, byteBuffer);
            } else {
                int first = byteBuffer.remaining();
                byteBuffer.get(data, 0, first);
                // The rest of the request, if any, is read recursively from the next filled buffer.
                int second = (data.length - first) / bytesPerFrame;
                // With 1920 bytes wanted and 1000 left, first is 1000 and the recursion asks for
                // 920 / 4 = 230 frames; a zero remainder skips the recursion.
                byte[] read = second == 0 ? new byte[0] : read(second, false);
                if (read == null) {
                    // If the remainder is not available within one poll wait, the whole call
                    // returns null and the buffer goes back to the front unread.
                    byteBuffer.position(byteBuffer.position() - first);
                    enqueueBufferFirst(outputBufferQueue, byteBuffer);
                    return null;
                }
                System.arraycopy(read, 0, data, first, read.length);
                // The drained buffer returns to the free pool once its bytes are delivered.
                enqueueBufferLast(inputBufferQueue, byteBuffer);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        // Only the outer call advances the clock, so a request split over several buffers counts
        // once. The step is truncated to whole milliseconds: 480 frames at 48000 Hz add 10 ms.
        if (callOutSide) {
            OnAudioReadListener listener = this.mOnAudioReadListener;
            if (listener != null) {
                int timeMillis = (frances * 1000 / outSampleRate);
                currentSampleTime += timeMillis;
                listener.onAudioRead(currentSampleTime);
            }
        }

        return data;
    }

    /**
     * Spreads one resampled chunk over as many free buffers as it needs, in order. A null resample
     * result writes nothing, and the method returns early only after release.
     */
    public void write(byte[] data) {

        try {
            byte[] resample = mAudioResample.resample(data);
            if (resample == null) {
                return;
            }

            int offset = 0;
            while (offset < resample.length) {
                ByteBuffer inputBuffer = obtainBuffer(inputBufferQueue, true);
                if (inputBuffer == null) {
                    return;
                }

                inputBuffer.clear();
                if (resample.length - offset > inputBuffer.capacity()) {
                    inputBuffer.put(resample, offset, inputBuffer.capacity());
                    offset += inputBuffer.capacity();
                } else {
                    inputBuffer.put(resample, offset, resample.length - offset);
                    offset += (resample.length - offset);
                }
                inputBuffer.flip();
                enqueueBufferLast(outputBufferQueue, inputBuffer);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Polls in 100 ms slices. In blocking mode it retries until a buffer arrives or release is
     * called; otherwise it returns null after the first empty wait.
     */
    private ByteBuffer obtainBuffer(LinkedBlockingDeque<ByteBuffer> bufferQueue, boolean blocking) throws InterruptedException {
        ByteBuffer buffer;
        do {
            buffer = bufferQueue.poll(100, TimeUnit.MILLISECONDS);
        } while (buffer == null && !released && blocking);
        return buffer;
    }

    /**
     * Retries until the buffer is accepted or release is called. Each queue has room for all four
     * buffers, so the offer normally succeeds at once.
     */
    private void enqueueBufferLast(LinkedBlockingDeque<ByteBuffer> bufferQueue, ByteBuffer byteBuffer) throws InterruptedException {
        while (!bufferQueue.offer(byteBuffer, 100, TimeUnit.MILLISECONDS) && !released);
    }

    private void enqueueBufferFirst(LinkedBlockingDeque<ByteBuffer> bufferQueue, ByteBuffer byteBuffer) throws InterruptedException {
        while (!bufferQueue.offerFirst(byteBuffer, 1000, TimeUnit.MILLISECONDS) && !released);
    }

    /**
     * The volatile flag lets loops waiting in obtainBuffer or an enqueue method exit on their next
     * poll timeout.
     */
    public void release() {
        released = true;
        mAudioResample.destroy();
    }

    /**
     * Called after each public read that does not return null, with the total milliseconds read so
     * far.
     */
    public interface OnAudioReadListener {
        public void onAudioRead(long sampleTime);
    }
}
