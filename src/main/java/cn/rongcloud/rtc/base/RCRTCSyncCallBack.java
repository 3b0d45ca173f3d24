/*
 * A single no-argument hook whose implementer supplies the work.
 */
package cn.rongcloud.rtc.base;

/**
 * Actions run synchronously in the middle of an SDK operation.
 */
public interface RCRTCSyncCallBack {
    void syncActions();
}
