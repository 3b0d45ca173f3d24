package cn.rongcloud.rtc.api.callback;

/**
 * A custom source of video frames for a video output stream.
 */
public interface IRCRTCVideoSource {
}
