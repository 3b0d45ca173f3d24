/*
 * Wraps a native video frame decryptor handle. The private constructor, reached only through
 * create, calls into native code. getNativeFrameDecryptor exposes the handle to FrameDecryptor
 * users, and release passes it back to native code.
 */
package cn.rongcloud.rtc.crypto;

import cn.rongcloud.rtc.core.FrameDecryptor;

public class CustomVideoFrameDecryptor implements FrameDecryptor {

    /**
     * Java code here never assigns this handle, so it reads 0 unless the native constructor call
     * fills it in.
     */
    private long nativeVideoFrameDecryptor;

    /**
     * @return 获取自定义视频解密器
     */
    @Override
    public long getNativeFrameDecryptor() {
        return nativeVideoFrameDecryptor;
    }

    /**
     * 创建自定义视频解密器对象
     */
    public static CustomVideoFrameDecryptor create() {
        return new CustomVideoFrameDecryptor();
    }

    private CustomVideoFrameDecryptor() {
        nativeCustomVideoFrameDecryptor();
    }

    /**
     * 释放自定义视频解密器
     */
    public void release() {
        release(nativeVideoFrameDecryptor);
    }

    @Override
    public String toString() {
        return "nativeVideoFrameDecryptor " + nativeVideoFrameDecryptor;
    }

    private native void nativeCustomVideoFrameDecryptor();

    private native void release(long nativeVideoFrameDecryptor);

}
