// Stand-in for the native media engine's Java API: a transceiver (never reported: streams are negotiated).
package cn.rongcloud.rtc.core;

public final class RtpTransceiver {
    private RtpTransceiver() {
    }
}
