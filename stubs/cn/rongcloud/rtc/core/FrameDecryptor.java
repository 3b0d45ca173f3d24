// Stand-in for the native media engine's Java API: a frame decryptor handle.
package cn.rongcloud.rtc.core;

public interface FrameDecryptor {
    long getNativeFrameDecryptor();
}
