package cn.rongcloud.rtc.signal;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.DataResult;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import io.rong.imlib.RongIMClient;

import java.util.List;

/**
 * The media server client. Not written yet: requests return no result and callbacks fail.
 */
public class MediaSignalWrapper {

    public MediaSignalWrapper(IMSignalWrapper imSignal, IUpdateUdpObfuscationKeyListener keyListener) {
    }

    public int getMaxStreamCount() {
        return 0;
    }

    public void quitLive(String liveUrl, int roomType, IRCRTCResultCallback callback) {
        callback.onFailed(RTCErrorCode.RongRTCCodeHttpResponseError);
    }

    public void onIMConnectChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
    }

    public void setMediaServerUrl(String url) {
    }

    public DataResult<Object[]> sendSDPOffer(String roomId, SessionDescription offer, String clientSessionId,
            List<? extends IStreamResource> pubStreams, List<? extends IStreamResource> subStreams, RCRTCRoomType roomType) {
        return null;
    }

    public DataResult<SessionDescription> subscribeSDP(String roomId, RCRTCRoomType roomType, String clientSessionId,
            List<? extends IStreamResource> subStreams, List<? extends IStreamResource> pubStreams) {
        return null;
    }

    public DataResult<SessionDescription> subscribeLive(SessionDescription offer, String liveUrl, RCRTCAVStreamType streamType) {
        return null;
    }

    public DataResult onResolutionChanged(String roomId, RCRTCRoomType roomType, String clientSessionId,
            List<? extends IStreamResource> pubStreams) {
        return null;
    }

    public void quit(String roomId, RCRTCRoomType roomType, String clientSessionId, IRCRTCResultCallback callback) {
    }

    public void setMCUConfig(String configUrl, String roomId, String sessionId, String configJson,
            IRCRTCResultDataCallback<String> callback) {
        callback.onFailed(RTCErrorCode.RongRTCCodeHttpResponseError);
    }

    public void setRtcToken(String rtcToken) {
    }

    public void reset() {
    }
}
