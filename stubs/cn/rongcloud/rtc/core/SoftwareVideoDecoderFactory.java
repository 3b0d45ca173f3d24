// Stand-in for the native media engine's Java API: software video decoders.
package cn.rongcloud.rtc.core;

/**
 * Creates no decoders here, unlike the engine's software decoder factory.
 */
public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
}
