/*
 * A Runnable unit of publish/subscribe work: a subclass does the work in handleTask, and run sends
 * the returned DataResult to the callback given at construction. If the callback is null or
 * handleTask returns null, nothing is reported. The consumer thread is attached by
 * PubSubTaskQueue.offerTask, and isSync is fixed at true in the shown code.
 */
package cn.rongcloud.rtc.webrtc.task;

import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.DataResult;

public abstract class PubSubTask<T> implements Runnable {

    private TaskCustomerThread mCustomerThread;
    private IRCRTCFailedCallback mCallback;
    private boolean isSync = true;

    protected abstract DataResult<T>  handleTask();

    public PubSubTask(IRCRTCFailedCallback callback) {
        mCallback = callback;
    }

    public void setCustomer(TaskCustomerThread customer) {
        mCustomerThread = customer;
    }

    @Override
    public void run() {
        // Runs on whichever thread calls run, and any exception from handleTask reaches the caller
        // without the callback being told.
        DataResult<T> res = handleTask();
        if (mCallback != null && res != null) {
            if (res.isFailed()) {
                mCallback.onFailed(res.getErrorCode());
            } else {
                // The data callback type is checked first, so it gets the result data. Any other
                // IRCRTCFailedCallback that is neither type gets no success call.
                if (mCallback instanceof IRCRTCResultDataCallback) {
                    ((IRCRTCResultDataCallback) mCallback).onSuccess(res.getData());
                } else if (mCallback instanceof IRCRTCResultCallback) {
                    ((IRCRTCResultCallback) mCallback).onSuccess();
                }
            }
        }
    }

    public boolean isSync() {
        return isSync;
    }
}
