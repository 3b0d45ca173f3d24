/*
 * Wraps a native audio frame decryptor handle. The private constructor, reached only through
 * create, calls into native code. getNativeFrameDecryptor exposes the handle to FrameDecryptor
 * users, and release passes it back to native code.
 */
package cn.rongcloud.rtc.crypto;

import cn.rongcloud.rtc.core.FrameDecryptor;

public class CustomAudioFrameDecryptor implements FrameDecryptor {

    /**
     * Java code here never assigns this handle, so it reads 0 unless the native constructor call
     * fills it in.
     */
    private long nativeAudioFrameDecryptor;

    /**
     * @return 获取自定义音频解密器
     */
    @Override
    public long getNativeFrameDecryptor() {
        return nativeAudioFrameDecryptor;
    }

    /**
     * 创建自定义音频解密器对象
     */
    public static CustomAudioFrameDecryptor create() {
        return new CustomAudioFrameDecryptor();
    }

    private CustomAudioFrameDecryptor() {
        nativeCustomAudioFrameDecryptor();
    }

    /**
     * 释放自定义音频解密器
     *
     */
    public void release() {
        release(nativeAudioFrameDecryptor);
    }

    @Override
    public String toString() {
        return "nativeAudioFrameDecryptor " + nativeAudioFrameDecryptor;
    }

    private native void nativeCustomAudioFrameDecryptor();

    private native void release(long nativeAudioFrameDecryptor);

}
