// Stand-in for the native resampler of the media engine library: a Robolectric shadow of
// AudioResample (registered in src/test/resources/robolectric.properties) doing its native
// methods in Java.
package cn.rongcloud.rtc.core.audio;

import android.media.AudioFormat;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * PCM in the buffers' byte order: 8-bit unsigned, 16-bit signed or float. Channels are averaged
 * down to mono or copied up, the rate is changed by linear interpolation.
 */
@Implements(AudioResample.class)
public class ShadowAudioResample {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Format> FORMATS = new ConcurrentHashMap<>();

    private ByteBuffer input;
    private ByteBuffer output;

    /** The two sides of one resampler; an encoding is an AudioFormat.ENCODING_PCM_* value. */
    private static class Format {
        int inRate;
        int inChannels;
        int inEncoding;
        int outRate;
        int outChannels;
        int outEncoding;
    }

    @Implementation
    protected static long nativeCreateAudioResample(int inSampleRate, int inChannelCount,
                                                    int inAudioBitWidth, int outSampleRate,
                                                    int outChannelCount, int outAudioBitWidth) {
        Format format = new Format();
        format.inRate = inSampleRate;
        format.inChannels = inChannelCount;
        format.inEncoding = inAudioBitWidth;
        format.outRate = outSampleRate;
        format.outChannels = outChannelCount;
        format.outEncoding = outAudioBitWidth;
        long handle = NEXT_HANDLE.getAndIncrement();
        FORMATS.put(handle, format);
        return handle;
    }

    @Implementation
    protected void nativeCacheInDirectBufferAddress(long nativeAudioResampleJni, ByteBuffer buffer) {
        input = buffer;
    }

    @Implementation
    protected void nativeCacheOutDirectBufferAddress(long nativeAudioResampleJni, ByteBuffer buffer) {
        output = buffer;
    }

    /** Converts inputSize bytes of the input buffer and returns the bytes written to the output. */
    @Implementation
    protected int nativeResample(long nativeAudioResampleJni, int inputSize) {
        Format format = FORMATS.get(nativeAudioResampleJni);
        int inFrames = inputSize / (format.inChannels * bytes(format.inEncoding));
        int outSampleBytes = bytes(format.outEncoding);
        int outFrameBytes = format.outChannels * outSampleBytes;
        int outFrames = (int) Math.min((long) inFrames * format.outRate / format.inRate,
                output.capacity() / outFrameBytes);
        for (int i = 0; i < outFrames; i++) {
            double position = (double) i * format.inRate / format.outRate;
            int frame = (int) position;
            int next = Math.min(frame + 1, inFrames - 1);
            for (int c = 0; c < format.outChannels; c++) {
                double a = sample(format, frame, c);
                double b = sample(format, next, c);
                put(i * outFrameBytes + c * outSampleBytes, format.outEncoding, a + (b - a) * (position - frame));
            }
        }
        return outFrames * outFrameBytes;
    }

    @Implementation
    protected void nativeDestroy(long nativeAudioResampleJni) {
        FORMATS.remove(nativeAudioResampleJni);
    }

    @Implementation
    protected int nativeGetError(long nativeAudioResampleJni) {
        return 0;
    }

    /** Output channel c of an input frame, from -1 to 1. */
    private double sample(Format format, int frame, int c) {
        int inChannels = format.inChannels;
        int size = bytes(format.inEncoding);
        if (format.outChannels == 1 && inChannels > 1) {
            double sum = 0;
            for (int k = 0; k < inChannels; k++) {
                sum += get((frame * inChannels + k) * size, format.inEncoding);
            }
            return sum / inChannels;
        }
        return get((frame * inChannels + Math.min(c, inChannels - 1)) * size, format.inEncoding);
    }

    private double get(int at, int encoding) {
        switch (bytes(encoding)) {
            case 4:
                return input.getFloat(at);
            case 1:
                return ((input.get(at) & 0xff) - 128) / 128d;
            default:
                return input.getShort(at) / 32768d;
        }
    }

    private void put(int at, int encoding, double value) {
        switch (bytes(encoding)) {
            case 4:
                output.putFloat(at, (float) Math.max(-1, Math.min(1, value)));
                break;
            case 1:
                output.put(at, (byte) Math.max(0, Math.min(255, Math.round(value * 128) + 128)));
                break;
            default:
                output.putShort(at, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value * 32768))));
        }
    }

    /** As AudioResample counts them: float 4, 8-bit 1, anything else 2. */
    private static int bytes(int encoding) {
        return encoding == AudioFormat.ENCODING_PCM_FLOAT ? 4 : encoding == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
    }
}
