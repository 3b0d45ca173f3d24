/*
 * Local video that previews into an RCRTCVideoView, with configurable encoding and an optional
 * custom frame source.
 */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.callback.IRCRTCVideoSource;

/**
 * A local video stream.
 */
public interface RCRTCVideoOutputStream extends RCRTCOutputStream {
    void setVideoView(RCRTCVideoView videoView);

    void setVideoConfig(RCRTCVideoStreamConfig config);

    void setSource(IRCRTCVideoSource videoSource);
}
