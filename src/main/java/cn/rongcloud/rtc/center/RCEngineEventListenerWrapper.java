/*
 * Turns each engine callback into a task on the given handler's looper, so the wrapped listener
 * runs on that thread and not on the reporting one. The handler is read when the event arrives,
 * and the listener is read when the task runs. This is why setEventsListener and release also
 * affect tasks that are already queued.
 */
package cn.rongcloud.rtc.center;

import android.os.Handler;

import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.base.RTCErrorCode;

/**
 * Relays engine events onto the callback handler's thread, to the listener set when each event
 * runs. After release() events are dropped.
 */
public class RCEngineEventListenerWrapper extends IRCRTCEngineEventListener {
    private Handler mCallBackHandler;
    private IRCRTCEngineEventListener mEventsListener;

    public RCEngineEventListenerWrapper(Handler callBackHandler, IRCRTCEngineEventListener listener) {
        mCallBackHandler = callBackHandler;
        mEventsListener = listener;
    }

    public void setEventsListener(IRCRTCEngineEventListener listener) {
        mEventsListener = listener;
    }

    public void release() {
        mCallBackHandler = null;
        mEventsListener = null;
    }

    @Override
    public void onError(RTCErrorCode errorCode) {
        // Read once into a local so that a concurrent release() cannot null the field between the
        // check and the post.
        Handler handler = mCallBackHandler;
        if (handler == null) {
            return;
        }
        handler.post(() -> {
            // Read inside the task rather than at post time, so a listener that is swapped or
            // cleared before the task runs is respected.
            IRCRTCEngineEventListener listener = mEventsListener;
            if (listener != null) {
                listener.onError(errorCode);
            }
        });
    }
}
