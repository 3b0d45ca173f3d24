// Stand-in for the native media engine's Java API: an audio track.
package cn.rongcloud.rtc.core;

public class AudioTrack extends MediaStreamTrack {
    private final AudioSource source;

    /** Remote tracks have no source. */
    AudioTrack(String id, AudioSource source) {
        super(id, "audio");
        this.source = source;
    }

    public AudioSource getAudioSource() {
        return source;
    }
}
