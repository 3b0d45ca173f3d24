/*
 * Handles engine messages before the RTC core exists and builds the core once both prerequisites
 * arrive, in either order. Message 1000 supplies the context and config and registers the message
 * router, network receiver and codec properties. Message 1010 supplies the user id and token and
 * requests the server config. Both handlers call onNext, which continues only once everything is
 * present, then creates the WebRTC core, audio and camera managers and default output streams, and
 * moves the engine to the idle state. A CountDownLatch lets another thread block in
 * waitIniComplete until message 1000 has been handled.
 */
package cn.rongcloud.rtc.engine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.rtc.RongRTCMessageRouter;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.center.config.RCServerConfig;
import cn.rongcloud.rtc.center.stream.RCAudioStreamConfigImpl;
import cn.rongcloud.rtc.center.stream.RCCameraOutputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCMicOutputStreamImpl;
import cn.rongcloud.rtc.core.MediaCodecProperties;
import cn.rongcloud.rtc.core.audio.AudioEffectManager;
import cn.rongcloud.rtc.core.audio.AudioMixer;
import cn.rongcloud.rtc.core.rongRTC.DevicesUtils;
import cn.rongcloud.rtc.module.AudioDeviceManager;
import cn.rongcloud.rtc.module.camera.CameraManagerImpl;
import cn.rongcloud.rtc.monitor.NetworkConnectChangedReceiver;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.utils.BuildVersion;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCSessionManager;
import cn.rongcloud.rtc.webrtc.IWebRTCCore;
import cn.rongcloud.rtc.webrtc.WebRTCCoreImpl;

import io.rong.common.RLog;
import io.rong.imlib.ModuleManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UnInitState extends AbstractBaseState {
    private final static String TAG = "UnInitState";

    NetworkConnectChangedReceiver networkConnectChangedReceiver;

    RongRTCMessageRouter mMessageRouter;
    boolean mCallInited;
    boolean mIMConnected;
    /**
     * Volatile so that the latch replaced in waitIniComplete is visible to the thread calling
     * notifyAndReInitCountDownLatch.
     */
    private volatile CountDownLatch mDownLatch = new CountDownLatch(1);

    public UnInitState(RTCEngineImpl engine) {
        super(engine);
    }

    @Override
    public void enter() {
        super.enter();
        // Unless IM has already connected, credentials are blanked on entry so that onNext cannot
        // proceed with a user id or token still left in the engine.
        if (!mIMConnected) {
            mEngine.mUserId = "";
            mEngine.mToken = "";
        }
    }

    @Override
    public boolean handleMessage(Message msg, MsgObjectWraper obj) {
        switch (msg.what) {

            case 1000: // RCRTC init
                // Only the first 1000 is processed. Later ones are consumed but ignored, because
                // nothing here resets mCallInited.
                if (!mCallInited) {
                    // 首次上报调用RCRTC.init时上报一次
                    ReportUtil.appStatus(ReportUtil.TAG.RTCINIT, "model|platform|rtcSDK", Build.MODEL, "Android-" + Build.VERSION.RELEASE, BuildVersion.SDK_VERSION);
                    mCallInited = true;
                    mEngine.mContext = (Context) obj.getData(0);
                    mEngine.mConfig = (RCRTCConfigImpl) obj.getData(1);
                    onPrepare(mEngine.mContext);
                    onNext();
                    // Releases the waitIniComplete caller even when onNext could not finish yet
                    // because IM is not connected.
                    notifyAndReInitCountDownLatch();
                }

                break;

            case 1010:
                // Only the first 1010 is taken. Setting mIMConnected also stops a later enter()
                // from blanking these credentials.
                if (!mIMConnected) {
                    mIMConnected = true;
                    mEngine.mUserId = (String) obj.getData(0);
                    mEngine.mToken = (String) obj.getData(1);
                    // onNext checks only mEngine.mConfig and never the fetched server config, so
                    // it does not depend on this request's result.
                    doGetConfig();
                    onNext();
                }
                break;

            default:
                return false;
        }
        return true;
    }

    private void doGetConfig() {
        SignalManager.getInstance().getRTCConfig(Build.MODEL,
                String.valueOf(Build.VERSION.SDK_INT),
                System.currentTimeMillis(),
                BuildVersion.SDK_VERSION,
                new IRCRTCResultDataCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // An empty response is only logged, and onFailed does nothing, so neither
                        // case stops initialization.
                        if (!TextUtils.isEmpty(data)) {
                            RCServerConfig.saveConfig(RongRTCSessionManager.getInstance(), data);
                        } else {
                            FinLog.e(TAG, "doGetConfig Failed data is Null");
                        }
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                    }
                });
    }

    private void onPrepare(Context context) {
        mMessageRouter = new RongRTCMessageRouter();
        ModuleManager.addMessageRouter(mMessageRouter);
        registerNetWorkReceiver(context);
        MediaCodecProperties.init();
    }

    private void registerNetWorkReceiver(Context context) {
        try {
            // Any earlier receiver is unregistered first so that only one stays registered. An
            // exception anywhere in the block is logged and skips the remaining steps.
            if (networkConnectChangedReceiver != null) {
                context.unregisterReceiver(networkConnectChangedReceiver);
            }
            networkConnectChangedReceiver = new NetworkConnectChangedReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction("action_reconnect");
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(networkConnectChangedReceiver, intentFilter);
        } catch (Exception e) {
            RLog.e(TAG, "registerNetWorkReceiver failed: " + e.getMessage());
        }
    }


    private void onNext() {
        // Acts as a gate reached from both messages. If 1010 arrives before 1000, the first call
        // returns because mCallInited is false, and the second call finds all five values set and
        // builds the core.
        if (!mCallInited
                || mEngine.mConfig == null
                || mEngine.mContext == null
                || TextUtils.isEmpty(mEngine.mUserId)
                || TextUtils.isEmpty(mEngine.mToken)) {
            return;
        }
        FinLog.d(TAG, "onNext --> enter");
        onInitRTC();
        // The move to idle happens only after onInitRTC returns, so the idle state starts with
        // mRTCCore and the default streams already assigned.
        mEngine.transitionTo(mEngine.mIdleState);
        FinLog.d(TAG, "onNext --> over");
    }

    private void onInitRTC() {
        RCRTCConfigImpl config = mEngine.mConfig;
        updateRTCDevice(config);
        RCRTCAudioStreamConfig audioStreamConfig = RCRTCAudioStreamConfig.Builder.create().buildDefaultMode();
        AudioDeviceManager adm = new AudioDeviceManager(mEngine.mContext, config, (RCAudioStreamConfigImpl) audioStreamConfig);
        // The channel count is 2 when the config is stereo and 1 otherwise.
        AudioEffectManager aem = new AudioEffectManager(mEngine.mContext, config.getAudioSampleRate(), config.isStereo() ? 2 : 1, 2);
        CameraManagerImpl camera = new CameraManagerImpl(config.isEncoderTexture(), mEngine.getEglBaseContext(), mEngine.mContext);
        // The core is created after the audio manager because it takes that manager's device
        // module and constraints.
        mEngine.mRTCCore = new WebRTCCoreImpl(mEngine.mContext, config, adm.getAudioDeviceModule(), adm.getAudioConstraints());
        String userId = mEngine.mUserId;
        IWebRTCCore core = mEngine.mRTCCore;
        mEngine.mDefaultVideoStream = new RCCameraOutputStreamImpl(userId, camera);
        // Binding needs mRTCCore, which is assigned just above, so this must stay after the core
        // is created.
        core.bindingTrack(mEngine.mDefaultVideoStream);
        mEngine.mDefaultAudioStream = new RCMicOutputStreamImpl(userId, adm, aem);
        AudioMixer.getInstance().setDefaultAudioStream(mEngine.mDefaultAudioStream);
    }

    @Deprecated
    private void updateRTCDevice(RCRTCConfigImpl rongRTCConfig) {
        // Copies encoder, camera and audio settings from the config into DevicesUtils before
        // onInitRTC creates any media object.
        DevicesUtils.setHighProfile(rongRTCConfig.isEncoderHighProfile());
        DevicesUtils.setEnCodeColor(rongRTCConfig.getEncoderColor());
        DevicesUtils.setDeCodeColor(rongRTCConfig.getDecoderColor());
        DevicesUtils.setEnCodeBitRateMode(rongRTCConfig.getEncoderBitMode());
        DevicesUtils.setTexture(rongRTCConfig.isEncoderTexture());
        DevicesUtils.setCustomizedCameraParameter(rongRTCConfig.getCustomizedCameraParameter());
        DevicesUtils.setAudioSource(rongRTCConfig.getAudioSource());
        DevicesUtils.setAudioSampleRate(rongRTCConfig.getAudioSampleRate());
        DevicesUtils.setAudioStereo(rongRTCConfig.isStereo());

    }

    /**
     * Returns false if the timeout in milliseconds passes before the next
     * notifyAndReInitCountDownLatch. The latch is replaced after the wait, not at the notify, so a
     * notify that comes before the caller starts waiting still releases it.
     */
    public boolean waitIniComplete(long timeout) throws InterruptedException {
        boolean done = mDownLatch.await(timeout, TimeUnit.MILLISECONDS);
        // Replacing the latch here re-arms the wait for the next caller. A second notify before
        // this line hits the already released latch and has no effect.
        mDownLatch = new CountDownLatch(1);
        return done;
    }

    public void notifyAndReInitCountDownLatch() {
        // Counting down a latch that is already at zero does nothing, so repeated calls have no
        // further effect.
        mDownLatch.countDown();
    }


    @Override
    public String getName() {
        return TAG;
    }
}
