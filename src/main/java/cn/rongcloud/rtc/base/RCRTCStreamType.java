/*
 * Names the two sizes at which a video stream is handled.
 */
package cn.rongcloud.rtc.base;

/**
 * Size of a video stream: the normal one or the tiny one sent beside it.
 */
public enum RCRTCStreamType {
    NORMAL,
    TINY
}
