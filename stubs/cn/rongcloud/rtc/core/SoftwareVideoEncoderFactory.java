// Stand-in for the native media engine's Java API: software video encoders (VP8, VP9).
package cn.rongcloud.rtc.core;

/**
 * Creates no encoders here, unlike the engine's VP8 and VP9 encoders.
 */
public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
}
