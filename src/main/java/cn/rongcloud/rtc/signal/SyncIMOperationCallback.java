package cn.rongcloud.rtc.signal;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.base.DataResult;
import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.RongIMClient;

import java.util.concurrent.locks.LockSupport;

/** 同步请求IMSDK的回调 */
public class SyncIMOperationCallback extends RongIMClient.OperationCallback {

    private IRCRTCResultCallback mCallback;
    private DataResult.DataResultInternal mRes = DataResult.create();
    private Thread mThread;
    private boolean mIsSync = true;
    private volatile boolean mDone;

    /**
     * When isSync is true, the constructing thread is captured, and getResult must run on that
     * same thread because unpark targets it.
     */
    public SyncIMOperationCallback(boolean isSync, IRCRTCResultCallback callback) {
        mCallback = callback;
        mIsSync = isSync;
        if (mIsSync) {
            mThread = Thread.currentThread();
        }
    }

    @Override
    public void onSuccess() {
        // The caller's callback runs before the waiting thread is released.
        if (mCallback != null) {
            mCallback.onSuccess();
        }
        mDone = true;
        if (mIsSync) {
            LockSupport.unpark(mThread);
        }
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {

        RTCErrorCode rtcErrorCode = RTCErrorCode.valueOf(errorCode.getValue());
        mRes.errorCode = rtcErrorCode;
        if (mCallback != null) {
            mCallback.onFailed(rtcErrorCode);
        }
        mDone = true;
        if (mIsSync) {
            LockSupport.unpark(mThread);
        }
    }

    /**
     * Blocks only in sync mode, until a callback has run; park may return early, so it loops, and
     * it parks at least once to take the permit a callback that already ran has left. Otherwise
     * it returns at once, and the result keeps its created default unless onError has already run.
     */
    public DataResult getResult() {
        if (mIsSync) {
            do {
                LockSupport.park();
            } while (!mDone);
        }
        return mRes.getResult();
    }
}
