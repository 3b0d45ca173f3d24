/*
 * Static helpers for raw PCM audio: mixing and weighted appending of two buffers, volume scaling
 * for 8-bit and 16-bit samples, and mapping a volume step to a gain. It also builds a playing
 * AudioTrack from explicit parameters or a MediaFormat, measures a media file's duration, and
 * gives the byte size of a PCM encoding. The 16-bit helpers read samples in native byte order.
 */
package cn.rongcloud.rtc.utils;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.media.MediaPlayer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AudioUtil {
    private static final String KEY_PCM_ENCODING = "pcm-encoding";

    private static float dBPerStep = 0.25f;
    private static float dBConvert = -dBPerStep / 20.0F;

    private AudioUtil() {
    }

    /**
     * Each step below 100 is 0.25 dB of attenuation. Volume 100 gives 1.0, and volume 20 gives
     * 10^(-0.0125 * 80) = 0.1; volume 0 gives 0, which is silence.
     */
    public static float linearToLog(int volume) {
        return volume == 0 ? 0 : (float) Math.pow(10, dBConvert * (100 - volume));
    }

    /**
     * @param audioData1 mix a pcm to pcm
     * @param audioData2 Returns the mixed pcm result
     */
    public static void mixAsShort(byte[] audioData1, ByteBuffer audioData2) {
        // The position and limit are reset so the short view covers the whole buffer. order()
        // switches audioData2 to native order, and that stays set after return. The loop runs over
        // audioData1's sample count, so audioData2 must hold at least as many samples. Averaging
        // keeps the result in range: 30000 and 30000 give 30000.
        audioData2.position(0);
        audioData2.limit(audioData2.capacity());

        ByteBuffer buffer1 = ByteBuffer.wrap(audioData1);
        ShortBuffer sAudioData1 = buffer1.order(ByteOrder.nativeOrder()).asShortBuffer();
        ShortBuffer sAudioData2 = audioData2.order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < sAudioData1.capacity(); i++) {
            short mixed = (short) ((sAudioData1.get(i) + sAudioData2.get(i)) / 2);
            sAudioData2.put(i, mixed);
        }
    }

    /**
     * @param audioData1 append audioData1 with weight mix with audioData2
     * @param audioData2 Returns the appended pcm result
     */
    public static void append(byte[] audioData1, float weight, ByteBuffer audioData2) {
        // Adds each weighted sample of audioData1 onto audioData2 without halving: with weight
        // 0.5, samples 1000 and 2000 give 2500.
        audioData2.position(0);
        audioData2.limit(audioData2.capacity());

        ByteBuffer buffer1 = ByteBuffer.wrap(audioData1);
        ShortBuffer sAudioData1 = buffer1.order(ByteOrder.nativeOrder()).asShortBuffer();
        ShortBuffer sAudioData2 = audioData2.order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < sAudioData1.capacity(); i++) {
            short mixed = (short) ((sAudioData1.get(i) * weight + sAudioData2.get(i)));
            sAudioData2.put(i, mixed);
        }
    }

    /**
     * @param audioData1 mix a pcm to pcm
     * @param audioData2 Returns the mixed pcm result
     */
    public static void mixAsByte(byte[] audioData1, ByteBuffer audioData2) {
        // The loop runs over audioData2's capacity with absolute indices, so audioData1 must be at
        // least that long.
        for (int i = 0; i < audioData2.capacity(); i++) {
            byte mixed = (byte) ((audioData2.get(i) + audioData1[i]) / 2);
            audioData2.put(i, mixed);
        }
    }

    /**
     * Scales each byte and clamps it to the byte range: 100 at volume 2 gives 127.
     */
    public static void adjustVolumeAsByte(byte[] bytes, float vol) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        for (int i = 0; i < buffer.capacity(); i++) {
            byte sample = (byte) Math.max(Byte.MIN_VALUE, Math.min(Byte.MAX_VALUE, buffer.get(i) * vol));
            buffer.put(i, sample);
        }
    }

    public static void adjustVolumeAsByte(ByteBuffer buffer, float vol) {
        for (int i = 0; i < buffer.capacity(); i++) {
            byte sample = (byte) Math.max(Byte.MIN_VALUE, Math.min(Byte.MAX_VALUE, buffer.get(i) * vol));
            buffer.put(i, sample);
        }
    }

    /**
     * Clamps each scaled 16-bit sample: 20000 at volume 2 becomes 32767.
     */
    public static void adjustVolumeAsShort(byte[] bytes, float vol) {
        ShortBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < buffer.capacity(); i++) {
            short sample = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, buffer.get(i) * vol));
            buffer.put(i, sample);
        }
    }

    /**
     * Resets position and limit so every sample is scaled, and leaves the buffer in native byte
     * order.
     */
    public static void adjustVolumeAsShort(ByteBuffer byteBuffer, float vol) {
        byteBuffer.position(0);
        byteBuffer.limit(byteBuffer.capacity());
        ShortBuffer shortBuffer = byteBuffer.order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < shortBuffer.capacity(); i++) {
            short sample = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, shortBuffer.get(i) * vol));
            shortBuffer.put(i, sample);
        }
    }

    /**
     * A channel count of 1 selects mono, and any other count selects stereo. The track streams
     * with the minimum buffer size and is already playing when returned, so the caller must write
     * data to it and release it.
     */
    public static AudioTrack createAudioTrack(int sampleRate, int channelCount, int audioFormat, int streamType) {
        int channelConfig = (channelCount == 1)
                ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = android.media.AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        AudioTrack audioTrack = new AudioTrack(streamType,
                sampleRate,
                channelConfig,
                audioFormat,
                bufferSize, android.media.AudioTrack.MODE_STREAM);
        audioTrack.play();
        return audioTrack;
    }

    /**
     * MediaCodec#getOutputFormat()
     * @param format the output format returns from MediaCodec#getOutputFormat()
     * @return AudioTrack or null if the format is null or lacks sample rate or channel count.
     */
    public static AudioTrack createAudioTrack(MediaFormat format, int streamType) {
        // When the format has no pcm-encoding key, the encoding defaults to 16-bit.
        if (format != null
                && format.containsKey(MediaFormat.KEY_SAMPLE_RATE)
                && format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
            if (format.containsKey(KEY_PCM_ENCODING)) {
                pcmEncoding = format.getInteger(KEY_PCM_ENCODING);
            }

            return createAudioTrack(sampleRate, channelCount, pcmEncoding, streamType);
        }

        return null;
    }

    /**
     * duration of file, milliseconds
     */
    public static int durationOfMediaFile(String url) {
        // Returns -1 if the source cannot be opened or prepared. The player is released in every
        // case.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration();
        } catch (IOException e) {
            return -1;
        } finally {
            mediaPlayer.release();
        }
    }

    /**
     * Throws IllegalArgumentException for any encoding other than 8-bit, 16-bit or float PCM.
     */
    public static int bytesPerSample(int audioFormat) {
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_16BIT:
                return 2;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4;
            default:
                throw new IllegalArgumentException("not supported audio format: " + audioFormat);
        }
    }
}
