/*
 * Turns one snapshot of WebRTC StatsReport entries into a StatusReport of per-track send and
 * receive beans, plus a map of received audio levels and the local input level. parseStatusReport
 * walks every report once, sorting ssrc reports into audio or video and send or receive maps, and
 * reading connection-wide totals from the candidate-pair, local-candidate and VideoBwe reports.
 * Counters in the stats are cumulative, so each parse stores its result in preStatusReport, and
 * the next parse derives per-interval bit rates and loss rates from the difference.
 * parseAndCallback adds monitoring uploads through a static list that is shared by every instance,
 * then notifies the listener.
 */
package cn.rongcloud.rtc.api.report;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.engine.report.StatusAudio;
import cn.rongcloud.rtc.engine.report.StatusRecvAudio;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatusReportParser {

    private static final String TAG = "StatusReportParser";

    /**
     * Keys of StatsReport values or report types matched while parsing. The two bracketed strings
     * are matched against report.toString() rather than against a single value.
     */
    private static final String mediaType = "mediaType";
    private static final String mediaType_audio = "[mediaType: audio]";
    private static final String googActiveConnection_true = "[googActiveConnection: true]";
    private static final String googCodecName = "googCodecName";
    private static final String googTrackId = "googTrackId";
    private static final String googRtt = "googRtt";
    private static final String bytesReceived = "bytesReceived";
    private static final String googFrameRateReceived = "googFrameRateReceived";
    private static final String googFrameWidthReceived = "googFrameWidthReceived";
    private static final String googFrameHeightReceived = "googFrameHeightReceived";
    private static final String packetsLost = "packetsLost";
    private static final String packetsReceived = "packetsReceived";
    private static final String googJitterReceived = "googJitterReceived";
    private static final String googFirsReceived = "googFirsReceived";
    private static final String googRenderDelayMs = "googRenderDelayMs";
    private static final String bytesSent = "bytesSent";
    private static final String packetsSentStr = "packetsSent";
    private static final String googFrameHeightSent = "googFrameHeightSent";
    private static final String googFrameRateSent = "googFrameRateSent";
    private static final String googFrameWidthSent = "googFrameWidthSent";
    private static final String audioInputLevelStr = "audioInputLevel";
    private static final String audioOutputLevel = "audioOutputLevel";
    private static final String ssrc = "ssrc";
    private static final String localcandidate = "localcandidate";
    private static final String googCandidatePair = "googCandidatePair";
    private static final String networkType = "networkType";
    private static final String VideoBwe = "VideoBwe";
    private static final String googAvailableReceiveBandwidth = "googAvailableReceiveBandwidth";
    private static final String googAvailableSendBandwidth = "googAvailableSendBandwidth";
    private static final String googLocalAddress = "googLocalAddress";
    private static final String packetsDiscardedOnSend = "packetsDiscardedOnSend";
    private static final String googLocalCandidateType = "googLocalCandidateType";
    private static final String ipAddress = "ipAddress";
    private static final String codecImplementationName = "codecImplementationName";
    private static final String googNacksReceived = "googNacksReceived";
    private static final String googPlisReceived = "googPlisReceived";

    /**
     * Received audio level per user, refilled on every parse. The listener is given this same map
     * instance, so its contents change when the next parse runs.
     */
    private HashMap<String, String> audioReceivedLevel = new HashMap<>();
    /**
     * Level from the last audio send report on the scale of currentLevel. It is not reset between
     * parses, so a snapshot with no audio send report leaves the previous value in place.
     */
    private String audioInputLevel;

    /**
     * packetRcvLossRate is set at the end of each parse from the difference in summed receive
     * counters. packetSendLossRate is only reset to 0 in the code shown.
     */
    private int packetSendLossRate = 0;
    private int packetRcvLossRate = 0;

    /**
     * Static, so every parser instance shares it. It holds ids of receive tracks already reported
     * with a bit rate of zero or less, so the stall upload fires once and the recovery upload
     * fires only after a stall.
     */
    private static List<String> reportedIds = new ArrayList<>();

    /**
     * Send counters take the value of the last send report, while receive counters are summed over
     * every receive report. The _lastTime pairs keep the previous parse's receive totals for the
     * loss-rate delta.
     */
    int packetsSent = 0;
    int packetsSendLost = 0;
    int packetsSent_lastTime = 0;
    int packetsSendLost_lastTime = 0;
    int packetsRcv = 0;
    int packetsRcvLost = 0;
    int packetsRcv_lastTime = 0;
    int packetsRcvLost_lastTime = 0;

    /**
     * Maps a raw audio level divided by 1000 to a 0 to 9 scale: for example 4500 gives index 4 and
     * level 4, and 12000 gives index 12 and level 6. The table has 33 entries, so only indexes 0
     * to 32 are covered.
     */
    int[] currentLevel = new int[]{0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9,
            9, 9, 9, 9,
            9, 9, 9};

    private StatusReport preStatusReport = new StatusReport();

    /**
     * Parsing and monitoring uploads run even when the listener is null, so the baseline for the
     * next interval's deltas still moves forward.
     */
    public void parseAndCallback(StatsReport[] reports, HashMap<String,ReportUserInfo> trackIdMap,
                                 IRCRTCStatusReportListener listener){
        StatusReport statusReport = parseStatusReport(reports, trackIdMap);
        reportLog(statusReport);
        if(listener == null) return;
        listener.onConnectionStats(statusReport);
        listener.onAudioReceivedLevel(audioReceivedLevel);
        listener.onAudioInputLevel(audioInputLevel);
    }

    /**
     * Sends monitoring uploads for all four bean maps of one parsed report. Bit rates and loss
     * rates must already be set, which parseStatusReport does before it returns.
     */
    private static void reportLog(StatusReport statusReport){
        reportPacketLostRate(statusReport.statusVideoSends);
        reportPacketLostRate(statusReport.statusAudioSends);
        reportPacketLostRate(statusReport.statusAudioRcvs);
        reportPacketLostRate(statusReport.statusVideoRcvs);
    }

    /**
     * For each bean, a loss rate above 25 is uploaded. For receive beans only, a bit rate of zero
     * or less is uploaded once per id and remembered in reportedIds. A later positive bit rate for
     * a remembered id uploads the recovery and forgets the id.
     */
    private static void reportPacketLostRate(HashMap<String,StatusBean> statusBeanHashMap){
        if(statusBeanHashMap == null || statusBeanHashMap.isEmpty())
            return;
        for(StatusBean statusBean : statusBeanHashMap.values()){
            if(statusBean.packetLostRate > 25L)
                ReportUtil.libStatus(ReportUtil.TAG.MONITORLOSSSTAT,"trackId|packetLostRate|isSend",getTrackId(statusBean), statusBean.packetLostRate,statusBean.isSend); //上传SDK丢包率统计
            if(!statusBean.isSend){
                if(statusBean.bitRate <= 0 && !contains(statusBean.id)){
                    ReportUtil.libStatus(ReportUtil.TAG.MONITORRECEIVESTAT,"trackId|bitRate",getTrackId(statusBean),statusBean.bitRate);
                    // Recording the id stops this stall from being uploaded again on later parses
                    // until the bit rate turns positive.
                    reportedIds.add(statusBean.id);
                    continue;
                }
                if(statusBean.bitRate > 0 && contains(statusBean.id)){
                    ReportUtil.libStatus(ReportUtil.TAG.MONITORRECEIVESTAT,"trackId|bitRate",getTrackId(statusBean),statusBean.bitRate);
                    // The break right after remove ends the for-each loop before its iterator
                    // steps again on the changed list.
                    for(String trackId : reportedIds){
                        if(TextUtils.equals(trackId,statusBean.id)){
                            reportedIds.remove(trackId);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the track label used in uploads: the bean id, with "_" and the media type added when
     * a media type was parsed, for example "s1" and "audio" give "s1_audio".
     */
    private static String getTrackId(StatusBean statusBean){
        if(TextUtils.isEmpty(statusBean.mediaType)){
            return statusBean.id;
        }
        return statusBean.id + "_" + statusBean.mediaType;
    }

    /**
     * Linear search of the shared list; ids are compared with equals, so a null trackId would
     * throw here.
     */
    private static boolean contains(String trackId){
        for(String trackIdReported : reportedIds){
            if(trackId.equals(trackIdReported)){
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same parse without uploads or callbacks. It still replaces preStatusReport, so
     * calls mixed with parseAndCallback share one baseline and shorten each other's intervals.
     */
    public StatusReport getParseResult(StatsReport[] reports,
                                 HashMap<String,ReportUserInfo> trackIdMap){
        return parseStatusReport(reports,trackIdMap);
    }

    /**
     * 解析状态报告
     */
    private StatusReport parseStatusReport(StatsReport[] reports, HashMap<String,ReportUserInfo> trackIdMap) {
        // Clears the per-parse accumulators. The _lastTime counters and preStatusReport are kept,
        // because the rate calculations at the end need the previous parse.
        packetSendLossRate = 0;
        packetRcvLossRate = 0;
        packetsRcv = 0;
        packetsRcvLost = 0;
        audioReceivedLevel.clear();
        StatusReport result = new StatusReport();

        result.bitRateRcv = 0;
        result.bitRateSend = 0;

        // A failure while handling one report is caught at its end and logged, so the remaining
        // reports are still parsed. Beans already put into the result for that report stay in it.
        for (StatsReport report : reports) {
            // Reset for each report, so a report without googTrackId gets an empty id instead of
            // the previous report's track.
            String trackId = "";
            try{
                if (report.type.equals(ssrc)) {
                    // 音视频接收状态
                    if (report.toString().contains(packetsReceived)) {
                        StatusBean statusBean = new StatusBean();
                        statusBean.isSend = false;
                        for (StatsReport.Value value : report.values) {
                            switch (value.name) {
                                case googTrackId:
                                    trackId = value.value;
                                    break;
                                case googCodecName:
                                    statusBean.codecName = value.value;
                                    break;
                                case mediaType:
                                    statusBean.mediaType = value.value;
                                    break;
                                case googRtt:
                                    statusBean.rtt = toInt(value.value);
                                    break;
                                case bytesReceived:
                                    // Cumulative kilobits since the stream began: 128000 bytes
                                    // times 8 divided by 1024 gives 1000. A parse failure gives
                                    // -1, and -8 / 1024 truncates to 0.
                                    statusBean.totalBitRate = toLong(value.value) * 8 / 1024;
                                    break;
                                case googFrameRateReceived:
                                    statusBean.frameRate = toInt(value.value);
                                    break;
                                case googFrameWidthReceived:
                                    statusBean.frameWidth = toInt(value.value);
                                    break;
                                case googFrameHeightReceived:
                                    statusBean.frameHeight = toInt(value.value);
                                    break;
                                case packetsLost:
                                    statusBean.packetsLost = toLong(value.value);
                                    // Summed over every receive track, audio and video, into the
                                    // connection-wide receive loss counter.
                                    packetsRcvLost += toInt(value.value);
                                    break;
                                case packetsReceived:
                                    statusBean.packets = toLong(value.value);
                                    packetsRcv += toInt(value.value);
                                    break;
                                case googJitterReceived:
                                    statusBean.googJitterReceived = toInt(value.value);
                                    break;
                                case googFirsReceived:
                                    statusBean.googFirsReceived = toInt(value.value);
                                    break;
                                case googRenderDelayMs:
                                    statusBean.googRenderDelayMs = toInt(value.value);
                                    break;
                                case audioOutputLevel:
                                    // Level to 0..9 scale through currentLevel. A non-numeric
                                    // value or an index past the table throws, and the per-report
                                    // catch handles it.
                                    int pos = Integer.valueOf(value.value) / 1000;
                                    statusBean.audioOutputLevel = String.valueOf(currentLevel[pos]);
                                    break;
                                case codecImplementationName:
                                    statusBean.codecImplementationName = value.value;
                                    break;
                                case googNacksReceived:
                                    statusBean.googNacksReceived = value.value;
                                    break;
                                case googPlisReceived:
                                    statusBean.googPlisReceived = value.value;
                                    break;
                                default:

                            }
                        }
                        // The bean is keyed by track id unless trackIdMap knows the track, in
                        // which case it takes the media stream id and user id. Tracks that share a
                        // stream id then collide and are merged below.
                        statusBean.id = trackId;
                        ReportUserInfo reportUserInfo = trackIdMap.get(trackId);
                        if(reportUserInfo != null){
                            statusBean.uid = reportUserInfo.getUserId();
                            statusBean.id = reportUserInfo.getMediaStreamId();
                        }
                        if ((report.toString().contains(mediaType_audio))) {
                            if (result.statusAudioRcvs.get(statusBean.id) == null) {
                                result.statusAudioRcvs.put(statusBean.id, statusBean);
                            } else {
                                // When the key repeats, cumulative bits, received and lost
                                // packets are summed. All other fields come from this latest report.
                                statusBean.totalBitRate += result.statusAudioRcvs.get(statusBean.id).totalBitRate;
                                statusBean.packets += result.statusAudioRcvs.get(statusBean.id).packets;
                                statusBean.packetsLost += result.statusAudioRcvs.get(statusBean.id).packetsLost;
                                result.statusAudioRcvs.put(statusBean.id, statusBean);
                            }
                        } else {
                            // Same merge rule as for audio, applied to video receive beans.
                            if (result.statusVideoRcvs.get(statusBean.id) == null) {
                                result.statusVideoRcvs.put(statusBean.id, statusBean);
                            } else {
                                statusBean.totalBitRate += result.statusVideoRcvs.get(statusBean.id).totalBitRate;
                                statusBean.packets += result.statusVideoRcvs.get(statusBean.id).packets;
                                statusBean.packetsLost += result.statusVideoRcvs.get(statusBean.id).packetsLost;
                                result.statusVideoRcvs.put(statusBean.id, statusBean);
                            }
                        }
                    }

                    // 音视频发送状态
                    if (report.toString().contains(packetsSentStr)) {
                        StatusBean statusBean = new StatusBean();
                        statusBean.isSend = true;
                        for (StatsReport.Value value : report.values) {
                            switch (value.name) {
                                case googCodecName:
                                    statusBean.codecName = value.value;
                                    break;
                                case googTrackId:
                                    trackId = value.value;
                                    break;
                                case mediaType:
                                    statusBean.mediaType = value.value;
                                    break;
                                case googFrameHeightSent:
                                    statusBean.frameHeight = toInt(value.value);
                                    break;
                                case googFrameRateSent:
                                    statusBean.frameRate = toInt(value.value);
                                    break;
                                case googFrameWidthSent:
                                    statusBean.frameWidth = toInt(value.value);
                                    break;
                                case googRtt:
                                    statusBean.rtt = toInt(value.value);
                                    break;
                                case bytesSent:
                                    statusBean.totalBitRate = toLong(value.value) * 8 / 1024;
                                    break;
                                case packetsLost:
                                    statusBean.packetsLost = toLong(value.value);
                                    // Assigned, not summed, so after the loop these hold the
                                    // counts of the last send report in the array.
                                    packetsSendLost = toInt(value.value);
                                    break;
                                case packetsSentStr:
                                    statusBean.packets = toLong(value.value);
                                    packetsSent = toInt(value.value);
                                    break;
                                case googJitterReceived:
                                    statusBean.googJitterReceived = toInt(value.value);
                                    break;
                                case googFirsReceived:
                                    statusBean.googFirsReceived = toInt(value.value);
                                    break;
                                case codecImplementationName:
                                    statusBean.codecImplementationName = value.value;
                                    break;
                                case googNacksReceived:
                                    statusBean.googNacksReceived = value.value;
                                    break;
                                case googPlisReceived:
                                    statusBean.googPlisReceived = value.value;
                                    break;
                                default:

                            }
                        }
                        // Send beans take the media stream id when the track is mapped and the raw
                        // track id otherwise. The user id is always the local engine's.
                        ReportUserInfo reportUserInfo = trackIdMap.get(trackId);
                        if(reportUserInfo != null){
                            statusBean.id = reportUserInfo.getMediaStreamId();
                        } else {
                            statusBean.id = trackId;
                            statusBean.uid = RTCEngineImpl.getInstance().getUserId();
                        }
                        statusBean.uid = RTCEngineImpl.getInstance().getUserId();
                        // Unlike the receive maps, a repeated send key simply replaces the earlier
                        // bean with no summing.
                        if ((report.toString().contains(mediaType_audio))) {
                            result.statusAudioSends.put(statusBean.id, statusBean);
                        } else {
                            result.statusVideoSends.put(statusBean.id, statusBean);
                        }
                    }
                }
                if (report.type.equals(googCandidatePair)) {
                    // Only the active pair supplies totals and rtt. Bit rates here are cumulative
                    // kilobits minus the previous parse's total; if the previous parse had no
                    // active pair, its total is 0 and the delta equals the whole total.
                    if (report.toString().contains(googActiveConnection_true)) {
                        for (StatsReport.Value value : report.values) {
                            if (value.name.equals(bytesReceived)) {
                                result.bitRateTotalRcv = toLong(value.value) * 8 / 1024;
                                result.bitRateRcv = result.bitRateTotalRcv - preStatusReport.bitRateTotalRcv;
                            }
                            if (value.name.equals(bytesSent)) {
                                result.bitRateTotalSend = toLong(value.value) * 8 / 1024;
                                result.bitRateSend = result.bitRateTotalSend - preStatusReport.bitRateTotalSend;
                            }
                            if (value.name.equals(googRtt)) {
                                result.rtt = toInt(value.value);
                            }
                        }
                    }
                }

                // Second pass over the same audio ssrc report, this time only to fill the level
                // map and the local input level.
                if (report.type.equals(ssrc) && report.toString().contains(mediaType_audio)) {
                    if (report.toString().contains(packetsReceived)) {

                        StatusRecvAudio statusReportRecv = new StatusRecvAudio();
                        for (StatsReport.Value value : report.values) {
                            switch (value.name) {
                                case googTrackId:
                                    statusReportRecv.googTrackId = value.value;
                                    break;
                                case audioOutputLevel:
                                    int pos = Integer.valueOf(value.value) / 1000;
                                    statusReportRecv.audioOutputLevel = String.valueOf(currentLevel[pos]);
                                    break;
                                default:

                            }
                        }
                        String trackIdReceived = statusReportRecv.googTrackId;
                        ReportUserInfo reportUserInfo = trackIdMap.get(trackIdReceived);
                        if(reportUserInfo != null){
                            statusReportRecv.userID = reportUserInfo.getUserId();
                        } else {
                            statusReportRecv.userID = trackIdReceived;
                        }
                        // Keyed by user id, or by track id for an unmapped track. Emptied on each
                        // parse, so only users still received are reported.
                        audioReceivedLevel.put(statusReportRecv.userID, statusReportRecv.audioOutputLevel);
                    }


                    // If several audio send reports are present, the last one in the array sets
                    // audioInputLevel.
                    if (report.toString().contains(packetsSentStr)) {
                        StatusAudio statusReportAudio = new StatusAudio();
                        for (StatsReport.Value value : report.values) {
                            switch (value.name) {
                                case audioInputLevelStr:
                                    int pos = Integer.valueOf(value.value) / 1000;
                                    statusReportAudio.audioInputLevel = String.valueOf(currentLevel[pos]);
                                    break;
                                default:

                            }
                        }
                        audioInputLevel = statusReportAudio.audioInputLevel;
                    }
                }

                // Unlike the block above, this one runs for every candidate pair, active or not,
                // so a later pair in the array overwrites earlier values.
                if (report.type.equals(googCandidatePair)) {
                    for (StatsReport.Value value : report.values) {
                        switch (value.name) {
                            case googLocalAddress:
                                // The local address is kept only when the same pair report lists
                                // its local candidate type as "prflx"; otherwise ipAddress stays
                                // unset for this pair.
                                for (StatsReport.Value tmp : report.values) {
                                    if (TextUtils.equals(googLocalCandidateType,tmp.name)
                                            && TextUtils.equals("prflx",tmp.value)){
                                        result.ipAddress = value.value;
                                    }
                                }
                            break;
                            case packetsDiscardedOnSend:
                                result.packetsDiscardedOnSend = value.value;
                                break;
                            default:

                        }
                    }
                }
                // Loopback candidates are skipped; among the others, the last local candidate in
                // the array decides the network type.
                if (report.type.equals(localcandidate)) {
                    for (StatsReport.Value value : report.values) {
                        switch (value.name) {
                            case networkType:
                                if(!TextUtils.equals("loopback",value.value))
                                    result.networkType = value.value;
                                break;
                            default:

                        }
                    }
                }
                // Bandwidth estimates are copied as raw strings with no unit conversion.
                if (report.type.equals(VideoBwe)) {
                    for (StatsReport.Value value : report.values) {
                        switch (value.name) {
                            case googAvailableReceiveBandwidth:
                                result.googAvailableReceiveBandwidth = value.value;
                                break;
                            case googAvailableSendBandwidth:
                                result.googAvailableSendBandwidth = value.value;
                                break;
                            default:

                        }
                    }
                }
            } catch (Exception e){
                FinLog.e(TAG, e.getMessage());
            }
        }

        //计算接收丢包率
        if (packetsRcv - packetsRcv_lastTime >= 0 && packetsRcvLost - packetsRcvLost_lastTime >= 0) {
            if (packetsRcv - packetsRcv_lastTime == 0) {
                packetRcvLossRate = 100;
            } else {
                packetRcvLossRate = (packetsRcvLost - packetsRcvLost_lastTime) * 100 / (packetsRcv - packetsRcv_lastTime + packetsRcvLost - packetsRcvLost_lastTime);
            }
        }

        // Saved only after the rate is computed, because the calculation above needs the old
        // totals.
        packetsRcv_lastTime = packetsRcv;
        packetsRcvLost_lastTime = packetsRcvLost;


        // Per-track receive rates compare each bean with the bean under the same key in the
        // previous result. A key missing there gives a loss rate of 0 and a bit rate equal to the
        // full cumulative total.
        for (HashMap.Entry<String, StatusBean> entry : result.statusVideoRcvs.entrySet()) {
            StatusBean cur = entry.getValue();
            StatusBean pre = preStatusReport.statusVideoRcvs.get(entry.getKey());
            //如果本地发布的码率为0，并且总的码率大于0，此时的丢包率和码率置为0
            if (result.bitRateSend == 0 && result.bitRateTotalSend > 0) {
                cur.bitRate = 0;
                cur.packetLostRate = 0;
            } else {
                cur.bitRate = calculateBitRate(cur, pre);
                cur.packetLostRate = calculateLossRate(cur, pre);
            }
        }

        // Audio receive beans follow the same rule as video: zero rates when the send total is
        // positive but nothing was sent this interval.
        for (HashMap.Entry<String, StatusBean> entry : result.statusAudioRcvs.entrySet()) {
            StatusBean cur = entry.getValue();
            StatusBean pre = preStatusReport.statusAudioRcvs.get(entry.getKey());
            //如果本地发布的码率为0，并且总的码率大于0，此时的丢包率和码率置为0
            if (result.bitRateSend == 0 && result.bitRateTotalSend > 0) {
                cur.bitRate = 0;
                cur.packetLostRate = 0;
            } else {
                cur.bitRate = calculateBitRate(cur, pre);
                cur.packetLostRate = calculateLossRate(cur, pre);
            }
        }

        // For send beans the same condition means publishing stalled, so the bit rate is forced to
        // 0 and the loss rate to 100; otherwise both come from the difference with the previous
        // bean.
        for (HashMap.Entry<String, StatusBean> entry : result.statusVideoSends.entrySet()) {
            StatusBean cur = entry.getValue();
            StatusBean pre = preStatusReport.statusVideoSends.get(entry.getKey());
            cur.bitRate = calculateBitRate(cur, pre);
            cur.packetLostRate = calculateLossRate(cur, pre);
            //如果本地发布的码率为0，并且总的码率大于0，此时的码率置为0，丢包率置为100
            if (result.bitRateSend == 0 && result.bitRateTotalSend > 0) {
                cur.bitRate = 0;
                cur.packetLostRate = 100;
            } else {
                cur.bitRate = calculateBitRate(cur, pre);
                cur.packetLostRate = calculateLossRate(cur, pre);
            }
        }

        // Audio send beans use the same stall rule as video send beans.
        for (HashMap.Entry<String, StatusBean> entry : result.statusAudioSends.entrySet()) {
            StatusBean cur = entry.getValue();
            StatusBean pre = preStatusReport.statusAudioSends.get(entry.getKey());
            cur.bitRate = calculateBitRate(cur, pre);
            cur.packetLostRate = calculateLossRate(cur, pre);
            //如果本地发布的码率为0，并且总的码率大于0，此时的码率置为0，丢包率置为100
            if (result.bitRateSend == 0 && result.bitRateTotalSend > 0) {
                cur.bitRate = 0;
                cur.packetLostRate = 100;
            } else {
                cur.bitRate = calculateBitRate(cur, pre);
                cur.packetLostRate = calculateLossRate(cur, pre);
            }
        }
        // Becomes the baseline for the next parse's deltas, whichever public method triggered this
        // one.
        preStatusReport = result;
        return result;
    }

    /**
     * Returns -1 when the text is not a number; Integer.parseInt also throws NumberFormatException
     * for null, so null also gives -1.
     */
    private int toInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Same -1 fallback as toInt. Callers multiply byte counts, so -1 bytes becomes -8 / 1024,
     * which is 0.
     */
    private long toLong(String str) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Loss over one interval, as a percentage of packets received plus lost. Example: packets 1000
     * to 1100 and lost 20 to 30 give 100 * 10 / 110 = 9. It returns 0 without a previous bean or
     * with no packet change. The absolute value turns a counter drop into a positive delta.
     */
    private long calculateLossRate(StatusBean cur, StatusBean pre) {
        long lossRate = 0;
        if (cur == null || pre == null) {
            return lossRate;
        }
        long packets = Math.abs(cur.packets - pre.packets);
        long packetLost = Math.abs(cur.packetsLost - pre.packetsLost);
        if (packets == 0) {
            return lossRate;
        }
        lossRate = 100 * packetLost / (packets + packetLost);
        return lossRate;
    }

    /**
     * Difference of cumulative kilobits between two parses, so the unit is kilobits per parse
     * interval. Example: 1000 then 1250 gives 250. A drop gives 0. With no previous bean the whole
     * positive total is returned.
     */
    private long calculateBitRate(StatusBean cur, StatusBean pre) {
        long rate = 0;
        if (pre != null) {
            if (cur.totalBitRate - pre.totalBitRate > 0)
                rate = cur.totalBitRate - pre.totalBitRate;
        } else {
            if (cur.totalBitRate > 0)
                rate = cur.totalBitRate;
        }
        return rate;
    }

    /**
     * Same value as the last onAudioInputLevel callback; it is null until an audio send report has
     * supplied a level.
     */
    public String getAudioInputLevel(){
        return audioInputLevel;
    }
}
