// Stand-in for the native media engine's Java API: hardware video decoders with software fallback.
package cn.rongcloud.rtc.core;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    /**
     * eglContext is ignored here; the real factory hands it to hardware decoders so they can
     * output textures.
     */
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
