/*
 * Receives peer connection events and turns the few it acts on into engine messages and reports;
 * most callbacks do nothing. An ICE disconnect posts a bare message to the engine. onAddTrack is
 * where remote tracks enter the engine: it derives an id and tag from the first stream's id,
 * classifies the track as audio or video, and posts both with the track. It then reports the
 * subscription and records the ids with the status report manager, which must be set first.
 */
package cn.rongcloud.rtc.webrtc;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.report.RTCStatusReportManager;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.core.IceCandidate;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.RtpReceiver;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.util.HashMap;
import java.util.Map;

public class RTCConnectionEvents {
    /**
     * Must be set through setStatusReportManager before onAddTrack runs, because onAddTrack
     * dereferences it without a null check.
     */
    private RTCStatusReportManager mStatusReportManager;

    public void onIceCandidate(IceCandidate candidate) {
    }

    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    public void onIceConnected() {
    }

    public void onIceDisconnected() {
        // ICE 断开
        RTCEngineImpl.getInstance().sendMessage(8000);
    }

    public void onRTCConnectionError(String description) {
    }

    public void onRemoveStream(final MediaStream stream) {
    }

    public void setStatusReportManager(RTCStatusReportManager statusReport) {
        this.mStatusReportManager = statusReport;
    }

    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        String streamId = "";
        MediaStream stream = null;
        // Only the first stream is used. With no streams, id and tag stay empty and the
        // subscription map stays empty.
        if (mediaStreams != null && mediaStreams.length >= 1) {
            stream = mediaStreams[0];
            streamId = stream.getId();
        }
        MediaStreamTrack track = receiver.track();
        String trackId = track.id();
        ReportUtil.libStatus(ReportUtil.TAG.ONADDTRACK, "media|trackId|streamId", track.kind(), trackId, streamId);
        String id = streamId;
        String tag = "";
        if (!TextUtils.isEmpty(streamId)) {
            // A stream id registered in version2UserIDs is used whole as the id, with an empty
            // tag. Any other stream id is split at its last underscore.
            if (RTCEngineImpl.getInstance().version2UserIDs.containsKey(streamId)) {
                id = streamId;
            } else {
                // For example, "user1_cam" gives id "user1" and tag "cam", and "user1_" gives id
                // "user1" with an empty tag. "_cam" has index 0 and a name with no underscore
                // gives -1, so both stay whole.
                int inx = streamId.lastIndexOf('_');
                if (inx > 0 && inx < streamId.length()) {
                    id = streamId.substring(0, inx);
                    if (inx < streamId.length() - 1) {
                        tag = streamId.substring(inx + 1, streamId.length());
                    }
                }
            }
        }
        RCRTCMediaType type;
        // Any kind other than the audio description, including an unknown one, is treated as
        // video.
        if (RCRTCMediaType.AUDIO.getDescription().equals(track.kind())) {
            type = RCRTCMediaType.AUDIO;
        } else {
            type = RCRTCMediaType.VIDEO;
        }
        // 上报订阅
        Map<MediaStream, MediaStreamTrack> steams = new HashMap<>();
        if (stream != null) {
            steams.put(stream, track);
        }

        // 远端轨道添加
        RTCEngineImpl.getInstance().sendMessage(2060, id, tag, type, track);

        // Receives an empty map when no stream came with the track. The status report that follows
        // records the id, the full stream id and the track id.
        RongRtcStatMagr.instance.reportSubscribe(steams);

        // report 添加记录
        mStatusReportManager.addReport(id, streamId, trackId);
    }
}
