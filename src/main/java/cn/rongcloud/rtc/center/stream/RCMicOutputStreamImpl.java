/*
 * Wraps an AudioDeviceManager and an AudioEffectManager as the local microphone output stream. The
 * constructor registers the effect manager for audio buffers and installs a data listener that
 * passes each frame to the current mAudioDataListener, returning null when none is set. Public
 * methods delegate to the device manager; once it is null they log an error, do nothing, or return
 * 0 or false. resetStream must run on the engine thread; release calls it before tearing down both
 * managers.
 */
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.api.IAudioEffectManager;
import cn.rongcloud.rtc.api.callback.IRCRTCAudioDataListener;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.base.RCRTCAudioFrame;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCSyncCallBack;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.OnAudioBufferAvailableListener;
import cn.rongcloud.rtc.core.audio.AudioEffectManager;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.module.AudioDeviceManager;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

public class RCMicOutputStreamImpl extends RCAudioOutputStreamImpl implements RCRTCMicOutputStream {
    private final static String TAG = RCMicOutputStreamImpl.class.getSimpleName();
    private AudioDeviceManager mAudioDeviceManager;
    private AudioEffectManager mAudioEffectManager;

    public RCMicOutputStreamImpl(String userId, AudioDeviceManager audioDeviceManager, AudioEffectManager effectManager) {
        super("RongCloudRTC", userId);
        this.mAudioEffectManager = effectManager;
        this.mAudioDeviceManager = audioDeviceManager;
        // The effect manager receives the device's audio buffers from construction until release.
        this.mAudioDeviceManager.registerAudioBufferListener(mAudioEffectManager);
        // The wrapper reads mAudioDataListener at call time, so replacing or clearing that field
        // takes effect without re-registering.
        this.mAudioDeviceManager.setAudioDataListener(new IRCRTCAudioDataListener() {
            @Override
            public byte[] onAudioFrame(RCRTCAudioFrame audioFrame) {
                if (mAudioDataListener != null)
                    return mAudioDataListener.onAudioFrame(audioFrame);
                return null;
            }
        });
    }

    @Override
    public void adjustRecordingVolume(int volume) {
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.adjustRecordingVolume(volume);
        } else {
            FinLog.e(TAG, "adjustRecordingVolume Failed: AudioDeviceManager is Null");
        }
    }

    @Override
    public int getRecordingVolume() {
        if (mAudioDeviceManager != null) {
            return mAudioDeviceManager.getRecodVolume();
        }
        return 0;
    }


    @Override
    public void release() {
        // resetStream runs while the device manager still exists, so the unmute and listener
        // removal actually reach it.
        super.release();
        resetStream();
        if (mAudioDeviceManager != null) {
            // The data listener is detached before release so no further frames are forwarded into
            // this stream.
            mAudioDeviceManager.setAudioDataListener(null);
            mAudioDeviceManager.release();
            mAudioDeviceManager = null;
        }

        if (mAudioEffectManager != null) {
            mAudioEffectManager.release();
            mAudioEffectManager = null;
        }

    }

    /**
     * 重置mic流，恢复麦克风静音及移除所有信息数据监听
     */
    public void resetStream() {
        // Throws or logs when called off the engine thread, so callers must dispatch there first.
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        // Unmutes only when currently muted, restoring the microphone for the next user of the
        // device manager.
        if (mAudioDeviceManager != null && isMicrophoneDisable()) {
            mAudioDeviceManager.muteAudio(false);
        }
        setRemoteAudioPCMBufferListener(null);
        if (track != null) {
            track = null;
        }
        mAudioDataListener = null;
        if (mAudioEffectManager != null) {
            mAudioEffectManager.stopAllEffects();
        }
    }

    @Override
    public void setAudioConfig(RCRTCAudioStreamConfig audioStreamConfig) {
        if (audioStreamConfig == null) {
            FinLog.e(TAG, "setAudioConfig: RCRTCAudioStreamConfig is Null");
            return;
        }
        ((RCAudioStreamConfigImpl) audioStreamConfig).updateServerConfig();
        ReportUtil.libStatus(ReportUtil.TAG.RTCAUDIOCONFIG, "config", ((RCAudioStreamConfigImpl) audioStreamConfig).formatLogString());
        if (mAudioDeviceManager != null) {
            // Applies the config to the current track, which is null after resetStream.
            mAudioDeviceManager.updateAudioConfig(audioStreamConfig, (AudioTrack) getTrack());
        } else {
            FinLog.e(TAG, "setAudioConfig Failed: AudioDeviceManager is Null");
        }
    }

    @Override
    public void setMicrophoneDisable(boolean disable) {
        ReportUtil.appStatus(ReportUtil.TAG.SETMICROPHONEDISABLE, "disable", disable);
        // 若设置的值和原来一致，返回
        if (isMicrophoneDisable() == disable) {
            return;
        }
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.muteAudio(disable);
            // Mutes the device and tells the engine the resource state changed, keeping both in
            // step.
            RTCEngineImpl.getInstance().modifyResource(this, disable);
        } else {
            FinLog.e(TAG, "setMicrophoneDisable Failed: AudioDeviceManager is Null");
        }
    }

    @Override
    public boolean isMicrophoneDisable() {
        if (mAudioDeviceManager != null) {
            return mAudioDeviceManager.isAudioMute();
        }
        return false;

    }


    @Override
    public void changeAudioScenario(RCRTCParamsType.AudioScenario audioScenario, RCRTCSyncCallBack otherActions) {
        // audioScenario must be non-null, since its value is read before any check.
        ReportUtil.appStatus(ReportUtil.TAG.CHANGEAUDIOSCENARIO, "mode", audioScenario.getValue());
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.switchSpeechMusicMode((AudioTrack) getTrack(), audioScenario, otherActions);
        } else {
            FinLog.e(TAG, "changeAudioScenario Failed: AudioDeviceManager is Null");
        }
    }

    public void setRemoteAudioPCMBufferListener(IRCRTCAudioDataListener audioListener) {
        FinLog.i(TAG, "setRemoteAudioPCMBufferListener listener = " + audioListener);
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.setRemoteAudioPCMBufferListener(audioListener);
        }
    }

    public void muteAllRemoteAudio(boolean muted) {
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.muteAllRemoteAudio(muted);
        }
    }

    /**
     * After release the device manager is null, so registrations are silently ignored.
     */
    public void registerAudioBufferListener(OnAudioBufferAvailableListener listener) {
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.registerAudioBufferListener(listener);
        }
    }

    public void unregisterAudioBufferListener(OnAudioBufferAvailableListener listener) {
        if (mAudioDeviceManager != null) {
            mAudioDeviceManager.unregisterAudioBufferListener(listener);
        }
    }

    public boolean isRecording() {
        if (mAudioDeviceManager != null) {
            return mAudioDeviceManager.isRecording();
        }
        return false;
    }

    public IAudioEffectManager getAudioEffectManager() {
        return mAudioEffectManager;
    }
}
