/*
 * Sets up local microphone capture and remote playback for an RTC session and turns an audio
 * stream config into WebRTC-style media constraints. The constructor first picks the play mode and
 * builds constraints from the config. It then creates a RongAudioRecord and a RongAudioTrack and
 * hands both to CustomAudioDeviceModule. Each recorded buffer goes through the record callback:
 * muting, volume scaling, an optional app listener that may replace the samples, then every
 * registered buffer listener. Mode switches and config updates rebuild the constraints and push
 * them to the track's AudioSource, disabling the track for the duration.
 */
package cn.rongcloud.rtc.module;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import cn.rongcloud.rtc.api.callback.IRCRTCAudioDataListener;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.base.RCRTCAudioFrame;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCSyncCallBack;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.center.stream.RCAudioStreamConfigImpl;
import cn.rongcloud.rtc.core.AudioSource;
import cn.rongcloud.rtc.core.AudioTrack;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.OnAudioBufferAvailableListener;
import cn.rongcloud.rtc.core.RongAudioRecord;
import cn.rongcloud.rtc.core.RongAudioTrack;
import cn.rongcloud.rtc.core.audio.AudioDeviceModule;
import cn.rongcloud.rtc.core.audio.CustomAudioDeviceModule;
import cn.rongcloud.rtc.core.rongRTC.DevicesUtils;
import cn.rongcloud.rtc.utils.AudioUtil;
import cn.rongcloud.rtc.utils.FinLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioDeviceManager {
    private final static String TAG = AudioDeviceManager.class.getSimpleName();
    private AudioDeviceModule audioDeviceModule;
    private RongAudioTrack mRongAudioTrack;
    private RongAudioRecord rongAudioRecord;
    /**
     * Read by the record callback on every buffer, so a change applies from the next buffer on.
     */
    private boolean isAudioMute;
    /**
     * Holds a linear value that the callback converts with AudioUtil.linearToLog before scaling
     * samples; it starts at DEFAULT_RECORDING_VOLUME.
     */
    private int recordingVolume = DEFAULT_RECORDING_VOLUME;
    /**
     * Listeners that receive each processed capture buffer; every add, remove, clear and iteration
     * happens under audioBufferListenerLock.
     */
    private List<OnAudioBufferAvailableListener> audioBufferListeners;
    private AudioManager audioManager;
    private RCAudioStreamConfigImpl audioConfig;
    /**
     * Replaced with a new object by each createMediaConstraints call rather than edited in place,
     * so a reference taken earlier keeps the old values.
     */
    private MediaConstraints audioConstraints;
    private static final int DEFAULT_RECORDING_VOLUME = 100;

    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_STEREO_SWAPPING = "googAudioMirroring";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT_LEVEL = "googNoiseSuppressionLevel";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    private static final String AUDIO_TYPING_DETECTION = "googTypingNoiseDetection";
    private static final String AUDIO_RESIDUAL_ECHO_DETECTOR = "residualEchoDetector";
    private static final String AUDIO_GOOGECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_GOOGDAE_ECHOCANCELLATION_CONSTRAINT = "googDAEchoCancellation";
    private static final String AUDIO_GOOGECHO_CANCELLATION2_CONSTRAINT = "googEchoCancellation2";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_PRE_AMPLIFIER = "preAmplifier";
    private static final String AUDIO_PRE_AMPLIFIER_LEVEL = "fixedGainFactor";
    private static final Map<String, Integer> AGC_CONFIG_MAP = new HashMap<>();

    static {
        AGC_CONFIG_MAP.put("Nexus 5", 6);
    }

    private static final String AUDIO_JITTER_BUFFER_MAX_PACKETS = "jitterBufferMaxPackets";
    private static final String AUDIO_JITTER_BUFFER_MIN_DELAY_MS = "jitterBufferMinDelayMs";
    private static final String AUDIO_JITTER_BUFFER_ENABLE_RTX_HANDLING = "jitterBufferEnableRtxHandling";
    private static final String AUDIO_JITTER_BUFFER_FAST_ACCELERATE = "jitterBufferFastAccelerate";

    private static final String AUDIO_EXPERIMENTAL_NS = "googNoiseSuppression2";
    private static final String AUDIO_EXPERIMENTAL_AGC = "googAutoGainControl2";
    private static final String AUDIO_AGC_TX_AGC_LIMITER = "txAgcLimiter";
    private static final String AUDIO_AGC_TX_AGC_TARGET_DBOV = "txAgcTargetDbov";
    private static final String AUDIO_AGC_TX_AGC_DIGITAL_COMPRESSION_GAIN = "txAgcDigitaCompressionGain";

    /**
     * Created lazily and reused for every callback, so the data listener gets the same frame
     * instance with its fields overwritten each time.
     */
    private RCRTCAudioFrame audioFrame = null;
    /**
     * Reallocated only when the buffer size changes, otherwise reused across callbacks.
     */
    private byte[] localFrame;   //本地采集数据
    private IRCRTCAudioDataListener mAudioDataListener;
    private final Object audioBufferListenerLock = new Object();

    /**
     * The order matters: audioConfig must be stored before initLocalSource, which reads it to set
     * the play mode and build constraints.
     */
    public AudioDeviceManager(Context context, RCRTCConfigImpl rtcConfig, RCAudioStreamConfigImpl audioConfig) {
        audioBufferListeners = new ArrayList<>();
        this.audioConfig = audioConfig;
        audioManager = getAudioManager(context);
        initLocalSource();
        initAudioDeviceModule(context, rtcConfig);

    }

    /**
     * A null context leaves audioManager null, and switchSpeechMusicMode then logs an error and
     * does nothing.
     */
    private AudioManager getAudioManager(Context context) {
        if (context == null) {
            return null;
        }
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void initLocalSource() {
        setAudioScenario(audioConfig.getAudioEFCTMode());
        createMediaConstraints();
    }

    private void initAudioDeviceModule(Context context, RCRTCConfigImpl rtcConfig) {
        RongAudioRecord audioRecord = new RongAudioRecord();
        audioRecord.setOnAudioBufferAvailableListener(new OnAudioBufferAvailableListener() {
            // A cached zero-filled array; Java arrays start as zeros, and it is reallocated only
            // when sizeInBytes changes, for example from 960 to 1920.
            byte[] emptyData;

            @Override
            public void onAudioBuffer(ByteBuffer byteBuffer, int sizeInBytes, int sampleRate, int channelCount, int audioFormat) {
                // When muted the real samples are overwritten with silence before volume scaling
                // and before any listener sees them.
                if (isAudioMute) {
                    if (emptyData == null || emptyData.length != sizeInBytes) {
                        emptyData = new byte[sizeInBytes];
                    }
                    // clear sets position to 0 and limit to capacity, so put writes sizeInBytes
                    // zeros from the start and leaves position at sizeInBytes.
                    byteBuffer.clear();
                    byteBuffer.put(emptyData);
                }
                // adjust audio volume
                AudioUtil.adjustVolumeAsShort(byteBuffer, AudioUtil.linearToLog(recordingVolume));
                // 传输本地的麦克风数据到回调
                if (!isAudioMute && rtcConfig.isMicrophoneEnable() && mAudioDataListener != null) {
                    // The app listener only gets frames when capture is unmuted, the microphone is
                    // enabled in the RTC config and a listener is set.
                    if (localFrame == null || localFrame.length != sizeInBytes) {
                        localFrame = new byte[sizeInBytes];
                    }
                    // Rewinding puts position back at 0 so the copy starts at the first sample,
                    // whatever position earlier writes left behind.
                    byteBuffer.rewind();
                    byteBuffer.get(localFrame, 0, localFrame.length);
                    if (audioFrame == null)
                        audioFrame = new RCRTCAudioFrame();
                    audioFrame.setBytes(localFrame);
                    audioFrame.setLength(localFrame.length);
                    audioFrame.setChannels(channelCount);
                    audioFrame.setSampleRate(sampleRate);
                    audioFrame.setAudioFormat(audioFormat);
                    byte[] tmp = null;
                    // The listener may return replacement samples, or null to keep the buffer
                    // unchanged.
                    if (mAudioDataListener != null) {
                        tmp = mAudioDataListener.onAudioFrame(audioFrame);
                    }
                    if (tmp != null) {
                        // A replacement is accepted only if its length equals the buffer's
                        // capacity, not sizeInBytes; any other length is logged and the original
                        // samples stay.
                        if (tmp.length == byteBuffer.capacity()) {
                            byteBuffer.clear();
                            byteBuffer.put(tmp);
                        } else {
                            FinLog.e(TAG, "Error:The processed data is not the same length as the original data.");
                        }
                    }
                }
                // Buffer listeners run under the lock, so register and unregister wait until the
                // fan-out ends. A listener that edits the list from inside its callback holds the
                // same reentrant lock, and the ArrayList then throws
                // ConcurrentModificationException.
                synchronized (audioBufferListenerLock) {
                    for (OnAudioBufferAvailableListener listener : audioBufferListeners) {
                        listener.onAudioBuffer(byteBuffer, sizeInBytes, sampleRate, channelCount, audioFormat);
                    }
                }
            }
        });
        rongAudioRecord = audioRecord;
        mRongAudioTrack = new RongAudioTrack();
        // The single stereo flag from the RTC config sets both input and output, so capture and
        // playback are always both mono or both stereo.
        audioDeviceModule = CustomAudioDeviceModule.builder(context)
                .setAudioSource(rtcConfig.getAudioSource())
                .setSampleRate(rtcConfig.getAudioSampleRate())
                .setUseStereoInput(rtcConfig.isStereo())
                .setUseStereoOutput(rtcConfig.isStereo())
                .createAudioDeviceModule(audioRecord, mRongAudioTrack);
    }

    public AudioDeviceModule getAudioDeviceModule() {
        return audioDeviceModule;
    }

    /**
     * Reports false when no recorder exists.
     */
    public boolean isRecording() {
        if (rongAudioRecord != null) {
            return rongAudioRecord.isRecording();
        }
        return false;
    }

    public void muteAudio(boolean isMute) {
        isAudioMute = isMute;
    }

    public boolean isAudioMute() {
        return isAudioMute;
    }

    /**
     * The track is disabled while new options are applied and re-enabled afterwards. Without a
     * track or source only a warning is logged, constraints are not rebuilt, and the caller still
     * goes on to change play mode and audio mode.
     */
    private void switchAudioSource(RCRTCParamsType.AudioScenario audioScenario,
                                   RCRTCSyncCallBack otherActions, AudioTrack audioTrack) {
        // update audio constraints
        AudioSource audioSource = audioTrack != null ? audioTrack.getAudioSource() : null;
        if (audioSource != null) {
            audioTrack.setEnabled(false);
            refreshAudioConstraints(audioScenario, otherActions);
            audioSource.updateOptions(audioConstraints);
            audioTrack.setEnabled(true);
        } else {
            FinLog.w(TAG, "update audio constraints for config failed");
        }
    }

    /**
     * Replaces audioConfig with a fresh preset, which discards any custom config set through
     * updateAudioConfig. otherActions runs after the preset is installed and before constraints
     * are rebuilt, so its changes to audioConfig reach the new constraints.
     */
    private MediaConstraints refreshAudioConstraints(RCRTCParamsType.AudioScenario audioScenario,
                                                     RCRTCSyncCallBack otherActions) {
        if (audioScenario == RCRTCParamsType.AudioScenario.MUSIC) {
            audioConfig = (RCAudioStreamConfigImpl) RCRTCAudioStreamConfig.Builder.create().buildMusicMode();
        } else {
            audioConfig = (RCAudioStreamConfigImpl) RCRTCAudioStreamConfig.Builder.create().buildDefaultMode();
        }
        if (otherActions != null) {
            otherActions.syncActions();
        }
        createMediaConstraints();
        return audioConstraints;
    }

    /**
     * Steps run in this order: update the source constraints, set the play mode, switch the
     * recorder's input source, then change the system audio mode.
     */
    public void switchSpeechMusicMode(AudioTrack audioTrack, RCRTCParamsType.AudioScenario audioScenario, RCRTCSyncCallBack otherActions) {
        if (audioManager == null) {
            FinLog.e(TAG, "changeAudioScenario failed ! audioManager is null");
            return;
        }
        switchAudioSource(audioScenario, otherActions, audioTrack);
        setAudioScenario(audioScenario);
        int audioMode = DevicesUtils.getAudioMode();
        // The mode toggles from whatever DevicesUtils reports, not from the requested scenario. If
        // the current mode is MODE_IN_COMMUNICATION the result is MODE_NORMAL, otherwise
        // MODE_IN_COMMUNICATION, so two MUSIC calls in a row flip the mode twice.
        int mode = audioMode == AudioManager.MODE_IN_COMMUNICATION ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION;
        if (rongAudioRecord != null) {
            // MUSIC records from the DEFAULT source; every other scenario uses
            // VOICE_COMMUNICATION.
            int audioSource = audioScenario == RCRTCParamsType.AudioScenario.MUSIC ? MediaRecorder.AudioSource.DEFAULT : MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            rongAudioRecord.switchAudioSource(audioSource);
        }
        audioManager.setMode(mode);
    }

    /**
     * Any value other than MUSIC, null included, selects the SPEEK play mode.
     */
    private void setAudioScenario(RCRTCParamsType.AudioScenario mode) {
        if (mode == RCRTCParamsType.AudioScenario.MUSIC) {
            DevicesUtils.setPlayMode(DevicesUtils.AudioPlayMode.MUSIC);
        } else {
            DevicesUtils.setPlayMode(DevicesUtils.AudioPlayMode.SPEEK);
        }
    }

    public IRCRTCAudioDataListener getAudioDataListener() {
        return mAudioDataListener;
    }

    /**
     * The new listener is used from the next captured buffer; set null to stop the callbacks.
     */
    public void setAudioDataListener(IRCRTCAudioDataListener audioDataListener) {
        mAudioDataListener = audioDataListener;
    }

    public void registerAudioBufferListener(OnAudioBufferAvailableListener listener) {
        synchronized (audioBufferListenerLock) {
            audioBufferListeners.add(listener);
        }
    }

    public void unregisterAudioBufferListener(OnAudioBufferAvailableListener listener) {
        synchronized (audioBufferListenerLock) {
            audioBufferListeners.remove(listener);
        }
    }

    private void clearAudioBufferListeners() {
        synchronized (audioBufferListenerLock) {
            audioBufferListeners.clear();
        }
    }

    /**
     * Clears the buffer listeners, unmutes, drops the data listener and the playback track
     * reference. The recorder, device module, volume and constraints are kept. After this call
     * setRemoteAudioPCMBufferListener has no effect because the track is null.
     */
    public void release() {
        clearAudioBufferListeners();
        isAudioMute = false;
        mAudioDataListener = null;
        mRongAudioTrack = null;
    }

    /**
     * There is no range check here; the value goes straight to linearToLog on the next buffer.
     */
    public void adjustRecordingVolume(int volume) {
        recordingVolume = volume;
    }

    public int getRecodVolume() {
        return recordingVolume;
    }

    /**
     * Returns without any change if config, track or source is null. Unlike a mode switch, it
     * keeps the caller's own config, which must be an RCAudioStreamConfigImpl or the cast throws
     * ClassCastException.
     */
    public void updateAudioConfig(RCRTCAudioStreamConfig config, AudioTrack audioTrack) {
        if (config == null || audioTrack == null) return;
        AudioSource audioSource = audioTrack.getAudioSource();
        if (audioSource == null) return;
        audioConfig = (RCAudioStreamConfigImpl) config;
        audioTrack.setEnabled(false);
        createMediaConstraints();
        audioSource.updateOptions(audioConstraints);
        audioTrack.setEnabled(true);
    }

    /**
     * Forwards playback PCM callbacks to the listener through the track; it is ignored once
     * release has cleared the track.
     */
    public void setRemoteAudioPCMBufferListener(IRCRTCAudioDataListener listener) {
        if (mRongAudioTrack != null)
            mRongAudioTrack.setAudioDataListener(listener);
    }

    /**
     * Mutes remote playback through the device module only; local capture and the mute flag are
     * left alone.
     */
    public void muteAllRemoteAudio(boolean mute) {
        if (audioDeviceModule != null) {
            audioDeviceModule.setSpeakerMute(mute);
        }
    }

    public MediaConstraints getAudioConstraints() {
        return audioConstraints;
    }

    /**
     * Builds every key from the current audioConfig, so audioConfig must be set before each call.
     */
    protected void createMediaConstraints() {
        audioConstraints = new MediaConstraints();

        FinLog.v(TAG, "audioConfig: highPassFilter: isOn = " + audioConfig.isHighPassFilters());
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT,
            String.valueOf(audioConfig.isHighPassFilters())));

        FinLog.v(
            TAG,
            "audioConfig: echo cancel: mode "
                + audioConfig.getEchoCancel().name()
                + " filter "
                + audioConfig.isEchoFilter());
        // The two echo flags come from the same mode: AEC_MODE1 enables the first and AEC_MODE2
        // the second, and any other mode sends false for both.
        audioConstraints.mandatory.add(
            new MediaConstraints.KeyValuePair(
                AUDIO_GOOGECHO_CANCELLATION_CONSTRAINT, String.valueOf(audioConfig.getEchoCancel() == RCRTCParamsType.AECMode.AEC_MODE1)));
        audioConstraints.mandatory.add(
            new MediaConstraints.KeyValuePair(
                AUDIO_GOOGDAE_ECHOCANCELLATION_CONSTRAINT,
                String.valueOf(audioConfig.getEchoCancel() == RCRTCParamsType.AECMode.AEC_MODE2)));
        audioConstraints.mandatory.add(
            new MediaConstraints.KeyValuePair(
                AUDIO_GOOGECHO_CANCELLATION2_CONSTRAINT,
                String.valueOf(audioConfig.isEchoFilter())));

        FinLog.v(
            TAG,
            "audioConfig: noise suppression: mode "
                + audioConfig.getNoiseSuppression().getValue()
                + " level "
                + audioConfig.getNoiseSuppressionLevel().getValue());
        // Typing noise detection and the residual echo detector are always sent as false, whatever
        // the config says.
        audioConstraints.mandatory.add(
            new MediaConstraints.KeyValuePair(AUDIO_TYPING_DETECTION, String.valueOf(false)));
        audioConstraints.mandatory.add(
            new MediaConstraints.KeyValuePair(AUDIO_RESIDUAL_ECHO_DETECTOR, String.valueOf(false)));

        // The noise suppression mode picks which suppressors run. NS_MODE0 turns both off,
        // NS_MODE1 turns on only the experimental one, NS_MODE2 only the classic one, and NS_MODE3
        // both. The level key is sent only in modes 2 and 3, and any other mode adds no noise
        // suppression keys.
        switch (audioConfig.getNoiseSuppression()) {
            case NS_MODE0:
                audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(
                        AUDIO_NOISE_SUPPRESSION_CONSTRAINT, String.valueOf(false)));
                audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(AUDIO_EXPERIMENTAL_NS, String.valueOf(false)));
                break;
            case NS_MODE1:
                audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(
                        AUDIO_NOISE_SUPPRESSION_CONSTRAINT, String.valueOf(false)));
                audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(AUDIO_EXPERIMENTAL_NS, String.valueOf(true)));
                break;
            case NS_MODE2:
                audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(
                        AUDIO_NOISE_SUPPRESSION_CONSTRAINT, String.valueOf(true)));
                audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(AUDIO_EXPERIMENTAL_NS, String.valueOf(false)));
                audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(
                        AUDIO_NOISE_SUPPRESSION_CONSTRAINT_LEVEL,
                        String.valueOf(audioConfig.getNoiseSuppressionLevel().getValue())));
                break;
            case NS_MODE3:
                audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(
                        AUDIO_NOISE_SUPPRESSION_CONSTRAINT, String.valueOf(true)));
                audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(AUDIO_EXPERIMENTAL_NS, String.valueOf(true)));
                audioConstraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(
                        AUDIO_NOISE_SUPPRESSION_CONSTRAINT_LEVEL,
                        String.valueOf(audioConfig.getNoiseSuppressionLevel().getValue())));
                break;
            default:
                break;
        }

        FinLog.v(TAG, "audioConfig: agc: isOn " + audioConfig.isAGCControl());
        // Classic gain control follows the config, while the experimental gain control is always
        // sent as false.
        audioConstraints.mandatory.add(
            new MediaConstraints.KeyValuePair(
                AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, String.valueOf(audioConfig.isAGCControl())));
        audioConstraints.mandatory.add(
            new MediaConstraints.KeyValuePair(AUDIO_EXPERIMENTAL_AGC, String.valueOf(false)));

        FinLog.v(
            TAG,
            "audioConfig: agc config: targetDBOV "
                + audioConfig.getAGCTargetdbov()
                + " compressionLevel "
                + audioConfig.getAgcCompression());
        // The limiter is always on; target dBov and compression gain are passed as plain decimal
        // strings.
        audioConstraints.mandatory.add(
            new MediaConstraints.KeyValuePair(AUDIO_AGC_TX_AGC_LIMITER, String.valueOf(true)));
        audioConstraints.mandatory.add(
            new MediaConstraints.KeyValuePair(
                AUDIO_AGC_TX_AGC_TARGET_DBOV, String.valueOf(audioConfig.getAGCTargetdbov())));
        audioConstraints.mandatory.add(
            new MediaConstraints.KeyValuePair(
                AUDIO_AGC_TX_AGC_DIGITAL_COMPRESSION_GAIN,
                String.valueOf(audioConfig.getAgcCompression())));

        FinLog.v(
            TAG,
            "audioConfig: agc config: MIC PreAmplifier isOn "
                + audioConfig.isPreAmplifier()
                + " MIC level "
                + audioConfig.getPreAmplifierLevel());
        // The pre-amplifier switch and its gain factor come straight from the config; the factor
        // is sent even when the switch is off.
        audioConstraints.mandatory.add(
            new MediaConstraints.KeyValuePair(
                AUDIO_PRE_AMPLIFIER, String.valueOf(audioConfig.isPreAmplifier())));
        audioConstraints.mandatory.add(
            new MediaConstraints.KeyValuePair(
                AUDIO_PRE_AMPLIFIER_LEVEL, String.valueOf(audioConfig.getPreAmplifierLevel())));

        // Fast accelerate and retransmission handling in the jitter buffer are always on; the max
        // packets and min delay keys are declared but this method never adds them.
        audioConstraints.mandatory.add(
            new MediaConstraints.KeyValuePair(AUDIO_JITTER_BUFFER_FAST_ACCELERATE, String.valueOf(true)));
        audioConstraints.mandatory.add(
            new MediaConstraints.KeyValuePair(
                AUDIO_JITTER_BUFFER_ENABLE_RTX_HANDLING, String.valueOf(true)));
    }
}
