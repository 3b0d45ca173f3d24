// Stand-in for the native media engine's Java API: the sender of one local track.
package cn.rongcloud.rtc.core;

public class RtpSender {
    private final MediaStreamTrack track;
    private FrameEncryptor encryptor;
    private DisposeObserver disposeObserver;

    RtpSender(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }

    /** One sender per track, named after it. */
    public String id() {
        return track.id();
    }

    /**
     * It is only stored, and no frame is encrypted with it, unlike the engine, which encrypts
     * outgoing frames with it.
     */
    public void setCustomFrameEncryptor(FrameEncryptor encryptor) {
        this.encryptor = encryptor;
    }

    public void setDisposeObserver(DisposeObserver observer) {
        disposeObserver = observer;
    }

    /** Drops this handle's encryptor and tells the observer; the track stays on the connection. */
    public void dispose() {
        DisposeObserver observer = disposeObserver;
        disposeObserver = null;
        encryptor = null;
        if (observer != null) {
            observer.onDispose(this);
        }
    }

    public interface DisposeObserver {
        void onDispose(RtpSender sender);
    }
}
