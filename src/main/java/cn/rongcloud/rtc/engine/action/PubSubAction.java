/*
 * Describes one queued publish or subscribe request: its type, the streams, an optional extra
 * value, the callers' callbacks and a completion listener. The constructor builds an interior
 * callback, which the worker receives through getCallback. When that callback fires, it asserts
 * the engine thread, passes the result to every caller callback in the order they were added, then
 * calls the completion listener. mergeAction folds another request's streams and callbacks into
 * this one, so one run answers both callers.
 */
package cn.rongcloud.rtc.engine.action;

import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import java.util.ArrayList;
import java.util.List;

public class PubSubAction<T> {

    /**
     * Action kinds; the queue switches on these to choose which InRoomState method runs.
     */
    public static final int TYPE_PUBLISH = 1;
    public static final int TYPE_UNPUBLISHED = 2;
    public static final int TYPE_SUBSCRIBE = 3;
    public static final int TYPE_RESUBSCRIBE = 4;
    public static final int TYPE_UNSUBSCRIBE = 5;
    public static final int TYPE_SWITCH_STREAM_TYPE = 6;
    public static final int TYPE_EXCHANGE_VIDEO_SIZE = 7;

    private final int mActionType;
    private List<RCRTCStream> mStreams = new ArrayList<>();
    private List<IRCRTCResultDataCallback<T>> mCallbacks = new ArrayList<>();
    private ICompleteListener mCompleteListener;
    private IRCRTCResultDataCallback<T> mInteriorCallback;
    private Object mExtra;

    public PubSubAction(
            int actionType,
            List<RCRTCStream> streams,
            IRCRTCResultDataCallback<T> callback,
            ICompleteListener completeListener) {

        this.mActionType = actionType;

        // Streams are copied only when the list holds entries; otherwise the action keeps an empty
        // list.
        if (!RongRTCUtils.isEmpty(streams)) {

            mStreams.addAll(streams);
        }

        if (callback != null) {

            // A null callback is never stored, so the fan-out loops never call through null.
            mCallbacks.add(callback);
        }

        this.mCompleteListener = completeListener;
        this.mInteriorCallback =
                new IRCRTCResultDataCallback<T>() {
                    @Override
                    public void onSuccess(T data) {
                        RTCEngineImpl.getInstance().checkIsOnEngineThread();
                        for (IRCRTCResultDataCallback<T> cb : mCallbacks) {
                            cb.onSuccess(data);
                        }
                        // Runs after all caller callbacks and has no null check, so a listener
                        // must be given whenever this callback can fire.
                        mCompleteListener.onComplete();
                    }

                    @Override
                    public void onFailed(RTCErrorCode code) {
                        RTCEngineImpl.getInstance().checkIsOnEngineThread();
                        for (IRCRTCResultDataCallback<T> cb : mCallbacks) {
                            cb.onFailed(code);
                        }
                        mCompleteListener.onComplete();
                    }
                };
    }

    public PubSubAction(
            int actionType,
            List<RCRTCStream> streams,
            Object extra,
            IRCRTCResultDataCallback<T> callback,
            ICompleteListener completeListener) {
        this(actionType, streams, callback, completeListener);
        mExtra = extra;
    }

    public IRCRTCResultDataCallback<T> getCallback() {
        return mInteriorCallback;
    }

    /**
     * Fails each caller callback with ILLEGALSTATE but does not call the completion listener, so
     * cancelling does not advance a queue.
     */
    protected void cancel() {
        for (IRCRTCResultDataCallback<T> cb : mCallbacks) {
            cb.onFailed(RTCErrorCode.ILLEGALSTATE);
        }
    }

    public int getActionType() {
        return mActionType;
    }

    public List<RCRTCStream> getStreams() {
        return mStreams;
    }

    /**
     * Only streams and callbacks are taken; the other action's interior callback, completion
     * listener and extra are dropped.
     */
    public void mergeAction(PubSubAction newAction) {
        mStreams.addAll(newAction.mStreams);
        mCallbacks.addAll(newAction.mCallbacks);
    }

    /**
     * Unchecked cast: the caller picks V, and a mismatch fails with ClassCastException where the
     * value is used; the queue, for example, reads a Boolean for stream switching.
     */
    public <V> V getExtra() {
        return (V) mExtra;
    }

    public interface ICompleteListener {
        void onComplete();
    }
}
