// Stand-in for the native media engine's Java API: a microphone source.
package cn.rongcloud.rtc.core;

public class AudioSource {
    AudioSource() {
    }

    /** Echo cancelling, gain and noise settings: there is no audio processing to apply them to. */
    public void updateOptions(MediaConstraints options) {
    }
}
