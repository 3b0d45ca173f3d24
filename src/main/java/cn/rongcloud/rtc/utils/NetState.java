/*
 * Coarse network kinds, with NONE for no usable connection.
 */
package cn.rongcloud.rtc.utils;

/**
 * The kind of network the device is on.
 */
public enum NetState {
    NONE,
    WIFI,
    MOBILE
}
