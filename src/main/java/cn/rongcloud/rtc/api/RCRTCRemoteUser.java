/*
 * Read access to a remote user's streams, plus switching between its normal and tiny stream.
 */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.List;

/**
 * Another user in the room and the streams it publishes.
 */
public interface RCRTCRemoteUser {
    String getUserId();

    List<RCRTCInputStream> getStreams();

    /**
     * A stream is identified by its tag and media type together.
     */
    RCRTCInputStream getStream(String tag, RCRTCMediaType mediaType);

    boolean containsStream(RCRTCInputStream stream);

    void switchToNormalStream(IRCRTCResultCallback callback);

    void switchToTinyStream(IRCRTCResultCallback callback);
}
