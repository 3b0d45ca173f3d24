/*
 * A local audio stream bound at construction to its user, with its stream id derived from the user
 * id and tag.
 */
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.api.callback.IRCRTCAudioDataListener;
import cn.rongcloud.rtc.base.RCRTCMediaType;

/**
 * A local audio stream. Its audio comes from the device module, so starting it needs nothing.
 */
public class RCAudioOutputStreamImpl extends RCOutputStreamImpl {
    /**
     * Protected so subclasses can read it. It stays null until the app sets a listener.
     */
    protected IRCRTCAudioDataListener mAudioDataListener;

    public RCAudioOutputStreamImpl(String tag, String userId) {
        super(tag, RCRTCMediaType.AUDIO, makeStreamId(userId, tag));
        setUserId(userId);
    }

    @Override
    public void start() {
    }

    /** The app's tap on this stream's PCM, called with each buffer before it is sent. */
    public void setAudioDataListener(IRCRTCAudioDataListener listener) {
        mAudioDataListener = listener;
    }
}
