/*
 * Record of a remote stream. User, tag, media type, stream id and URI come in through the
 * constructor, and the subscribe state starts at INIT until setSubscribeState changes it.
 */
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCSubscribeState;

/**
 * A stream published by a remote user, with whether this client subscribes to it.
 */
public class RCInputStreamImpl extends RCStreamImpl implements RCRTCInputStream {
    private RCRTCSubscribeState mSubscribeState = RCRTCSubscribeState.INIT;

    public RCInputStreamImpl(String userId, String tag, RCRTCMediaType type, String streamId, String uri) {
        super(tag, type, streamId);
        setUserId(userId);
        setUri(uri);
    }

    /**
     * Replaces the id given at construction by writing the protected field inherited from
     * RCStreamImpl.
     */
    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public RCRTCSubscribeState getSubscribeState() {
        return mSubscribeState;
    }

    public void setSubscribeState(RCRTCSubscribeState subscribeState) {
        mSubscribeState = subscribeState;
    }
}
