/*
 * Generic counterpart of the plain result wrapper for callbacks that carry data. It reports each
 * outcome through ReportUtil under a fixed tag, then forwards the outcome and any data to the
 * wrapped callback if there is one.
 */
package cn.rongcloud.rtc.engine;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.utils.ReportUtil;

class RTCResultDataCallbackWrapper<T> extends IRCRTCResultDataCallback<T> {
    ReportUtil.TAG tag;
    /**
     * Held as a raw IRCRTCResultDataCallback, so onSuccess hands t on without a compile-time check
     * against the wrapped callback's data type.
     */
    IRCRTCResultDataCallback callback;
    String roomId = null;
    String keys = null;
    Object[] values = null;

    public RTCResultDataCallbackWrapper(IRCRTCResultDataCallback callback, ReportUtil.TAG tag) {
        this.callback = callback;
        this.tag = tag;
    }

    public RTCResultDataCallbackWrapper(IRCRTCResultDataCallback callback, ReportUtil.TAG tag, String roomId) {
        this.callback = callback;
        this.tag = tag;
        this.roomId = roomId;
    }

    public RTCResultDataCallbackWrapper(IRCRTCResultDataCallback callback, ReportUtil.TAG tag, String keys, Object... values) {
        this.callback = callback;
        this.tag = tag;
        this.keys = keys;
        this.values = values;
    }

    @Override
    public void onSuccess(T t) {
        // Reporting runs first and forwarding only when callback is non-null, so a null callback
        // still produces the report.
        onExSuccess(t);
        if (callback != null) {
            callback.onSuccess(t);
        }
    }

    /**
     * The data t is never part of the report. The same order as failures applies: non-empty keys
     * first, then roomId, then a plain success code.
     */
    protected void onExSuccess(T t) {
        if (!TextUtils.isEmpty(keys)) {
            ReportUtil.appRes(tag, keys, values);
        } else if (roomId != null) {
            ReportUtil.appRes(tag, roomId);
        } else {
            ReportUtil.appRes(tag, "code", ReportUtil.CODE_SUCCESS);
        }
    }

    @Override
    public void onFailed(RTCErrorCode errorCode) {
        onExFailed(errorCode);
        if (callback != null) {
            callback.onFailed(errorCode);
        }
    }

    /**
     * A roomId is sent under the single key "roomId". With neither keys nor roomId, only the tag
     * and error code are reported.
     */
    protected void onExFailed(RTCErrorCode errorCode) {
        if (!TextUtils.isEmpty(keys)) {
            ReportUtil.appError(tag, errorCode, keys, values);
        } else if (roomId != null) {
            ReportUtil.appError(tag, errorCode, "roomId", new Object[]{roomId});
        } else {
            ReportUtil.appError(tag, errorCode);
        }
    }
}
