/*
 * Wraps a native video frame encryptor handle. The private constructor, reached only through
 * create, calls into native code. getNativeFrameEncryptor exposes the handle to FrameEncryptor
 * users, and release passes it back to native code.
 */
package cn.rongcloud.rtc.crypto;

import cn.rongcloud.rtc.core.FrameEncryptor;

public class CustomVideoFrameEncryptor implements FrameEncryptor {

    /**
     * Java code here never assigns this handle, so it reads 0 unless the native constructor call
     * fills it in.
     */
    private long nativeVideoFrameEncryptor;

    /**
     * @return 获取自定义视频加密器
     */
    @Override
    public long getNativeFrameEncryptor() {
        return nativeVideoFrameEncryptor;
    }

    /**
     * 创建自定义视频加密器对象
     */
    public static CustomVideoFrameEncryptor create() {
        return new CustomVideoFrameEncryptor();
    }

    private CustomVideoFrameEncryptor() {
        nativeCustomVideoFrameEncryptor();
    }

    /**
     * 释放自定义视频加密器
     *
     */
    public void release() {
        release(nativeVideoFrameEncryptor);
    }

    @Override
    public String toString() {
        return "nativeVideoFrameEncryptor " + nativeVideoFrameEncryptor;
    }

    private native void nativeCustomVideoFrameEncryptor();

    private native void release(long nativeVideoFrameEncryptor);

}
