/*
 * Adapts a typed result callback to whichever callback type the caller gave. onSuccess chooses the
 * data or no-data form with instanceof, and onFailed works for any non-null callback.
 */
package cn.rongcloud.rtc.engine.action;

import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.RTCEngineImpl;

/**
 * Hands a queued action's result to the caller's callback, which may be null, a data callback or
 * a plain result callback. It runs on the callback thread, or inline on the engine thread when
 * switchThreadToCall is false.
 */
class PubSubActionResultCallback<T> extends IRCRTCResultDataCallback<T> {
    private final IRCRTCFailedCallback mCallback;
    private final boolean mSwitchThreadToCall;

    PubSubActionResultCallback(IRCRTCFailedCallback callback, boolean switchThreadToCall) {
        mCallback = callback;
        mSwitchThreadToCall = switchThreadToCall;
    }

    @Override
    public void onSuccess(T data) {
        call(() -> {
            // The data form is tested first, so a callback implementing both receives only
            // onSuccess(data). A null or failure-only callback gets nothing on success.
            if (mCallback instanceof IRCRTCResultDataCallback) {
                ((IRCRTCResultDataCallback<T>) mCallback).onSuccess(data);
            } else if (mCallback instanceof IRCRTCResultCallback) {
                ((IRCRTCResultCallback) mCallback).onSuccess();
            }
        });
    }

    @Override
    public void onFailed(RTCErrorCode errorCode) {
        call(() -> {
            if (mCallback != null) {
                mCallback.onFailed(errorCode);
            }
        });
    }

    private void call(Runnable runnable) {
        // When true, the runnable is posted and this method returns before the callback runs; when
        // false, the callback finishes before this method returns.
        if (mSwitchThreadToCall) {
            RTCEngineImpl.getInstance().postCallback(runnable);
        } else {
            runnable.run();
        }
    }
}
