/*
 * Reports the outcome of a host probe through one of two callbacks.
 */
package cn.rongcloud.rtc.sniffer;

/**
 * Result of probing a server's hosts: onSuccess when at least one host answered.
 */
public interface SnifferListener {
    void onSuccess(SnifferInfo info);

    void onFailed();
}
