/*
 * Both IRCRTCResultCallback and RCRTCLiveCallback inherit this single failure method.
 */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RTCErrorCode;

/**
 * Failure half of every result callback.
 */
public interface IRCRTCFailedCallback {
    void onFailed(RTCErrorCode errorCode);
}
