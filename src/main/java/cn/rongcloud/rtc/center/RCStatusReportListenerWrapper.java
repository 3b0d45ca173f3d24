/*
 * Forwards the three status callbacks by posting each one to a handler, so the wrapped listener
 * runs on that handler's looper thread. Both fields are final and every callback uses both of
 * them, so the constructor must receive a non-null handler and a non-null listener.
 */
package cn.rongcloud.rtc.center;

import android.os.Handler;

import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.report.StatusReport;

import java.util.HashMap;

/**
 * Relays status reports from the report thread onto the callback handler's thread.
 */
public class RCStatusReportListenerWrapper extends IRCRTCStatusReportListener {
    private final Handler mCallBackHandler;
    private final IRCRTCStatusReportListener mListener;

    public RCStatusReportListenerWrapper(Handler callBackHandler, IRCRTCStatusReportListener listener) {
        mCallBackHandler = callBackHandler;
        mListener = listener;
    }

    /**
     * The parser keeps filling its map, so the listener gets a copy.
     */
    @Override
    public void onAudioReceivedLevel(HashMap<String, String> audios) {
        // The copy is shallow and is made on the calling thread before posting. Entries the parser
        // changes later do not reach the listener.
        HashMap<String, String> copy = new HashMap<>(audios);
        mCallBackHandler.post(() -> mListener.onAudioReceivedLevel(copy));
    }

    @Override
    public void onAudioInputLevel(String audioInputLevel) {
        mCallBackHandler.post(() -> mListener.onAudioInputLevel(audioInputLevel));
    }

    @Override
    public void onConnectionStats(StatusReport statusReport) {
        // The report object is passed along as is, not copied.
        mCallBackHandler.post(() -> mListener.onConnectionStats(statusReport));
    }
}
