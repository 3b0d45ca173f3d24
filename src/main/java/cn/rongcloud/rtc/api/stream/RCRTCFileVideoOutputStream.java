/*
 * Created by RCRTCEngine.createFileVideoOutputStream; its listener reports when sending starts,
 * completes or fails.
 */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.callback.IRCRTCOnStreamSendListener;

/**
 * A local video stream read from a media file.
 */
public interface RCRTCFileVideoOutputStream extends RCRTCVideoOutputStream {
    void setOnSendListener(IRCRTCOnStreamSendListener listener);
}
