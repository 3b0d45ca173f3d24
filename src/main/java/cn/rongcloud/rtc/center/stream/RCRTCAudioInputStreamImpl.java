/*
 * Builds remote audio stream records with the media type fixed to AUDIO, either from a server
 * resource description or from plain ids.
 */
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.api.stream.RCRTCAudioInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;

/**
 * A remote audio stream.
 */
public class RCRTCAudioInputStreamImpl extends RCInputStreamImpl implements RCRTCAudioInputStream {

    public RCRTCAudioInputStreamImpl(String userId, MediaResourceInfo info) {
        super(userId, info.getTag(), RCRTCMediaType.AUDIO, info.getStreamId(), info.getUri());
        // Only this constructor copies a resource state; the others keep the base class default.
        setResourceState(info.getRCRTCResourceState());
    }

    public RCRTCAudioInputStreamImpl(String userId, String tag, String streamId) {
        // With no URI given, the URI is set to the empty string.
        super(userId, tag, RCRTCMediaType.AUDIO, streamId, "");
    }

    public RCRTCAudioInputStreamImpl(String userId, String tag, String streamId, String uri) {
        super(userId, tag, RCRTCMediaType.AUDIO, streamId, uri);
    }
}
