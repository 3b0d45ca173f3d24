/*
 * The common view of local and remote streams. The track has a setter, so a resource can get its
 * track after it is created, and the core reads the track back.
 */
package cn.rongcloud.rtc.webrtc;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.core.MediaStreamTrack;

/**
 * What the media core needs of a stream: its identity, state and track.
 */
public interface IStreamResource {
    String getTag();

    String getStreamId();

    RCRTCMediaType getMediaType();

    String getUri();

    RCRTCResourceState getResourceState();

    MediaStreamTrack getTrack();

    void setTrack(MediaStreamTrack track);
}
