// Stand-in for the native media engine's Java API: the receiver of one remote track.
package cn.rongcloud.rtc.core;

public class RtpReceiver {
    private final MediaStreamTrack track;
    /** The remote stream the track belongs to. */
    final MediaStream stream;
    private FrameDecryptor decryptor;
    private DisposeObserver disposeObserver;

    RtpReceiver(MediaStreamTrack track, MediaStream stream) {
        this.track = track;
        this.stream = stream;
    }

    public MediaStreamTrack track() {
        return track;
    }

    /** One receiver per track, named after it. */
    public String id() {
        return track.id();
    }

    /**
     * It is only stored, then cleared on dispose, and no frame passes through it, unlike the
     * engine, which decrypts incoming frames with it.
     */
    public void setCustomFrameDecryptor(FrameDecryptor decryptor) {
        this.decryptor = decryptor;
    }

    public void setDisposeObserver(DisposeObserver observer) {
        disposeObserver = observer;
    }

    /** Called by the connection when the remote track is gone or the connection is disposed. */
    void dispose() {
        DisposeObserver observer = disposeObserver;
        disposeObserver = null;
        decryptor = null;
        if (observer != null) {
            observer.onDispose(this);
        }
    }

    public interface DisposeObserver {
        void onDispose(RtpReceiver receiver);
    }
}
