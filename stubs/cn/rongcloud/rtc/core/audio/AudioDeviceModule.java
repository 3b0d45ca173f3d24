// Stand-in for the native media engine's Java API: the audio device module.
package cn.rongcloud.rtc.core.audio;

public interface AudioDeviceModule {
    void setSpeakerMute(boolean mute);
}
