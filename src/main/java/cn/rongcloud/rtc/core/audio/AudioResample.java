/*
 * Resamples PCM between sample rates, channel counts and sample widths through a native handle.
 * The constructor creates the handle and precomputes how many output bytes one input byte becomes.
 * resample copies input into a direct buffer whose address the native side holds, lets native code
 * write into a second cached direct buffer, and copies the returned byte count into a new array.
 * The buffers are replaced only when a larger input arrives. After destroy frees the handle,
 * resample returns null.
 */
package cn.rongcloud.rtc.core.audio;

import android.media.AudioFormat;

import cn.rongcloud.rtc.utils.FinLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioResample {

    /**
     * Handle passed to every native call; it is freed by destroy.
     */
    private long nativeAudioResampleJni;
    private ByteBuffer inputDirectBuffer;
    private ByteBuffer outputDirectBuffer;
    /**
     * Output bytes per input byte; for example, 44.1 kHz stereo 16-bit to 48 kHz mono 16-bit gives
     * 1 × 1.088 × 0.5 ≈ 0.544.
     */
    private float factor;
    /**
     * Largest input size so far; starting at 0 forces the buffers to be created on the first call.
     */
    private int mInputBufferSize = 0;
    private boolean release = false;

    private final Object releaseLock = new Object();

    private static final String TAG = "AudioResample";
    /**
     * Same value as AudioFormat.ENCODING_PCM_FLOAT, a 4-byte float sample.
     */
    private static final int ENCODING_PCM_FLOAT = 4;


    public AudioResample(int inSampleRate, int inChannel, int inAudioBitWidth, int outSampleRate,
                         int outChannel, int outAudioBitWidth) {
        FinLog.i(TAG, "inSampleRate: " + inSampleRate + ", inChannelCount: " + inChannel
                + ", inBitWidth: " + inAudioBitWidth
                + ", outSampleRate: " + outSampleRate + ", outChannelCount: " + outChannel
                + ", outBitWidth: " + outAudioBitWidth);
        nativeAudioResampleJni = nativeCreateAudioResample(inSampleRate,
                inChannel, inAudioBitWidth,
                outSampleRate, outChannel,
                outAudioBitWidth);
        // An error is only logged; the object is still built.
        int error = nativeGetError(nativeAudioResampleJni);
        if (error != 0) {
            FinLog.e(TAG, "native error: " + error);
        }
        int inBytesPerSampleCount = bytesPerSample(inAudioBitWidth);
        int outBytesPerSampleCount = bytesPerSample(outAudioBitWidth);
        float factorBytesPerSample =
                (float) outBytesPerSampleCount / (float) inBytesPerSampleCount;
        float factorSampleRate = (float) outSampleRate / (float) inSampleRate;
        float factorChannelCount = (float) outChannel / (float) inChannel;
        factor = factorBytesPerSample * factorSampleRate * factorChannelCount;
    }

    public byte[] resample(byte[] inputBuffer) {
        // Null or empty input yields null rather than an empty array.
        if (inputBuffer == null || inputBuffer.length == 0) return null;
        int inputBufferSize = inputBuffer.length;
        int length = 0;

        // The lock keeps the buffer caching and nativeResample from running during or after
        // nativeDestroy.
        synchronized (releaseLock) {
            if (release) {
                return null;
            }
            if (inputBufferSize > mInputBufferSize) {
                FinLog.i(TAG, "old buffer size: " + mInputBufferSize + ", new buffer size: "
                        + inputBufferSize);
                createAndCacheInputByteBuffer(inputBufferSize);
                // Sized 1.5 times the expected output; 10 ms of 44.1 kHz stereo (1764 bytes) at
                // factor 0.544 expects 960 bytes and allocates about 1440.
                createAndCacheOutputByteBuffer((int) (inputBufferSize * factor * 1.5d));
                mInputBufferSize = inputBufferSize;
            }

            // A smaller input reuses the larger buffer; its real size is passed to nativeResample
            // explicitly.
            inputDirectBuffer.clear();
            inputDirectBuffer.put(inputBuffer);
            // Returns how many bytes native code wrote into the output buffer.
            length = nativeResample(nativeAudioResampleJni, inputBufferSize);
        }
        // The result is copied from the start of the output buffer into a fresh array, so the
        // caller can keep it across calls.
        byte[] resultBuffer = new byte[length];
        outputDirectBuffer.clear();
        outputDirectBuffer.get(resultBuffer);
        return resultBuffer;
    }

    public void destroy() {
        FinLog.i(TAG, "destroy");
        synchronized (releaseLock) {
            // A second destroy must not free the native handle again.
            if (release) {
                return;
            }
            nativeDestroy(nativeAudioResampleJni);
            release = true;
        }
    }

    /**
     * Float is 4 bytes, 8-bit is 1, and every other width is taken as 2.
     */
    private int bytesPerSample(int bitWidth) {
        switch (bitWidth) {
            case ENCODING_PCM_FLOAT:
                return 4;
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            default:
                return 2;
        }
    }

    private void createAndCacheInputByteBuffer(int inputBufferSize) {
        inputDirectBuffer = newDirectByteBuffer(inputBufferSize);
        // Native code keeps the buffer's address, so each new buffer must be cached again before
        // the next nativeResample.
        nativeCacheInDirectBufferAddress(nativeAudioResampleJni, inputDirectBuffer);
    }

    private void createAndCacheOutputByteBuffer(int outputBufferSize) {
        outputDirectBuffer = newDirectByteBuffer(outputBufferSize);
        nativeCacheOutDirectBufferAddress(nativeAudioResampleJni, outputDirectBuffer);
    }

    private native static long nativeCreateAudioResample(int inSampleRate,
                                                         int inChannelCount,
                                                         int inAudioBitWidth, int outSampleRate,
                                                         int outChannelCount,
                                                         int outAudioBitWidth);

    private native void nativeCacheInDirectBufferAddress(long nativeAudioResampleJni, ByteBuffer buffer);

    private native void nativeCacheOutDirectBufferAddress(long nativeAudioResampleJni, ByteBuffer buffer);

    private native int nativeResample(long nativeAudioResampleJni, int inputSize);

    private native void nativeDestroy(long nativeAudioResampleJni);

    private native int nativeGetError(long nativeAudioResampleJni);


    /**
     * Direct so native code can address the memory; native byte order so samples match the native
     * side's endianness.
     */
    private ByteBuffer newDirectByteBuffer(int capacity) {
        return ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
    }

}
