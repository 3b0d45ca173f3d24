package cn.rongcloud.rtc.utils;

/**
 * SDK_VERSION is a compile-time constant, so code built against it keeps the old value until
 * recompiled.
 */
public class BuildVersion {
    /**
     * <br>
     * Current SDK version <br>
     */
    public static final String SDK_VERSION = "4.0.3.4";
}
