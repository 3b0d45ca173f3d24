/*
 * Observes the setting of a remote description. Success and failure are reported under the
 * set-remote tag and forwarded to the listener, and the failure report also includes the
 * description given at construction. The create callbacks do nothing.
 */
package cn.rongcloud.rtc.webrtc;

import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.PeerConnection;
import cn.rongcloud.rtc.core.SdpObserver;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.utils.ReportUtil;

public class RTCRemoteSdpObserver implements SdpObserver {
    private SdpSetRemoteListener listener;
    private PeerConnection rongRTCConnection;
    private SessionDescription sessionDescription;
    public interface SdpSetRemoteListener{
        void onRemoteSdpSetSuccess();
        void onRemoteSetError(String errorInfo);
    }

    /**
     * The description is kept only so that a failure report can include it as JSON.
     */
    public RTCRemoteSdpObserver(SessionDescription sessionDescription,SdpSetRemoteListener listener){
        this.listener = listener;
        this.sessionDescription = sessionDescription;
    }
    @Override
    public void onCreateSuccess(SessionDescription sdp) {

    }

    @Override
    public void onSetSuccess() {
        ReportUtil.libRes(ReportUtil.TAG.SETREMOTESDP, "code", ReportUtil.CODE_SUCCESS);
        if (listener != null){
            listener.onRemoteSdpSetSuccess();
        }
    }

    @Override
    public void onCreateFailure(String s) {

    }

    @Override
    public void onSetFailure(String s) {
        int errorCode = RTCErrorCode.RongRTCCodeSessionNegotiateSetRemoteError.getValue();
        // Uses the set-remote error code, which is distinct from the offer code used by the local
        // observer.
        ReportUtil.libError(ReportUtil.TAG.SETREMOTESDP, "code|errorMsg|sdp", errorCode, s, sessionDescription.toJsonString());
        if (listener != null){
            listener.onRemoteSetError(s);
        }
    }
}
