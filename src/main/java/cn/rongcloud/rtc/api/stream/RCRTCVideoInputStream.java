/*
 * Remote video that renders into the RCRTCVideoView set on it, with a selectable stream type.
 */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCStreamType;

/**
 * A remote video stream, rendered into its video view once subscribed.
 */
public interface RCRTCVideoInputStream extends RCRTCInputStream {
    void setVideoView(RCRTCVideoView videoView);

    RCRTCVideoView getVideoView();

    void setStreamType(RCRTCStreamType streamType);

    RCRTCStreamType getStreamType();
}
