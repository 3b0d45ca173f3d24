/*
 * Polls a connection for statistics on a private handler thread and hands each batch, along with a
 * track-to-user map, to a parser that calls the listener. The constructor starts a
 * self-rescheduling poll. Each tick requests stats only while a listener is set. The connection
 * answers through onComplete, and parsing is posted back onto the same thread. The map is guarded
 * by one lock because addReport and removeReport can run on other threads. stop quits the looper
 * and clears the fields, so pending work becomes a no-op.
 */
package cn.rongcloud.rtc.api.report;

import android.os.Handler;
import android.os.HandlerThread;

import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.core.StatsObserver;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.webrtc.RTCConnectionHolder;

import java.util.HashMap;

public class RTCStatusReportManager implements StatsObserver {
    private static final String TAG = RTCStatusReportManager.class.getSimpleName();
    private Handler mHandler;
    private RTCConnectionHolder mConnection;
    private HashMap<String, ReportUserInfo> mUserIdTrackIdMap = new HashMap<>();
    private Object mMapLock = new Object();
    private long mIntervalTime;
    private StatusReportParser mStatusParser;

    public IRCRTCStatusReportListener mListener = null;

    public RTCStatusReportManager(RTCConnectionHolder connection, long intervalTime) {
        mConnection = connection;
        mStatusParser = new StatusReportParser();
        // Intervals under 100 ms fall back to 1000 ms: 50 gives 1000, while 500 stays 500.
        mIntervalTime = intervalTime < 100 ? 1000 : intervalTime;
        start();
    }

    private void start() {
        final HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        // The runnable re-posts itself after each tick, so polling continues until stop clears
        // mHandler or quits the looper.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RTCConnectionHolder connection = mConnection;
                if (connection != null && mListener != null) {
                    connection.getStatus(RTCStatusReportManager.this);
                }
                Handler handler = mHandler;
                if (handler != null) {
                    handler.postDelayed(this, mIntervalTime);
                }

            }
        }, mIntervalTime);
    }

    public void stop() {
        Handler handler = mHandler;
        if (handler != null) {
            handler.getLooper().quit();
        }
        mHandler = null;
        mConnection = null;
        mStatusParser = null;
        mListener = null;
    }

    /**
     * 添加到统计上报列表中
     */
    public void addReport(String uid, String msid, String trackId) {
        synchronized (mMapLock) {
            // The first registration for a track id wins; a repeated trackId keeps the earlier
            // user and stream ids.
            if (!mUserIdTrackIdMap.containsKey(trackId)) {
                mUserIdTrackIdMap.put(trackId, new ReportUserInfo(uid, msid));
            }
        }
    }

    public void removeReport(String trackId) {
        synchronized (mMapLock) {
            mUserIdTrackIdMap.remove(trackId);
        }
    }


    /**
     * 设置回调器
     * @param eventsListener
     */
    public void setRTCStatusReportListener(IRCRTCStatusReportListener eventsListener) {
        mListener = eventsListener;
    }

    @Override
    public void onComplete(final StatsReport[] reports) {
        Handler handler = mHandler;
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                StatusReportParser parser = mStatusParser;
                if (parser != null) {
                    synchronized (mMapLock) {
                        // Parsing runs under the map lock so the map cannot change while the
                        // parser walks it.
                        parser.parseAndCallback(reports, mUserIdTrackIdMap, mListener);
                    }
                }
            }
        });

    }
}
