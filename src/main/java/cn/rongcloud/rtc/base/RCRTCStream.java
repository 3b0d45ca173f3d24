/*
 * Common view of every local and remote stream: its identity, kind, state, URI and mute flag.
 */
package cn.rongcloud.rtc.base;

/**
 * A local or remote audio/video stream.
 */
public interface RCRTCStream {
    String getStreamId();

    String getTag();

    RCRTCMediaType getMediaType();

    RCRTCResourceState getResourceState();

    String getUri();

    void mute(boolean mute);

    boolean isMute();
}
