/*
 * Input streams start at INIT and stay there until setSubscribeState changes them.
 */
package cn.rongcloud.rtc.base;

/**
 * Whether a remote stream is subscribed.
 */
public enum RCRTCSubscribeState {
    INIT,
    SUBSCRIBED
}
