// Stand-in for the native media engine's Java API: a stream of audio and video tracks under one id.
package cn.rongcloud.rtc.core;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    /** Video tracks that outlive the stream (the stream's dispose leaves them alone). */
    final List<VideoTrack> preservedVideoTracks = new ArrayList<>();
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public synchronized void addTrack(MediaStreamTrack track) {
        if (track instanceof AudioTrack) {
            audioTracks.add((AudioTrack) track);
        } else {
            videoTracks.add((VideoTrack) track);
        }
    }

    public synchronized void addPreservedTrack(VideoTrack track) {
        preservedVideoTracks.add(track);
    }

    public synchronized void removeTrack(MediaStreamTrack track) {
        audioTracks.remove(track);
        videoTracks.remove(track);
        preservedVideoTracks.remove(track);
    }

    public synchronized int getAllTrackSize() {
        return audioTracks.size() + videoTracks.size() + preservedVideoTracks.size();
    }

    /** Every track of the stream, preserved ones included. */
    synchronized List<MediaStreamTrack> tracks() {
        List<MediaStreamTrack> all = new ArrayList<MediaStreamTrack>(audioTracks);
        all.addAll(videoTracks);
        all.addAll(preservedVideoTracks);
        return all;
    }

    /**
     * Audio tracks are only dropped, not disposed. The real stream disposes its audio tracks as
     * well as its video tracks.
     */
    public synchronized void dispose() {
        for (VideoTrack track : videoTracks) {
            track.dispose();
        }
        audioTracks.clear();
        videoTracks.clear();
        preservedVideoTracks.clear();
    }
}
