/*
 * Wraps a result callback so that each outcome is first reported through ReportUtil under a fixed
 * tag and then forwarded to the wrapped callback if there is one.
 */
package cn.rongcloud.rtc.engine;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.utils.ReportUtil;

class RTCResultCallbackWrapper extends IRCRTCResultCallback {
    ReportUtil.TAG tag;
    IRCRTCResultCallback callback;
    String roomId = null;
    String keys = null;
    Object[] values = null;

    public RTCResultCallbackWrapper(IRCRTCResultCallback callback, ReportUtil.TAG tag) {
        this.callback = callback;
        this.tag = tag;
    }

    public RTCResultCallbackWrapper(IRCRTCResultCallback callback, ReportUtil.TAG tag, String roomId) {
        this.callback = callback;
        this.tag = tag;
        this.roomId = roomId;
    }

    public RTCResultCallbackWrapper(IRCRTCResultCallback callback, ReportUtil.TAG tag, String keys, Object... values) {
        this.callback = callback;
        this.tag = tag;
        this.keys = keys;
        this.values = values;
    }

    @Override
    public void onSuccess() {
        // The report comes before forwarding, so it is made even when callback is null.
        onExSuccess();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * The report form depends on which constructor was used. A non-empty keys string wins, then a
     * roomId, and otherwise a plain success code is sent. For example, the two-argument
     * constructor leaves both null and reports "code" with CODE_SUCCESS.
     */
    protected void onExSuccess() {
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
     * Failures follow the same order, and a roomId is sent under the single key "roomId".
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
