/*
 * Adds the video parameters that local publishing reads. RTCSDPTools sums the max or min bitrates
 * across such streams to size the SDP bandwidth.
 */
package cn.rongcloud.rtc.webrtc;

import cn.rongcloud.rtc.base.RCRTCParamsType;

/**
 * A local video stream: the size, frame rate and bitrates (kbps) its track is created and sent
 * with.
 */
public interface ILocalVideoStreamResource extends IStreamResource {
    boolean isScreencast();

    int getWidth();

    int getHeight();

    RCRTCParamsType.RCRTCVideoFps getVideoFps();

    int getMaxBitrate();

    int getMinBitrate();

    /**
     * A preserved track outlives the peer connection.
     */
    boolean isPreserved();
}
