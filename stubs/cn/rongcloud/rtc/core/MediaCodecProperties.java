// Stand-in for the native media engine's Java API: hardware codec properties.
package cn.rongcloud.rtc.core;

public class MediaCodecProperties {
    /** The native engine reads the device's codec properties here; the stand-in drives no codec. */
    public static void init() {
    }
}
