/*
 * Controls the microphone stream: capture volume, processing config, disabling capture and the
 * audio scenario.
 */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.callback.IRCRTCAudioDataListener;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCSyncCallBack;

/**
 * The default audio stream, captured from the microphone.
 */
public interface RCRTCMicOutputStream extends RCRTCOutputStream {
    void adjustRecordingVolume(int volume);

    int getRecordingVolume();

    void setAudioConfig(RCRTCAudioStreamConfig config);

    void setMicrophoneDisable(boolean disable);

    boolean isMicrophoneDisable();

    void changeAudioScenario(RCRTCParamsType.AudioScenario audioScenario, RCRTCSyncCallBack otherActions);

    /**
     * The listener receives captured PCM and may replace it.
     */
    void setAudioDataListener(IRCRTCAudioDataListener listener);
}
