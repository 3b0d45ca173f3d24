/*
 * Start and completion name the file stream; failure carries neither the stream nor an error code.
 */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;

/**
 * Progress of sending a file video stream.
 */
public interface IRCRTCOnStreamSendListener {
    void onStart(RCRTCFileVideoOutputStream stream);

    void onComplete(RCRTCFileVideoOutputStream stream);

    void onFailed();
}
