/*
 * Robolectric tests of RCRTCEngine's audio paths: microphone capture, volume, disable state and
 * scenario; speaker routing and remote PCM; the audio mixer playing files and pushed PCM; and
 * AudioBufferStream's framing. Robolectric shadows take the hardware's place: ShadowAudioRecord
 * feeds microphone samples, ShadowAudioTrack reports what is played, and ShadowMediaExtractor and
 * ShadowMediaPlayer describe the files. Room setup and waiting use EngineTestBase helpers such as
 * join, done, next and await. Shadow listeners are static and the mixer is a singleton, so each
 * test removes its own listeners in finally to leave later tests unaffected.
 */
package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import cn.rongcloud.rtc.api.RCRTCAudioMixer;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.base.RCRTCParamsType.AudioScenario;
import cn.rongcloud.rtc.center.stream.RCMicOutputStreamImpl;
import cn.rongcloud.rtc.core.OnAudioBufferAvailableListener;
import cn.rongcloud.rtc.core.audio.AudioMixer;
import cn.rongcloud.rtc.utils.AudioBufferStream;

import io.rong.imlib.IMServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Microphone, speaker, remote PCM and the audio mixer through RCRTCEngine. */
@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest extends EngineTestBase {
    /**
     * Robolectric's AudioManager, read back to check the speakerphone and the audio mode.
     */
    private final AudioManager audioManager =
            (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

    @Test
    public void microphoneVolumeDisableScenarioConfigAndLocalPcm() throws Exception {
        // The microphone hears a steady tone of sample value 1000.
        List<AudioRecord> records = microphone((short) 1000);
        RCRTCRoom room = join();
        RCRTCMicOutputStream mic = engine.getDefaultAudioStream();
        BlockingQueue<Short> samples = new LinkedBlockingQueue<>();
        // Reads the first 16-bit sample of each captured frame, little-endian.
        mic.setAudioDataListener(frame -> {
            samples.add(ByteBuffer.wrap(frame.getBytes()).order(ByteOrder.LITTLE_ENDIAN).getShort(0));
            return null;
        });
        room.getLocalUser().publishStream(mic, done());
        assertEquals("ok", next());
        // The first frame still carries the raw 1000 because the volume is untouched so far.
        assertEquals(1000, (short) samples.poll(5, TimeUnit.SECONDS));
        mic.adjustRecordingVolume(20);
        // 20 is a gain of 0.1 on the log curve.
        await("volume", () -> Objects.equals(samples.poll(), (short) 100));

        mic.setMicrophoneDisable(true);
        assertTrue(mic.isMicrophoneDisable());
        // The disable state shows up in uris for u1 as state 1, and enabling sets it back to 0.
        await("disabled", () -> uris(roomId, "u1").contains("\"state\":1"));
        mic.setMicrophoneDisable(false);
        await("enabled", () -> uris(roomId, "u1").contains("\"state\":0"));

        mic.changeAudioScenario(AudioScenario.MUSIC, null);
        // The audio mode is checked at once, but the record source only with await, since a new
        // AudioRecord must be opened for it; the last record in the list is the newest.
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        await("music source", () -> records.get(records.size() - 1).getAudioSource()
                == MediaRecorder.AudioSource.DEFAULT);
        mic.changeAudioScenario(AudioScenario.DEFAULT, null);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        await("voice source", () -> records.get(records.size() - 1).getAudioSource()
                == MediaRecorder.AudioSource.VOICE_COMMUNICATION);

        mic.setAudioConfig(RCRTCAudioStreamConfig.Builder.create().buildMusicMode());
        mic.setAudioConfig(RCRTCAudioStreamConfig.Builder.create().buildDefaultMode());
        samples.clear();
        // After both config switches and a cleared queue, frames still carry 100, so the recording
        // volume survives them.
        assertEquals(100, (short) samples.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void speakerRemotePcmAndMuteAllRemoteAudio() throws Exception {
        RCRTCEngine.getInstance().enableSpeaker(true);
        assertTrue(audioManager.isSpeakerphoneOn());
        RCRTCEngine.getInstance().enableSpeaker(false);
        assertFalse(audioManager.isSpeakerphoneOn());

        RCRTCRoom room = join();
        // A second user joins through the server; nextEvent takes the resulting event before u2
        // publishes.
        IMServer.getInstance().joinRTCRoom(roomId, "u2", null);
        nextEvent();
        List<RCRTCInputStream> streams = publishRemote("RongCloudRTC", 0);
        BlockingQueue<Integer> frames = new LinkedBlockingQueue<>();
        // 960 bytes is the 10 ms frame size the listener is asserted to receive; filling it with 7
        // makes the returned audio recognisable at the speaker.
        byte[] tone = new byte[960];
        Arrays.fill(tone, (byte) 7);
        // The app's listener gets each 10 ms of received audio and hands back what is played.
        room.setRemoteAudioDataListener(frame -> {
            frames.add(frame.getBytes().length);
            return tone;
        });
        BlockingQueue<Byte> played = new LinkedBlockingQueue<>();
        // Records the first byte of every buffer written to any AudioTrack.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.add(data[0]);
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            room.getLocalUser().subscribeStreams(streams, done());
            assertEquals("ok", next());
            assertEquals(960, (int) frames.poll(5, TimeUnit.SECONDS));
            await("played", () -> Objects.equals(played.poll(), (byte) 7));
            room.muteAllRemoteAudio(true);
            // Muting makes the speaker get zeros although the listener still returns 7s; await
            // skips writes made before the switch.
            await("muted", () -> Objects.equals(played.poll(), (byte) 0));
            room.muteAllRemoteAudio(false);
            await("unmuted", () -> Objects.equals(played.poll(), (byte) 7));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    @Test
    public void mixerPlaysAFileToItsEndAndRefusesOneWithoutAudio() throws Exception {
        RCRTCRoom room = join();
        room.getLocalUser().publishStream(engine.getDefaultAudioStream(), done());
        assertEquals("ok", next());
        RCRTCAudioMixer mixer = RCRTCAudioMixer.getInstance();
        BlockingQueue<String> states = new LinkedBlockingQueue<>();
        mixer.setAudioMixingStateChangeListener(() -> states.add("end"));
        File file = File.createTempFile("song", ".m4a");
        file.deleteOnExit();
        // The file is still empty and no media is registered for it yet, so the mixer refuses it.
        assertFalse(mixer.startMix(file.getPath(), RCRTCAudioMixer.Mode.MIX, true, 1));

        byte[] pcm = song(file);
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, f) -> played.write(data, 0, data.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            // The duration comes from the 1000 ms media info that song registered, even before
            // mixing starts.
            assertEquals(1000, mixer.getDurationMillis(file.getPath()));
            assertTrue(mixer.startMix(file.getPath(), RCRTCAudioMixer.Mode.MIX, true, 1));
            assertEquals(1000, mixer.getDurationMillis());
            assertEquals("end", states.poll(5, TimeUnit.SECONDS));
            // With the third argument true, the speaker receives exactly the file's decoded PCM.
            assertArrayEquals(pcm, played.toByteArray());

            assertTrue(mixer.startMix(file.getPath(), RCRTCAudioMixer.Mode.REPLACE, false, 1));
            mixer.pause();
            mixer.seekTo(0.5f);
            mixer.resume();
            mixer.setVolume(150);
            // A volume of 150 is read back as 100.
            assertEquals(100, mixer.getMixingVolume());
            mixer.stop();
            assertEquals("end", states.poll(5, TimeUnit.SECONDS));
            // Stopping ends the mix early, fires the end callback and clears the duration to 0.
            assertEquals(0, mixer.getDurationMillis());

            // Pushed PCM mixes until stopped.
            mixer.write(pcm, 48000, 1, AudioFormat.ENCODING_PCM_16BIT, 50, RCRTCAudioMixer.Mode.MIX);
            assertEquals(50, mixer.getMixingVolume());
            mixer.stop();
            assertEquals("end", states.poll(5, TimeUnit.SECONDS));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
            mixer.setAudioMixingStateChangeListener(null);
        }
    }

    @Test
    public void mixerStartedAgainWithoutAMicrophoneStreamStopsTheFirstMix() throws Exception {
        AudioMixer mixer = AudioMixer.getInstance();
        BlockingQueue<String> states = new LinkedBlockingQueue<>();
        mixer.setAudioMixingStateChangeListener(() -> states.add("end"));
        // Detaches the microphone stream so the mixer runs without one; finally restores the
        // engine's default stream for later tests.
        mixer.setDefaultAudioStream(null);
        File file = File.createTempFile("song", ".m4a");
        file.deleteOnExit();
        song(file);
        try {
            assertTrue(mixer.startMix(file.getPath(), RCRTCAudioMixer.Mode.MIX, false, 1));
            assertTrue(mixer.startMix(file.getPath(), RCRTCAudioMixer.Mode.MIX, false, 1));
            // The first mix ended before the second began.
            assertEquals("end", states.poll());
            mixer.stop();
            assertEquals("end", states.poll());
        } finally {
            mixer.setAudioMixingStateChangeListener(null);
            mixer.setDefaultAudioStream((RCMicOutputStreamImpl) engine.getDefaultAudioStream());
        }
    }

    @Test
    public void mixerRefusingAFileItCannotPlayLeavesNoDecoderThread() throws Exception {
        steadyPcmFile(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 4800);
        // The file's audio track tells no channel count, so no track can play it.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 48000);
        // Every file descriptor opened for extraction now maps to the data source "mute", so
        // opening the temp file finds the track added below.
        DataSource.setFileDescriptorTransform((fd, offset) -> "mute");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("mute"), format, new byte[9600]);
        File file = File.createTempFile("mute", ".m4a");
        file.deleteOnExit();
        // Counts the AudioDecoder threads first, so the await can require the refused mix's
        // decoder thread to be gone.
        long before = decoderThreads();
        assertFalse(RCRTCAudioMixer.getInstance().startMix(file.getPath(), RCRTCAudioMixer.Mode.MIX, false, 1));
        await("released", () -> decoderThreads() <= before);
    }

    private static long decoderThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("AudioDecoder")).count();
    }

    @Test
    public void bufferStreamReadsAWholeBufferAndKeepsARestItCannotFinish() {
        AudioBufferStream stream = new AudioBufferStream(48000, 1, 48000, 1);
        try {
            // Sizes are in frames and reads return bytes: 480 mono 16-bit frames are 960 bytes,
            // and 300 frames are 600.
            stream.write(tone((short) 1, 480));
            // A read of exactly what one buffer holds gets it all.
            assertEquals(960, stream.read(480).length);
            stream.write(tone((short) 2, 480));
            assertEquals(600, stream.read(300).length);
            // The 180 frames left are too few and nothing follows yet: they stay for the next read.
            assertNull(stream.read(300));
            stream.write(tone((short) 3, 480));
            // These 300 frames are the 180 twos left over and the first 120 threes. So sample 0 is
            // 2 and sample 299, at byte 598, is 3, while 360 threes stay behind.
            ByteBuffer read = ByteBuffer.wrap(stream.read(300)).order(ByteOrder.nativeOrder());
            assertEquals(2, read.getShort(0));
            assertEquals(3, read.getShort(598));
        } finally {
            stream.release();
        }
    }

    /** frames 16-bit mono samples of the given value, in the order the resampler reads them. */
    private static byte[] tone(short sample, int frames) {
        ByteBuffer pcm = ByteBuffer.allocate(frames * 2).order(ByteOrder.nativeOrder());
        for (int i = 0; i < frames; i++) {
            pcm.putShort(sample);
        }
        return pcm.array();
    }

    /** The microphone hears a steady tone of the given sample value; returns the records opened. */
    private static List<AudioRecord> microphone(short sample) {
        // A thread-safe list, since records may be opened on the engine's threads while the test
        // reads it.
        List<AudioRecord> records = new CopyOnWriteArrayList<>();
        // The provider runs for every AudioRecord created and gives it a source that fills each
        // read with the tone.
        ShadowAudioRecord.setSourceProvider(record -> {
            records.add(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                    // Writes through a duplicate so the caller's buffer position is untouched,
                    // filling size bytes as size / 2 little-endian samples and reporting all of
                    // them read.
                    ByteBuffer out = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
                    for (int i = 0; i < size / 2; i++) {
                        out.putShort(sample);
                    }
                    return size;
                }
            };
        });
        return records;
    }

    /** The file: one second of 48 kHz mono of sample value 771, decoded 50 ms of audio per 20 ms of work. */
    private static byte[] song(File file) {
        byte[] pcm = steadyPcmFile(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 4800);
        // Registers a 1000 ms duration for the file's path, which getDurationMillis reports.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return pcm;
    }

    @Test
    public void mixerSendsTheFileThroughTheMicrophoneAndLoops() throws Exception {
        microphone((short) 1000);
        RCRTCRoom room = join();
        RCMicOutputStreamImpl mic = (RCMicOutputStreamImpl) engine.getDefaultAudioStream();
        room.getLocalUser().publishStream(mic, done());
        assertEquals("ok", next());
        RCRTCAudioMixer mixer = RCRTCAudioMixer.getInstance();
        // Volume 100 leaves the file's samples unscaled, so REPLACE sends 771 as it is.
        mixer.setVolume(100);
        BlockingQueue<String> states = new LinkedBlockingQueue<>();
        mixer.setAudioMixingStateChangeListener(() -> states.add("end"));
        File file = File.createTempFile("song", ".m4a");
        file.deleteOnExit();
        song(file);
        // What the microphone sends: its buffer after the mixer, which registers first.
        BlockingQueue<Short> sent = new LinkedBlockingQueue<>();
        OnAudioBufferAvailableListener sending = (buffer, size, sampleRate, channels, format) ->
                sent.add(buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN).getShort(0));
        try {
            for (RCRTCAudioMixer.Mode mode : new RCRTCAudioMixer.Mode[]{RCRTCAudioMixer.Mode.REPLACE, RCRTCAudioMixer.Mode.MIX}) {
                // Two passes of the file, then the end.
                assertTrue(mixer.startMix(file.getPath(), mode, false, 2));
                mic.registerAudioBufferListener(sending);
                // MIX averages the file's 771 with the microphone's 1000.
                short expected = (short) (mode == RCRTCAudioMixer.Mode.MIX ? 885 : 771);
                await(mode.name(), () -> sent.contains(expected));
                // Two passes of the one-second file end well within the 5 s wait.
                assertEquals("end", states.poll(5, TimeUnit.SECONDS));
                // onMixEnd comes before the ending mix clears its fields; the next mix starts after.
                await("cleared", () -> mixer.getDurationMillis() == 0);
                mic.unregisterAudioBufferListener(sending);
                // Unregistering and clearing keep REPLACE samples from satisfying the MIX check.
                sent.clear();
            }
        } finally {
            // Covers a failure inside the loop that skipped the unregister above.
            mic.unregisterAudioBufferListener(sending);
            mixer.setAudioMixingStateChangeListener(null);
        }
    }
}
