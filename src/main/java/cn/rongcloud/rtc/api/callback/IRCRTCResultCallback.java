/*
 * An abstract class, so callers subclass it and implement both methods.
 */
package cn.rongcloud.rtc.api.callback;

/**
 * Result callback without data.
 */
public abstract class IRCRTCResultCallback implements IRCRTCFailedCallback {

    public abstract void onSuccess();
}
