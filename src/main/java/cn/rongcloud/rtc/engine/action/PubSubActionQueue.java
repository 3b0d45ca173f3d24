/*
 * Runs publish and subscribe requests one at a time on the engine thread. offer wraps a request in
 * a PubSubAction whose completion listener clears the running flag and pulls the next request,
 * then tries to dispatch. nextPubSubAction removes the head and hands its streams and interior
 * callback to the matching InRoomState method. mActionRunning and mClearCount are the shared
 * state: the first blocks a second dispatch, and the second lets clear() detach completions of
 * requests dispatched before it.
 */
package cn.rongcloud.rtc.engine.action;

import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.engine.InRoomState;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PubSubActionQueue {

    private static final String TAG = "PubSubActionQueue";

    private Queue<PubSubAction> mQueue = new LinkedList<>();
    /**
     * True from dispatch until the dispatched action completes or clear() runs.
     */
    private boolean mActionRunning = false;
    // Counts clear() calls, so an action dispatched before a clear cannot end a later one's run.
    private int mClearCount = 0;
    private InRoomState mInRoomState;

    public PubSubActionQueue(InRoomState inRoomState) {
        mInRoomState = inRoomState;
    }

    public void offer(
            int actionType,
            List<? extends RCRTCStream> streams,
            IRCRTCFailedCallback errorCallback) {
        // Defaults: no extra, and the result callback switches thread.
        offer(actionType, streams, errorCallback, null, true);
    }

    public void offer(
            int actionType,
            List<? extends RCRTCStream> streams,
            boolean switchCallbackThread,
            IRCRTCFailedCallback errorCallback) {
        offer(actionType, streams, errorCallback, null, switchCallbackThread);
    }

    public void offer(
            int actionType,
            List<? extends RCRTCStream> streams,
            Object extra,
            IRCRTCFailedCallback errorCallback) {
        offer(actionType, streams, errorCallback, extra, true);
    }

    private void offer(
            int actionType,
            List<? extends RCRTCStream> streams,
            IRCRTCFailedCallback errorCallback,
            Object extra,
            boolean switchThreadToCall) {

        // Captures the clear generation at offer time for the completion check below.
        final int clearCount = mClearCount;
        // LinkedList.offer always returns true, so a dispatch is tried after every offer;
        // nextPubSubAction returns at once if an action is already running.
        if (onOffer(
                new PubSubAction(
                        actionType,
                        streams,
                        extra,
                        new PubSubActionResultCallback(errorCallback, switchThreadToCall),
                        new PubSubAction.ICompleteListener() {
                            @Override
                            public void onComplete() {
                                // A completion from before a clear is ignored: if 0 was captured
                                // and clear() has made the count 1, the late completion neither
                                // resets the flag nor dispatches.
                                if (clearCount != mClearCount) {
                                    return;
                                }
                                mActionRunning = false;
                                nextPubSubAction();
                            }
                        }))) {
            nextPubSubAction();
        }
    }

    private void nextPubSubAction() {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        // At most one action is in flight; the next one starts from the completion listener.
        if (mActionRunning) {

            return;
        }

        PubSubAction action = poll();

        if (action == null) {

            return;
        }
        mActionRunning = true;
        // The reported size is taken after the poll, so it excludes the action being dispatched.
        ReportUtil.libStatus(
                ReportUtil.TAG.PUBSUBQUEUEPOLL, "type|size", action.getActionType(), mQueue.size());

        int actionType = action.getActionType();
        // RESUBSCRIBE and EXCHANGE_VIDEO_SIZE pass no streams; SWITCH_STREAM_TYPE reads its extra
        // as a Boolean.
        switch (actionType) {
            case PubSubAction.TYPE_PUBLISH:
                mInRoomState.publishStreams(action.getStreams(), action.getCallback());
                break;
            case PubSubAction.TYPE_UNPUBLISHED:
                mInRoomState.unpublishedStreams(action.getStreams(), action.getCallback());
                break;
            case PubSubAction.TYPE_SUBSCRIBE:
                mInRoomState.subscribeStreams(action.getStreams(), action.getCallback());
                break;
            case PubSubAction.TYPE_RESUBSCRIBE:
                mInRoomState.resubscribeStreams(action.getCallback());
                break;
            case PubSubAction.TYPE_UNSUBSCRIBE:
                mInRoomState.unsubscribeStreams(action.getStreams(), action.getCallback());
                break;
            case PubSubAction.TYPE_SWITCH_STREAM_TYPE:
                mInRoomState.switchStream(
                        (Boolean) action.getExtra(), action.getStreams(), action.getCallback());
                break;
            case PubSubAction.TYPE_EXCHANGE_VIDEO_SIZE:
                mInRoomState.exchangeVideoSize(action.getCallback());
                break;
        }
    }

    private boolean onOffer(PubSubAction action) {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        ReportUtil.libStatus(
                ReportUtil.TAG.PUBSUBQUEUEOFFER, "type|size", action.getActionType(), mQueue.size());

        // Size is reported before the add, so it counts only the actions already waiting.
        return mQueue.offer(action);
    }

    public void checkIsAllowNeutralize(PubSubAction action) {
        for (PubSubAction ac : mQueue) {
            action.getActionType();
        }
    }

    private PubSubAction poll() {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();

        return mQueue.poll();
    }

    /**
     * Cancels only pending actions. The action already dispatched is no longer queued, so its
     * callbacks are not failed here, and its later completion no longer touches this queue.
     */
    public void clear() {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        PubSubAction action;
        // Pending actions are failed in queue order; none of them was dispatched, so none will
        // complete later.
        while ((action = mQueue.poll()) != null) {
            ReportUtil.libStatus(ReportUtil.TAG.PUBSUBQUEUECANCEL, "type", action.getActionType());
            action.cancel();
        }
        // Resetting the flag lets the next offer dispatch at once, even while InRoomState may
        // still be working on the earlier action.
        mActionRunning = false;
        mClearCount++;
        mQueue.clear();
    }
}
