/*
 * Wraps a native audio frame encryptor handle. The private constructor, reached only through
 * create, calls into native code. getNativeFrameEncryptor exposes the handle to FrameEncryptor
 * users, and release passes it back to native code.
 */
package cn.rongcloud.rtc.crypto;

import cn.rongcloud.rtc.core.FrameEncryptor;

public class CustomAudioFrameEncryptor implements FrameEncryptor {

    /**
     * Java code here never assigns this handle, so it reads 0 unless the native constructor call
     * fills it in.
     */
    private long nativeAudioFrameEncryptor;

    /**
     * @return 获取自定义音频加密器
     */
    @Override
    public long getNativeFrameEncryptor() {
        return nativeAudioFrameEncryptor;
    }

    /**
     * 创建自定义音频加密器对象
     */
    public static CustomAudioFrameEncryptor create() {
        return new CustomAudioFrameEncryptor();
    }

    private CustomAudioFrameEncryptor() {
        nativeCustomAudioFrameEncryptor();
    }

    /**
     * 释放自定义音频加密器
     */
    public void release() {
        release(nativeAudioFrameEncryptor);
    }

    @Override
    public String toString() {
        return "nativeAudioFrameEncryptor " + nativeAudioFrameEncryptor;
    }

    private native void nativeCustomAudioFrameEncryptor();

    private native void release(long nativeAudioFrameEncryptor);

}
