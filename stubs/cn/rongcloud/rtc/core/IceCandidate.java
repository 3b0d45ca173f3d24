// Stand-in for the native media engine's Java API: an ICE candidate (never trickled: it is in the SDP).
package cn.rongcloud.rtc.core;

public final class IceCandidate {
    private IceCandidate() {
    }
}
