/*
 * Closes the peer connection on entry and then routes the next messages. Message 1010 stays
 * deferred with no state change. Message 10000 tears the engine down and moves it to the
 * uninitialized state. Any other message is deferred and the engine returns to idle. The idle
 * state reaches this one by deferring 10000 first, so that message lands in the teardown branch.
 */
package cn.rongcloud.rtc.engine;

import android.os.Message;

import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.core.audio.AudioMixer;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.webrtc.IWebRTCCore;

import io.rong.imlib.ModuleManager;

public class DisconnectingState extends AbstractBaseState {

    private static final String TAG = "DisconnectingState";

    public DisconnectingState(RTCEngineImpl engine) {
        super(engine);
    }

    @Override
    public void enter() {
        super.enter();
        // The core may already be null after an earlier teardown, so the close is guarded.
        closePeerConnection();
    }

    private void closePeerConnection() {
        IWebRTCCore rtcCore = mEngine.mRTCCore;
        if (rtcCore != null) {
            rtcCore.closePeerConnection();
        }
    }

    @Override
    protected boolean handleMessage(Message message, MsgObjectWraper obj) {
        switch (message.what) {
            case 1010: {
                mEngine.deferMessage(message);
                break;
            }
            case 10000: {
                unInit();
                // The teardown happens before the transition, so the uninitialized state starts
                // with the core, streams and EGL context already released.
                mEngine.transitionTo(mEngine.mUnInitState);
                break;
            }
            default: {
                // Deferring before the transition lets the idle state handle the message that
                // ended the disconnect.
                mEngine.deferMessage(message);
                mEngine.transitionTo(mEngine.mIdleState);
                break;
            }
        }
        return true;
    }

    /**
     * Resources are released in order: message router, network receiver, audio and video streams,
     * core, then EGL. Each field is nulled after release, so a second teardown skips what is
     * already gone.
     */
    private void unInit() {
        FinLog.d(TAG, "unInit --> enter");
        UnInitState unInitState = mEngine.mUnInitState;
        unInitState.mCallInited = false;

        // 销毁 路由表
        if (unInitState.mMessageRouter != null) {
            ModuleManager.removeMessageRouter(unInitState.mMessageRouter);
            unInitState.mMessageRouter = null;
        }

        // 销毁 全局网络状态监听广播
        if (unInitState.networkConnectChangedReceiver != null && mEngine.mContext != null) {
            try {
                // Android throws IllegalArgumentException for a receiver that is not registered;
                // the error is only printed, and the field is still cleared.
                mEngine.mContext.unregisterReceiver(unInitState.networkConnectChangedReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            unInitState.networkConnectChangedReceiver = null;
        }

        // 销毁 RTC 麦克风流
        if (mEngine.mDefaultAudioStream != null) {
            mEngine.mDefaultAudioStream.release();
            mEngine.mDefaultAudioStream = null;
        }
        // The mixer's default stream is reset even when the engine had no audio stream, so it
        // never keeps a released one.
        AudioMixer.getInstance().setDefaultAudioStream(null);

        // 销毁 RTC 相机流
        if (mEngine.mDefaultVideoStream != null) {
            mEngine.mDefaultVideoStream.release();
            mEngine.mDefaultVideoStream = null;
        }

        // 释放 RTC Core
        IWebRTCCore rtcCore = mEngine.mRTCCore;
        if (rtcCore != null) {
            rtcCore.release();
            mEngine.mRTCCore = null;
        }

        EglBase eglBase = mEngine.mEglBase;
        if (eglBase != null) {
            // The EGL context is detached before release; both the EglBase and its context fields
            // are then nulled.
            eglBase.detachCurrent();
            eglBase.release();
            mEngine.mEglBase = null;
            mEngine.mEglContext = null;
        }

        // The context is cleared last because unregistering the receiver above still needs it.
        mEngine.mContext = null;
        FinLog.d(TAG, "unInit --> over");
    }

    @Override
    public String getName() {
        return TAG;
    }
}
