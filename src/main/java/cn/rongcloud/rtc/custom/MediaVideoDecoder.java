/*
 * Base class for file video decoders. create() always returns the MediaVideoDecoder16 subclass,
 * and the listener set here receives the frames.
 */
package cn.rongcloud.rtc.custom;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * Decodes the video track of a media file into NV21 frames for the frame listener.
 */
public abstract class MediaVideoDecoder extends MediaDecoder {
    protected OnFrameAvailableListener mOnFrameAvailableListener;

    public static MediaVideoDecoder create() {
        return new MediaVideoDecoder16();
    }

    public void setFrameListener(OnFrameAvailableListener listener) {
        mOnFrameAvailableListener = listener;
    }

    /**
     * Selects the first video track and returns its index, or -1 when there is none.
     */
    protected int selectVideoTrack(MediaExtractor extractor) {
        // Scans tracks in index order and selects only the first track whose MIME type starts with
        // video/, so any later video tracks stay unselected. A track whose format has no MIME
        // entry is skipped.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }
}
