/*
 * Base class for the engine's states: each state keeps a reference to the shared engine and
 * forwards messaging, callbacks, thread posting and transitions to it, so subclasses only
 * implement handleMessage. processMessage is final, so every message first has its id logged and
 * its obj wrapped in a MsgObjectWraper before the subclass sees it.
 */
package cn.rongcloud.rtc.engine;

import android.os.Message;

import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.stateMachine.State;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.webrtc.IWebRTCCore;

public abstract class AbstractBaseState extends State {

    /**
     * Shared engine; subclasses read and replace its fields (core, room, streams, other states)
     * directly, so they all act on the same objects.
     */
    protected RTCEngineImpl mEngine;

    public AbstractBaseState(RTCEngineImpl engine) {
        this.mEngine = engine;
    }

    protected IWebRTCCore getRTCCore() {
        return mEngine.mRTCCore;
    }

    protected void sendMessage(Message message) {
        mEngine.sendMessage(message);
    }

    protected final void sendMessage(int msgId, Object obj) {
        mEngine.sendMessage(msgId, obj);
    }

    /**
     * By Java overload resolution a single non-array argument picks the Object overload above;
     * several arguments, or an explicit Object[], pick this one.
     */
    protected final void sendMessage(int msgId, Object... obj) {
        mEngine.sendMessage(msgId, obj);
    }

    protected final void sendMessageForMap(int what, String key, Object... val) {
        mEngine.sendMessageForMap(what, key, val);
    }

    /**
     * Sends a copy from the engine's pool because Android will not enqueue a Message that is still
     * in use while it is being dispatched.
     */
    protected final void copyAndSendMessage(Message message) {
        Message copyed = mEngine.obtainMessage();
        copyed.copyFrom(message);
        mEngine.sendMessage(copyed);
    }

    @Override
    public final boolean processMessage(Message message) {
        FinLog.d(getName(), "processMessage: " + message.what);
        return handleMessage(message, new MsgObjectWraper(message.obj));
    }

    /**
     * Defers the runnable to the engine handler's thread, so callbacks arriving on other threads
     * can change state fields there.
     */
    protected void postEngineThread(final Runnable runnable) {
        mEngine.getHandler()
               .post(new Runnable() {
                         @Override
                         public void run() {
                             runnable.run();
                         }
                     }
               );
    }

    protected boolean isCurrentState() {
        // Identity comparison: true only when this very instance is the engine's current state.
        return mEngine.getCurrentState() == this;
    }

    protected AbstractBaseState getCurrentState() {
        return mEngine.getCurrentState();
    }

    public void onFailedCallback(RTCErrorCode error, IRCRTCFailedCallback callback) {
        mEngine.onFailedCallback(error, callback);
    }

    protected void onSuccessCallback(IRCRTCResultCallback callback) {
        mEngine.onSuccessCallback(callback);
    }

    protected void onSuccessCallback(Object data, IRCRTCResultDataCallback callback) {
        mEngine.onSuccessCallback(data, callback);
    }

    protected void postCallback(Runnable runnable) {
        mEngine.postCallback(runnable);
    }

    protected void transitionTo(AbstractBaseState state) {
        mEngine.transitionTo(state);
    }

    /**
     * Returns true when the state consumed the message.
     */
    protected abstract boolean handleMessage(Message message, MsgObjectWraper obj);
}
