/*
 * Reports the outcome of a live subscription through onSuccess or onFailed. The stream callbacks
 * deliver each audio or video stream of the live.
 */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.stream.RCRTCAudioInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;

/**
 * Result of a live subscription, and the live streams as they arrive.
 */
public interface RCRTCLiveCallback extends IRCRTCFailedCallback {
    void onSuccess();

    void onVideoStreamReceived(RCRTCVideoInputStream stream);

    void onAudioStreamReceived(RCRTCAudioInputStream stream);
}
