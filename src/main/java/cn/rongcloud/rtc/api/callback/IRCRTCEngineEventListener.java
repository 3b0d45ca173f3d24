/*
 * An abstract class, so listeners extend it rather than implement it.
 */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RTCErrorCode;

/**
 * Engine events not tied to a call, such as a failed reconnect.
 */
public abstract class IRCRTCEngineEventListener {

    public abstract void onError(RTCErrorCode errorCode);
}
