package cn.rongcloud.rtc.api.stream;

/**
 * A remote audio stream.
 */
public interface RCRTCAudioInputStream extends RCRTCInputStream {
}
