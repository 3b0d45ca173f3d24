/*
 * A single-method callback that MediaSignalWrapper calls when a server reply carries a non-empty
 * key.
 */
package cn.rongcloud.rtc.signal;

/**
 * Told when the media server gives a new UDP obfuscation key.
 */
public interface IUpdateUdpObfuscationKeyListener {
    void onUpdate(String key);
}
