// Stand-in for the native media engine's Java API: receives each 10 ms microphone buffer before it is sent.
package cn.rongcloud.rtc.core;

import java.nio.ByteBuffer;

public interface OnAudioBufferAvailableListener {
    void onAudioBuffer(ByteBuffer buffer, int sizeInBytes, int sampleRate, int channelCount, int audioFormat);
}
