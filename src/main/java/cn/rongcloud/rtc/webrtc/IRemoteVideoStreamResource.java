package cn.rongcloud.rtc.webrtc;

/**
 * A remote video stream the media core receives.
 */
public interface IRemoteVideoStreamResource extends IStreamResource {
}
