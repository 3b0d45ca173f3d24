/*
 * Runs on the stats HandlerThread and keeps the publish and receive forms keyed by realTrackId,
 * plus a realTrackId to ReportUserInfo map that the parser uses. A self-reposting runnable asks
 * the connection holder for WebRTC stats every two seconds, with this object as the observer.
 * onComplete puts the reports back on this handler's queue, so parsing and all map access happen
 * on the looper thread. Each result updates the matching forms and then sends one R3 line for
 * published forms and one R4 line for received forms. WHAT_RELEASE clears and nulls all state;
 * isEmpty then returns true, so later polls and stats messages do nothing.
 */
package cn.rongcloud.rtc.stat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.report.ReportUserInfo;
import cn.rongcloud.rtc.api.report.StatusBean;
import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.api.report.StatusReportParser;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.center.RCLocalUserImpl;
import cn.rongcloud.rtc.center.stream.RCTinyVideoOutStream;
import cn.rongcloud.rtc.core.StatsObserver;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.NetUtils;
import cn.rongcloud.rtc.utils.PerformanceMonitoring;
import cn.rongcloud.rtc.webrtc.RTCConnectionHolder;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.RongIMClient;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatHandler extends Handler implements StatsObserver {
    public static final int WHAT_GET_STATUS = 100;
    public static final String TAG = "StatHandler";
    /**
     * Given in seconds and multiplied by 1000 for postDelayed.
     */
    public static final int INTERVAL_TIME = 2;
    private String mRoomId;
    private RTCConnectionHolder mConnectionHolder;
    /**
     * Keyed by realTrackId. onAdd keeps the first form stored for a key and ignores later
     * duplicates.
     */
    private Map<String, RongRtcStatForm> mPublishs = new HashMap<>();
    private Map<String, RongRtcStatForm> mReceives = new HashMap<>();
    /**
     * 流和媒体ID的映射 . key为流ID, 值为媒体ID及 trackId
     */
    private HashMap<String, ReportUserInfo> mUserIdTrackIdMap = new HashMap<>();
    private Runnable mSendStatRun = new Runnable() {
        @Override
        public void run() {
            onGetStatus();
            // Reposts itself even when there is nothing to report, so polling resumes as soon as a
            // form is added.
            postDelayed(mSendStatRun, INTERVAL_TIME * 1000);
        }
    };
    private StatusReportParser mParser = new StatusReportParser();
    private PerformanceMonitoring mMonitoring;

    public StatHandler(Looper myLooper, String rid) {
        super(myLooper);
        this.mRoomId = rid;
        mMonitoring = new PerformanceMonitoring(android.os.Process.myPid());
        // The first poll runs two seconds after construction.
        postDelayed(mSendStatRun, INTERVAL_TIME * 1000);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case RongRtcStatMagr.WHAT_ADD_PUBLISH:
                onHandleAdd(true, msg.obj);
                break;
            case RongRtcStatMagr.WHAT_ADD_RECEIVE:
                onHandleAdd(false, msg.obj);
                break;
            case RongRtcStatMagr.WHAT_REMOVE_PUBLISH:
                onHandleRemove(true, msg.obj);
                break;
            case RongRtcStatMagr.WHAT_REMOVE_RECEIVE:
                onHandleRemove(false, msg.obj);
                break;
            case WHAT_GET_STATUS:
                // Forms may be removed, or released, between the stats request and its reply; the
                // reply is then ignored.
                if (!isEmpty()) {
                    sendRTCUserState(onParseStatusResult((StatsReport[]) msg.obj));
                }
                break;
            case RongRtcStatMagr.WHAT_RELEASE:
                onRelease();
                break;
        }
    }

    private void sendRTCUserState(StatusReport report) {
        // Published forms are sent first, then received ones; an empty collection sends nothing.
        onSendData(report, mPublishs.values(), true);
        onSendData(report, mReceives.values(), false);
    }

    /**
     * @param data 上报数据
     * @param send 是否是发送
     */
    private void onSendData(StatusReport data, Collection<RongRtcStatForm> forms, boolean send) {
        if (forms.isEmpty()) {
            return;
        }
        StringBuilder val = new StringBuilder();
        // A header line with fields separated by tabs ends with \r, followed by one createFormStr
        // row per form, each ending with \n.
        String R = send ? "R3" : "R4";
        val.append(R).append("\t");
        val.append(
                send ? data.bitRateSend : data.bitRateRcv)
                .append("\t");
        // On Android O and later only the overall CPU rate is filled and the app and process rates
        // are -1; below O it is the other way round.
        if (mMonitoring.isAboveAndroidO()) {
            val.append(-1).append("\t")
            .append(-1).append("\t")
            .append(mMonitoring.getCpuRate());
        } else {
            val.append(mMonitoring.getAppRate()).append("\t")
            .append(mMonitoring.getProcRate()).append("\t")
            .append(-1);
        }
        val.append("\t");
        val.append(getNetWorkName(NetUtils.getNetworkState(RTCEngineImpl.getInstance().getContext()))).append("\t")
        .append(data.rtt).append("\t")
        .append(data.ipAddress).append("\t")
        .append(data.googAvailableReceiveBandwidth).append("\t")
        .append(data.googAvailableSendBandwidth).append("\t")
        .append(data.packetsDiscardedOnSend).append("\r");
        for (RongRtcStatForm form : forms) {
            if (form == null) {
                continue;
            }
            StringBuilder formStr = form.createFormStr();
            val.append(formStr).append("\n");
        }
        setRTCUserState(val.toString());
    }

    /**
     * 网络名称 网络类型
     *
     * @return “2G” —— 2G网络;“3G” —— 3G网络;“4G” —— 4G网络;“wlan” —— wifi网络;“unknown” —— 未知网络类型
     */
    private String getNetWorkName(int state) {
        // States 1 to 4 map to names; any other value gives "unknown".
        String netWork = "unknown";
        switch (state) {
            case 1:
                netWork = "wlan";
                break;

            case 2:
                netWork = "2G";
                break;

            case 3:
                netWork = "3G";
                break;

            case 4:
                netWork = "4G";
                break;
        }
        return netWork;
    }

    private StatusReport onParseStatusResult(StatsReport[] reports) {
        // The parser keys its results with mUserIdTrackIdMap, and the same keys are looked up in
        // the form maps below. A key with no form leaves nothing updated, because updateStatForm
        // returns on a null form.
        StatusReport res = mParser.getParseResult(reports, mUserIdTrackIdMap);
        // CPU data is sampled once per pass, before the R3 and R4 lines read it.
        mMonitoring.countCpuData();
        Set<String> sendAudios = res.statusAudioSends.keySet();
        for (String userUniqueId : sendAudios) {
            StatusBean statusBean = res.statusAudioSends.get(userUniqueId);
            RongRtcStatForm form = mPublishs.get(userUniqueId);
            updateStatForm(form, statusBean, false, true);
        }

        Set<String> sendVideos = res.statusVideoSends.keySet();
        for (String userUniqueId : sendVideos) {
            StatusBean statusBean = res.statusVideoSends.get(userUniqueId);
            RongRtcStatForm form = mPublishs.get(userUniqueId);
            updateStatForm(form, statusBean, true, true);
        }

        Set<String> videos = res.statusVideoRcvs.keySet();
        for (String userUniqueId : videos) {
            StatusBean statusReport = res.statusVideoRcvs.get(userUniqueId);
            RongRtcStatForm video = mReceives.get(userUniqueId);
            updateStatForm(video, statusReport, true, false);
        }

        Set<String> audios = res.statusAudioRcvs.keySet();
        for (String userUniqueId : audios) {
            StatusBean statusReport = res.statusAudioRcvs.get(userUniqueId);
            RongRtcStatForm audio = mReceives.get(userUniqueId);
            updateStatForm(audio, statusReport, false, false);
        }
        return res;
    }

    /**
     * @param form 更新表单
     * @param report 表单数据
     * @param isVideo 是否是视频流
     * @param isPublish 是否是发布表单
     */
    private void updateStatForm(RongRtcStatForm form, StatusBean report, boolean isVideo,
                                boolean isPublish) {
        if (form == null || report == null) {
            return;
        }
        // This is a running average in which each new sample counts for half. For example, samples
        // 100, 300 and 100 give 100, then 200, then 150.
        if (form.bitRabte == -1) {
            form.bitRabte = report.bitRate;
        }else{
            form.bitRabte =  (form.bitRabte + report.bitRate)/2L;
        }
        // The rate is scaled down by 100; for example, 5 becomes 0.05.
        form.packetLostRate = report.packetLostRate / 100.0f;
        form.googJitterReceived = report.googJitterReceived;
        form.codecName = report.codecName;
        form.googFirsReceived = report.googFirsReceived;
        form.rtt = report.rtt;

        // Received forms take the render delay and always report mediaState -1.
        if (!isPublish) {
            form.blockInterValTime = report.googRenderDelayMs;
            form.mediaState = -1;
        } else {
            RCRTCRoom room = RTCEngineImpl.getInstance().getRoom();
            if (room == null) {
                // With no room, a publish form returns here, so its codec, frame and audio fields
                // are not updated in this pass.
                return;
            }
            // A trackId containing the TINY marker takes the resource state of the default video
            // stream: 1 if normal, otherwise 0.
            RCLocalUserImpl local = (RCLocalUserImpl) room.getLocalUser();
            if (local == null) {
                Log.e(TAG, "updateStatForm: LocalUser is Null");
            } else if (form.trackId.contains(RCTinyVideoOutStream.TINY)) {
                // 1: 正常, 0: 非正常
                form.mediaState =
                        (local.getDefaultVideoStream()
                                .getResourceState() == RCRTCResourceState.NORMAL) ? 1
                                : 0;
            } else {
                // Otherwise the form takes the state of the local output stream whose
                // streamId_type equals its trackId; if no stream matches, the state is 0.
                boolean isfind = false;
                for (RCRTCOutputStream stream : local.getStreamsForInternal()) {
                    StringBuilder streamId =
                            new StringBuilder().append(stream.getStreamId()).append("_")
                                    .append(stream.getMediaType().getDescription());
                    if (TextUtils.equals(form.trackId, streamId.toString())) {
                        form.mediaState =
                                (stream.getResourceState() == RCRTCResourceState.NORMAL) ? 1
                                        : 0;
                        isfind = true;
                        break;
                    }
                }
                if (!isfind) {
                    form.mediaState = 0;
                }
            }
        }

        if (isVideo) {
            if (isPublish) {
                // For published video, an "unknown" implementation name is reported as
                // "MediaCodec"; received video passes the name through unchanged.
                form.codecType = TextUtils.equals("unknown", report.codecImplementationName)
                        ? "MediaCodec" : report.codecImplementationName;
                form.googNacksReceived = report.googNacksReceived;
                form.googPlisReceived = report.googPlisReceived;
            } else {
                form.codecType = report.codecImplementationName;
            }
            form.frameRate = report.frameRate;
            form.frameHeight = report.frameHeight;
            form.frameWidth = report.frameWidth;
        } else {
            // Published audio uses the parser's input level, while received audio uses the bean's
            // output level.
            form.audioLevel = isPublish ? mParser.getAudioInputLevel() : report.audioOutputLevel;
        }
    }

    /**
     * 设置用户状态值。
     *
     * @param val：用户可选, SDK 只负责透传。
     */
    public void setRTCUserState(String val) {
        // Reports are dropped without logging while the IM connection is not CONNECTED.
        if (RongIMClient.getInstance().getCurrentConnectionStatus()
                != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            return;
        }
        IMLibRTCClient.getInstance().setRTCUserState(mRoomId, val,
                new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        FinLog.e(TAG, "setRTCUserState Failed: " + errorCode.getValue());
                    }
                });
    }

    private void onHandleAdd(boolean isPublish, Object obj) {
        if (obj == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<RongRtcStatForm> list = (List<RongRtcStatForm>) obj;
        if (isPublish) {
            onAdd(list, mPublishs);
        } else {
            onAdd(list, mReceives);
        }
    }

    /**
     * 发送，订阅时创建
     */
    private void onAdd(List<RongRtcStatForm> list, Map<String, RongRtcStatForm> receives) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (RongRtcStatForm form : list) {
            // A form whose realTrackId is already present is skipped, so the earlier form stays
            // until it is removed.
            if (receives.containsKey(form.realTrackId)) {
                continue;
            }
            receives.put(form.realTrackId, form);
            ReportUserInfo reportUserInfo = new ReportUserInfo(form.mediaId, form.trackId);
            // The key is realTrackId, matching the key used in the form map.
            mUserIdTrackIdMap.put(form.realTrackId, reportUserInfo);
        }
    }

    private void onHandleRemove(boolean isPublish, Object obj) {
        if (obj == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        List<String> list = (List<String>) obj;
        if (isPublish) {
            onRemove(list, mPublishs);
        } else {
            onRemove(list, mReceives);
        }
    }

    private void onRemove(List<String> list, Map<String, RongRtcStatForm> map) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (String uniqueId : list) {
            // An id may be a map key (realTrackId) or a trackId. In the second case the values are
            // scanned, and only the first form whose trackId matches is removed; reportUnSubscribe
            // relies on this path.
            if (map.containsKey(uniqueId)) {
                map.remove(uniqueId);
                mUserIdTrackIdMap.remove(uniqueId);
            } else {
                Iterator<RongRtcStatForm> iterator = map.values().iterator();
                while (iterator.hasNext()) {
                    RongRtcStatForm next = iterator.next();
                    if (uniqueId.equals(next.trackId)) {
                        iterator.remove();
                        mUserIdTrackIdMap.remove(next.realTrackId);
                        break;
                    }
                }
            }
        }
    }

    /**
     * After this all maps are null; isEmpty and the null checks keep later messages from touching
     * them.
     */
    private void onRelease() {
        if (mPublishs != null) {
            mPublishs.clear();
        }
        if (mReceives != null) {
            mReceives.clear();
        }
        if (mUserIdTrackIdMap != null) {
            mUserIdTrackIdMap.clear();
        }
        if (mMonitoring != null) {
            mMonitoring.relase();
        }
        mMonitoring = null;
        mParser = null;
        mPublishs = null;
        mReceives = null;
        mUserIdTrackIdMap = null;
        mConnectionHolder = null;
    }

    /**
     * 获取统计表.
     */
    private void onGetStatus() {
        if (isEmpty()) {
            return;
        }
        if (mConnectionHolder != null) {
            // The stats arrive later through onComplete; with no holder set, this poll does
            // nothing.
            mConnectionHolder.getStatus(this);
        }
    }

    /**
     * 是否是空的.
     */
    private boolean isEmpty() {
        // Maps that are null after release count as empty.
        if (mPublishs == null || mReceives == null) {
            return true;
        }
        return mPublishs.isEmpty() && mReceives.isEmpty();
    }

    private void log(String fun, String str) {
        FinLog.d(TAG, "[" + fun + "] ==> " + str);
    }

    @Override
    public void onComplete(StatsReport[] reports) {
        // Moves the reports onto this handler's looper thread before they are parsed.
        obtainMessage(WHAT_GET_STATUS, reports).sendToTarget();
    }

    public void setRTCConnectionHolder(RTCConnectionHolder connectionHolder) {
        // The holder is set from RongRtcStatMagr, either right away or when it creates this
        // handler.
        this.mConnectionHolder = connectionHolder;
    }
}
