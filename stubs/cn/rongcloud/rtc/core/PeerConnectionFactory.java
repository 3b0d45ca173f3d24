// Stand-in for the native media engine's Java API: makes sources, tracks and peer connections.
package cn.rongcloud.rtc.core;

import android.content.Context;

import cn.rongcloud.rtc.core.audio.AudioDeviceModule;
import cn.rongcloud.rtc.core.audio.CustomAudioDeviceModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnectionFactory {
    private Thread signalingThread;
    private final ExecutorService signaling = Executors.newSingleThreadExecutor(task -> {
        signalingThread = new Thread(task, "signaling_thread");
        signalingThread.setDaemon(true);
        return signalingThread;
    });
    final List<PeerConnection> connections = new CopyOnWriteArrayList<>();
    /** Video codecs the connections offer: {payload type, name, rtpmap and fmtp lines}. */
    final String[][] videoCodecs;
    private final CustomAudioDeviceModule adm;

    private PeerConnectionFactory(Builder builder) {
        // Any audio device module other than CustomAudioDeviceModule, or none at all, leaves adm
        // null, so no microphone or speaker ever runs; the engine's factory falls back to a
        // default audio device module instead.
        adm = builder.adm instanceof CustomAudioDeviceModule ? (CustomAudioDeviceModule) builder.adm : null;
        List<String[]> codecs = new ArrayList<>();
        codecs.add(videoCodec("96", "VP8", null));
        codecs.add(videoCodec("98", "VP9", null));
        // The default (hardware) encoders add H264, its high profile first when enabled.
        if (builder.encoderFactory instanceof DefaultVideoEncoderFactory) {
            if (((DefaultVideoEncoderFactory) builder.encoderFactory).highProfile) {
                codecs.add(videoCodec("127", "H264", "640c1f"));
            }
            codecs.add(videoCodec("102", "H264", "42e01f"));
        }
        videoCodecs = codecs.toArray(new String[0][]);
    }

    private static String[] videoCodec(String pt, String name, String profile) {
        return new String[]{pt, name, "a=rtpmap:" + pt + " " + name + "/90000\r\n" + (profile == null ? ""
                : "a=fmtp:" + pt + " level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=" + profile + "\r\n")};
    }

    /** Field trials tune the native engine, which the stand-in does not have. */
    public static void initialize(InitializationOptions options) {
    }

    /**
     * Does nothing here, while the engine applies the field-trials string globally.
     */
    public static void initializeFieldTrials(String fieldTrials) {
    }

    public static Builder builder() {
        return new Builder();
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id, source);
    }

    /**
     * isScreencast is ignored here, while the engine uses it to tune how the source adapts
     * resolution and frame rate.
     */
    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public MediaStream createLocalMediaStream(String id) {
        return new MediaStream(id);
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig,
            MediaConstraints constraints, PeerConnection.Observer observer) {
        // The configuration and constraints are ignored and a connection is always returned,
        // whereas the engine reads ICE servers and policies from rtcConfig and can return null
        // when creation fails.
        PeerConnection connection = new PeerConnection(this, observer);
        connections.add(connection);
        return connection;
    }

    /** Closes the devices and stops the signaling thread; dispose the connections first. */
    public void dispose() {
        invoke(() -> {
            connections.clear();
            updateDevices();
        });
        signaling.shutdown();
    }

    void post(Runnable task) {
        signaling.execute(task);
    }

    /** Runs a task on the signaling thread and waits for it. */
    void invoke(Runnable task) {
        if (Thread.currentThread() == signalingThread) {
            task.run();
            return;
        }
        try {
            signaling.submit(task).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** The microphone records while a connection sends audio, the speaker plays while one receives audio. */
    void updateDevices() {
        boolean record = false;
        boolean play = false;
        for (PeerConnection connection : connections) {
            record |= connection.uses("audio", true);
            play |= connection.uses("audio", false);
        }
        if (adm != null) {
            adm.record.setRunning(record, adm.sampleRate, adm.stereoInput ? 2 : 1);
            adm.track.setRunning(play, adm.sampleRate, adm.stereoOutput ? 2 : 1);
        }
    }

    /** Peak sample of the last microphone buffer, 0 when not recording. */
    int inputLevel() {
        return adm == null ? 0 : adm.record.level;
    }

    public static class Options {
        public boolean disableNetworkMonitor;
        public boolean disableEncryption;
    }

    public static class InitializationOptions {
        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {
            public Builder setFieldTrials(String fieldTrials) {
                return this;
            }

            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static class Builder {
        private VideoEncoderFactory encoderFactory;
        private AudioDeviceModule adm;

        /** Network monitoring and transport encryption: there is no transport here. */
        public Builder setOptions(Options options) {
            return this;
        }

        /** Nothing arrives to decode. */
        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            encoderFactory = factory;
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule adm) {
            this.adm = adm;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory(this);
        }
    }
}
