// Stand-in for the native media engine's Java API: a video track with its source and sinks.
package cn.rongcloud.rtc.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private VideoSource source;
    private final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    /** Remote tracks have no source. */
    VideoTrack(String id, VideoSource source) {
        super(id, "video");
        this.source = source;
    }

    public void setVideoSource(VideoSource source) {
        this.source = source;
    }

    public VideoSource getVideoSource() {
        return source;
    }

    /**
     * Null and repeats are kept; the engine's track rejects null, skips repeats.
     */
    public void addSink(VideoSink sink) {
        sinks.add(sink);
    }

    public void dispose() {
        sinks.clear();
    }
}
