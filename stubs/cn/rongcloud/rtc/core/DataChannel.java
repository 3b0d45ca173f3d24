// Stand-in for the native media engine's Java API: a data channel; the stand-in never opens one.
package cn.rongcloud.rtc.core;

public abstract class DataChannel {
    public abstract String label();
}
