/*
 * Set on a camera stream through setVideoFrameListener, it sees every captured frame.
 */
package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.base.RCRTCVideoFrame;

/**
 * Processes each captured frame before it is sent. A non-null result replaces the frame.
 */
public interface IRCRTCVideoOutputFrameListener {
    RCRTCVideoFrame processVideoFrame(RCRTCVideoFrame frame);
}
