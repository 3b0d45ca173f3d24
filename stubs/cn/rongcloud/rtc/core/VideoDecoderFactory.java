// Stand-in for the native media engine's Java API: a video decoder factory.
package cn.rongcloud.rtc.core;

/**
 * Empty here; the engine's factory declares createDecoder.
 */
public interface VideoDecoderFactory {
}
