/*
 * Runs all engine logic on one HandlerThread. Every sendMessage variant queues a message to its
 * Handler, whose handleMessage passes the message to the current state, reports it if the state
 * returns false, then applies any pending transition. A subclass must set the initial state and
 * call start() before sending messages, because handleMessage dereferences mCurrentState.
 * mDestState and the deferred list are plain fields, so only state code on the engine thread
 * should call transitionTo, deferMessage and clearDeferredMessage.
 */
package cn.rongcloud.rtc.engine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The engine's state machine. Messages are handled one at a time on the engine thread by the
 * current state. A transition asked for while a message is handled takes effect after the handler
 * returns: the old state exits, the new one enters, and the messages deferred so far go back to the
 * front of the queue in their original order.
 */
abstract class AbstractRTCEngineImpl extends RCRTCEngine {
    private final Handler mHandler;
    /**
     * Copies of deferred messages, put back on the queue and emptied at the next transition.
     */
    private final List<Message> mDeferredMessages = new ArrayList<>();
    // Read from any thread (isInRoom, setEnableTinyStream); written on the engine thread only.
    private volatile AbstractBaseState mCurrentState;
    /**
     * Pending target set by transitionTo; null means stay in the current state.
     */
    private AbstractBaseState mDestState;

    /**
     * The thread and its looper exist before a subclass constructor adds the states and starts.
     */
    AbstractRTCEngineImpl() {
        // Started at once because getLooper() returns null for a thread that has not been started.
        HandlerThread thread = new HandlerThread("RTCEngine");
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Transitions run even for unhandled messages, so a state may call transitionTo
                // and still return false.
                if (!mCurrentState.processMessage(msg)) {
                    unhandledMessage(msg);
                }
                performTransitions();
            }
        };
    }

    /**
     * States have no parents here, so there is nothing to record beyond the state objects
     * themselves, which the subclass keeps.
     */
    protected void addState(AbstractBaseState state) {
    }

    protected void setInitialState(AbstractBaseState state) {
        mCurrentState = state;
    }

    /**
     * The initial state is entered on the engine thread, before any message is handled.
     */
    protected void start() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reads mCurrentState when the task runs, so the initial state must be set by
                // then.
                mCurrentState.enter();
            }
        });
    }

    public void sendMessage(int what) {
        // Every overload is asynchronous: it queues and returns at once, and messages run in send
        // order on the engine thread.
        mHandler.sendEmptyMessage(what);
    }

    public void sendMessage(int what, Object obj) {
        mHandler.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * The arguments travel as one Object[] in msg.obj.
     */
    public void sendMessage(int what, Object... objs) {
        // Without the cast, the varargs overload is the more specific match for an Object[] and
        // would call itself forever.
        sendMessage(what, (Object) objs);
    }

    public void sendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    /**
     * keys are '|'-joined, one per value, e.g. "roomId|code" with ("r1", 0).
     */
    void sendMessageForMap(int what, String keys, Object... values) {
        HashMap<String, Object> map = new HashMap<>();
        // split takes a regex, so the bar is escaped. Unescaped, '|' matches the empty string and
        // splits between every character.
        String[] names = keys.split("\\|");
        // Pairs keys and values by position up to the shorter side, so extras are dropped: keys
        // "a|b|c" with two values gives a and b. A repeated key keeps its later value.
        for (int i = 0; i < names.length && i < values.length; i++) {
            map.put(names[i], values[i]);
        }
        sendMessage(what, map);
    }

    public Message obtainMessage() {
        return mHandler.obtainMessage();
    }

    public Handler getHandler() {
        return mHandler;
    }

    public AbstractBaseState getCurrentState() {
        return mCurrentState;
    }

    /**
     * Takes effect once the message being handled is done.
     */
    public void transitionTo(AbstractBaseState state) {
        // Only the last call before the handler returns counts, because each call overwrites the
        // earlier target.
        mDestState = state;
    }

    /**
     * Keeps a copy, since the looper recycles the message once it is handled.
     */
    public void deferMessage(Message msg) {
        mDeferredMessages.add(Message.obtain(msg));
    }

    public void clearDeferredMessage() {
        mDeferredMessages.clear();
    }

    protected void unhandledMessage(Message msg) {
        // Logs the message code and the state's name; the message is not handled any further.
        ReportUtil.libStatus(ReportUtil.TAG.UNHANDLEDMESSAGE, "what|state", msg.what, mCurrentState.getName());
    }

    private void performTransitions() {
        AbstractBaseState dest;
        // enter() may itself ask for another transition.
        while ((dest = mDestState) != null) {
            mDestState = null;
            ReportUtil.libStatus(ReportUtil.TAG.TRANSITIONTOSTATE, "from|to", mCurrentState.getName(), dest.getName());
            // exit() runs before the field switches, so exit code still sees its own state as
            // current.
            mCurrentState.exit();
            mCurrentState = dest;
            dest.enter();
            // Going backwards while pushing to the front leaves the messages at the head in their
            // original order. Deferred A, B, C are pushed as C, B, A, so A runs next.
            for (int i = mDeferredMessages.size() - 1; i >= 0; i--) {
                mHandler.sendMessageAtFrontOfQueue(mDeferredMessages.get(i));
            }
            // Cleared after each pass, so each copy is requeued once; a state that wants a message
            // again must defer it again.
            mDeferredMessages.clear();
        }
    }
}
