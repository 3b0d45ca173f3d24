/*
 * Result callback: subclasses must handle onSuccess data, while the failure overload that also
 * takes data is optional and empty by default.
 */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RTCErrorCode;

/**
 * @说明 : 带数据返回的回调
 */
public abstract class IRCRTCResultDataCallback<T> implements IRCRTCFailedCallback {

    public abstract void onSuccess(T data);

    public void onFailed(T data, RTCErrorCode errorCode) {
    }
}
