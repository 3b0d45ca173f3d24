// Stand-in for the native media engine's Java API: a video encoder factory (decides the video codecs).
package cn.rongcloud.rtc.core;

/**
 * Empty here; the engine's factory declares createEncoder and getSupportedCodecs.
 */
public interface VideoEncoderFactory {
}
