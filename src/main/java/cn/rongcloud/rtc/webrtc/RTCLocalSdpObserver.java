/*
 * Observes the creation of a local offer and the setting of it as the local description. On create
 * success it rewrites the SDP twice through RTCSDPTools, video then audio, stores the result, and
 * sets it on the connection with itself as observer. The same object therefore later receives
 * onSetSuccess or onSetFailure for that call. Success reaches the listener with the rewritten
 * description. Every failure path reports the negotiate-offer error code and passes a message to
 * the listener.
 */
package cn.rongcloud.rtc.webrtc;

import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.core.PeerConnection;
import cn.rongcloud.rtc.core.SdpObserver;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.utils.RTCSDPTools;
import cn.rongcloud.rtc.utils.ReportUtil;

public class RTCLocalSdpObserver implements SdpObserver {

    private final static String TAG = "RongRTCLocalSdpObserver";

    private RTCSdpLocalSetListener listener;

    /**
     * Holds the rewritten description from onCreateSuccess. onSetSuccess hands it to the listener
     * and onSetFailure reports it as JSON, and it stays null until a create succeeds.
     */
    private SessionDescription sessionDescription;

    private PeerConnection rongRTCConnection;

    /**
     * Passed unchanged to both preferCodec calls.
     */
    private int totalMaxBitRate;

    private RCRTCConfigImpl config;

    private String mRoomId;

    public interface RTCSdpLocalSetListener{
        void onLocalSdpSetSuccess(SessionDescription sessionDescription);
        void onLocalSetError(String errorInfo);
    }

    public RTCLocalSdpObserver(String roomId, RCRTCConfigImpl config, PeerConnection rongRTCConnection, int totalMaxBitRate, RTCSdpLocalSetListener listener)
    {
        this.listener = listener;
        this.config = config;
        this.rongRTCConnection = rongRTCConnection;
        this.totalMaxBitRate = totalMaxBitRate;
        mRoomId = roomId;
    }
    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        ReportUtil.libRes(ReportUtil.TAG.CREATEOFFER, "code", ReportUtil.CODE_SUCCESS);
        // 1. 视频编码协商
        //   此处修改协商SDP的编码，默认协商采用H264编码格式
        String sdpVideo = RTCSDPTools.preferCodec(config, sdp.description, "H264", false, totalMaxBitRate);
        // 2. 音频编码协商
        String sdpAudio = RTCSDPTools.preferCodec(config, sdpVideo, null, true, totalMaxBitRate);

        sessionDescription = new SessionDescription(sdp.type, sdpAudio);
        ReportUtil.libTask(ReportUtil.TAG.SETLOCALSDP, "roomId", mRoomId);
        // A missing or closed connection skips setLocalDescription and goes straight to the
        // listener with a fixed message, so neither set callback follows.
        if (rongRTCConnection != null && !rongRTCConnection.isClose()) {
            // Passing this as the observer routes the set result back to onSetSuccess or
            // onSetFailure below.
            rongRTCConnection.setLocalDescription(this, sessionDescription);
        } else {
            int errorCode = RTCErrorCode.RongRTCCodeSessionNegotiateOfferError.getValue();
            String errorDes = "PeerConnection is Null or close";
            ReportUtil.libError(ReportUtil.TAG.SETLOCALSDP, "code|desc", errorCode, errorDes);
            listener.onLocalSetError(errorDes);
        }
    }

    @Override
    public void onSetSuccess() {
        ReportUtil.libRes(ReportUtil.TAG.SETLOCALSDP, "code", ReportUtil.CODE_SUCCESS);
        if (listener != null) {
            listener.onLocalSdpSetSuccess(sessionDescription);
        }
    }

    @Override
    public void onCreateFailure(String error) {
        int errorCode = RTCErrorCode.RongRTCCodeSessionNegotiateOfferError.getValue();
        ReportUtil.libError(ReportUtil.TAG.CREATEOFFER, "code|desc", errorCode, error);
        if (listener != null) {
            listener.onLocalSetError(error);
        }
    }

    @Override
    public void onSetFailure(String error) {
        int errorCode = RTCErrorCode.RongRTCCodeSessionNegotiateOfferError.getValue();
        // The failure report includes the stored description as JSON alongside the library's error
        // text.
        ReportUtil.libError(ReportUtil.TAG.SETLOCALSDP, "code|desc|sdp", errorCode, error, sessionDescription.toJsonString());
        if (listener != null) {
            listener.onLocalSetError(error);
        }
    }
}
