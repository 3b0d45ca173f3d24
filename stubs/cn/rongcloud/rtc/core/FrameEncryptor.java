// Stand-in for the native media engine's Java API: a frame encryptor handle.
package cn.rongcloud.rtc.core;

public interface FrameEncryptor {
    long getNativeFrameEncryptor();
}
