// Stand-in for the native media engine's Java API: hardware video encoders (adds H264).
package cn.rongcloud.rtc.core;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    final boolean highProfile;

    /**
     * eglContext and enableIntelVp8Encoder are ignored here; the real factory uses them to set up
     * its hardware encoders.
     */
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
            boolean enableH264HighProfile) {
        highProfile = enableH264HighProfile;
    }
}
