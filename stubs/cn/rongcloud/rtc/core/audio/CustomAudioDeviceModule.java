// Stand-in for the native media engine's Java API: the audio device module (microphone and speaker).
package cn.rongcloud.rtc.core.audio;

import android.content.Context;

import cn.rongcloud.rtc.core.RongAudioRecord;
import cn.rongcloud.rtc.core.RongAudioTrack;

/** The peer connection factory opens and closes the two devices with these settings. */
public class CustomAudioDeviceModule implements AudioDeviceModule {
    public final RongAudioRecord record;
    public final RongAudioTrack track;
    public final int sampleRate;
    public final boolean stereoInput;
    public final boolean stereoOutput;

    private CustomAudioDeviceModule(Builder builder, RongAudioRecord record, RongAudioTrack track) {
        this.record = record;
        this.track = track;
        sampleRate = builder.sampleRate;
        stereoInput = builder.stereoInput;
        stereoOutput = builder.stereoOutput;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        track.setSpeakerMute(mute);
    }

    public static class Builder {
        private int audioSource;
        private int sampleRate;
        private boolean stereoInput;
        private boolean stereoOutput;

        public Builder setAudioSource(int audioSource) {
            this.audioSource = audioSource;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setUseStereoInput(boolean stereo) {
            stereoInput = stereo;
            return this;
        }

        public Builder setUseStereoOutput(boolean stereo) {
            stereoOutput = stereo;
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule(RongAudioRecord record, RongAudioTrack track) {
            record.switchAudioSource(audioSource);
            return new CustomAudioDeviceModule(this, record, track);
        }
    }
}
