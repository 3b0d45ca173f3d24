/*
 * Routes RTC signaling calls through one shared instance to two wrappers: an IM-channel wrapper
 * and a media-server wrapper that is built on top of it. It also keeps the last IM connection
 * status, which it both stores and passes on to the media wrapper. Methods prefixed sync return a
 * DataResult. syncRtcPutInnerData blocks the calling thread itself with park and unpark; the other
 * sync methods return whatever their wrapper gives back. As a key-update listener, it forwards
 * each new key to a listener that callers can set, which may be absent.
 */
package cn.rongcloud.rtc.signal;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.DataResult;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.RTCStatusDate;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

public class SignalManager implements IUpdateUdpObfuscationKeyListener {

    /**
     * The nested holder class is loaded on the first getInstance call, so the single instance is
     * created then, and class initialization guarantees it is created only once.
     */
    private static class SignalManagerHolder {
        private static SignalManager instance = new SignalManager();
    }

    /**
     * Stays UNCONNECTED until onIMConnectChanged reports a status.
     */
    private RongIMClient.ConnectionStatusListener.ConnectionStatus mConnectionStatus =
            RongIMClient.ConnectionStatusListener.ConnectionStatus.UNCONNECTED;

    private IMSignalWrapper mIMSignal;
    private MediaSignalWrapper mMediaSignal;
    /**
     * May be null; onUpdate checks for that before forwarding.
     */
    private IUpdateUdpObfuscationKeyListener mObfuscationKeyListener;

    public static SignalManager getInstance() {
        return SignalManagerHolder.instance;
    }

    /**
     * The constructor only builds the two wrappers, so every instance method can rely on both
     * being non-null.
     */
    private SignalManager() {
        init();
    }

    public IUpdateUdpObfuscationKeyListener getObfuscationKeyListener() {
        return mObfuscationKeyListener;
    }

    public void setObfuscationKeyListener(IUpdateUdpObfuscationKeyListener obfuscationKeyListener) {
        this.mObfuscationKeyListener = obfuscationKeyListener;
    }

    public int getMaxStreamCount() {
        return this.mMediaSignal.getMaxStreamCount();
    }

    /**
     * Only CONNECTED counts as connected; every other status, including a connecting one, gives
     * false.
     */
    public boolean imSignalIsConnected() {
        if (mConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    public void quitLive(String liveUrl, int roomType, IRCRTCResultCallback callback) {
        this.mMediaSignal.quitLive(liveUrl, roomType, callback);
    }

    private void init() {
        mIMSignal = new IMSignalWrapper();
        // The IM wrapper must exist first because the media wrapper is given it. This instance is
        // passed as the media wrapper's key-update listener, so updates reach onUpdate.
        mMediaSignal = new MediaSignalWrapper(mIMSignal, this);
    }

    public void onIMConnectChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        // The status is kept here for imSignalIsConnected and also handed to the media wrapper.
        mConnectionStatus = status;
        mMediaSignal.onIMConnectChanged(status);
    }

    public void setMediaServerUrl(String url) {
        mMediaSignal.setMediaServerUrl(url);
    }

    /**
     * Despite the sync prefix, this returns the media wrapper's DataResult unchanged, with no
     * waiting added here.
     */
    public DataResult<Object[]> syncSendSDPOffer(
            String roomId,
            SessionDescription sessionDescription,
            String clientSessionId,
            List<? extends IStreamResource> pubStreams,
            List<? extends IStreamResource> subscribeMonitors,
            RCRTCRoomType roomType) {
        return mMediaSignal.sendSDPOffer(
                roomId, sessionDescription, clientSessionId, pubStreams, subscribeMonitors, roomType);
    }

    public void rtcPutInnerData(
            String roomId,
            RCAttributeType type,
            String key,
            String value,
            MessageContent messageContent,
            IRCRTCResultCallback callback) {
        // The attribute type is passed on as its numeric value from getValue.
        this.mIMSignal.rtcPutInnerData(
                roomId, type.getValue(), key, value, messageContent, callback);
    }

    /**
     * Blocks the calling thread until the IM wrapper reports back, so it should not be called on a
     * thread that the callback itself needs.
     */
    public DataResult syncRtcPutInnerData(
            String roomId,
            RCAttributeType type,
            String key,
            String value,
            MessageContent messageContent) {
        // Starts as CANCEL_OPERATOR. Success clears the error code and failure replaces it, so the
        // default is left only if neither callback runs before the result is read.
        DataResult.DataResultInternal res = DataResult.create(RTCErrorCode.CANCEL_OPERATOR);
        // A separate flag is needed because park can return without any unpark; only this flag
        // proves that a callback has finished.
        AtomicBoolean done = new AtomicBoolean();
        // Captured now so that a callback running on another thread knows which thread to wake.
        Thread thread = Thread.currentThread();
        this.mIMSignal.rtcPutInnerData(
                roomId,
                type.getValue(),
                key,
                value,
                messageContent,
                new IRCRTCResultCallback() {
                    @Override
                    public void onSuccess() {
                        res.errorCode = null;
                        done.set(true);
                        LockSupport.unpark(thread);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        // Every failure is reported as RongRTCCodeIMError; the specific errorCode
                        // received is not kept.
                        res.errorCode = RTCErrorCode.RongRTCCodeIMError;
                        done.set(true);
                        LockSupport.unpark(thread);
                    }
                });
        // If the callback already ran, its unpark left a permit, and park returns at once. Park
        // may also return early, so it loops until a callback has run.
        do {
            LockSupport.park();
        } while (!done.get());
        // By this point done is true, so res holds the outcome that one of the two callbacks
        // wrote.
        return res.getResult();
    }

    public boolean voipIsEnable() {
        // Enabled only when the VoIP info string is non-empty; a null or empty string gives false.
        return !TextUtils.isEmpty(mIMSignal.getVoIPInfo());
    }

    public void joinRoom(
            String roomID,
            RCRTCRoomType type,
            boolean isReJoin,
            IRongCallback.IRTCJoinRoomCallbackEx<String[]> roomEx) {
        this.mIMSignal.joinRoom(roomID, type, isReJoin, roomEx);
    }

    public DataResult<SessionDescription> syncSubscribeSDP(
            String roomID,
            RCRTCRoomType type,
            String clientSessionId,
            List<? extends IStreamResource> allInSubscribeMonitors,
            List<? extends IStreamResource> inPublishMonitors) {
        return this.mMediaSignal.subscribeSDP(
                roomID, type, clientSessionId, allInSubscribeMonitors, inPublishMonitors);
    }

    /**
     * Passes true with no callback, where rtcSetUserResource passes false with the caller's
     * callback; the wrapper's DataResult is returned as is.
     */
    public DataResult syncRTCSetUserResource(
            String id,
            RTCStatusDate[] statusDate,
            String broadcastID,
            RTCStatusDate[] broadcastStatusData) {
        return this.mIMSignal.rtcSetUserResource(
                id, statusDate, broadcastID, broadcastStatusData, true, null);
    }

    public void rtcSetUserResource(
            String id,
            RTCStatusDate[] statusDate,
            String broadcastID,
            RTCStatusDate[] broadcastStatusData,
            IRCRTCResultCallback callback) {
        this.mIMSignal.rtcSetUserResource(
                id, statusDate, broadcastID, broadcastStatusData, false, callback);
    }

    public DataResult<SessionDescription> syncSubscribeLive(
            SessionDescription sessionDescription, String url, RCRTCAVStreamType streamType) {
        return this.mMediaSignal.subscribeLive(sessionDescription, url, streamType);
    }

    public DataResult syncResolutionChanged(
            String roomId,
            RCRTCRoomType roomType,
            String clientSessionId,
            List<? extends IStreamResource> outPublishMonitors) {
        return this.mMediaSignal.onResolutionChanged(
                roomId, roomType, clientSessionId, outPublishMonitors);
    }

    /**
     * The media quit runs after the IM leave whether it succeeds or fails, and always before the
     * caller's callback, which may be null. clientSessionId is passed only to the media quit.
     */
    public void leaveRoom(
            String roomID,
            RCRTCRoomType roomType,
            String clientSessionId,
            IRCRTCResultCallback callback) {
        // The media quit is given a null callback, so its outcome is neither awaited nor reported
        // to the caller.
        mIMSignal.leaveRoom(
                roomID,
                new IRCRTCResultCallback() {
                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        mMediaSignal.quit(roomID, roomType, clientSessionId, null);
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        mMediaSignal.quit(roomID, roomType, clientSessionId, null);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    public void sendRTCPing(String roomId, RongIMClient.OperationCallback callback) {
        mIMSignal.sendRTCPing(roomId, callback);
    }

    public void getRTCConfig(
            String device,
            String osVersion,
            long timestamp,
            String sdkVersionName,
            IRCRTCResultDataCallback<String> dataCallback) {
        mIMSignal.getRTCConfig(device, osVersion, timestamp, sdkVersionName, dataCallback);
    }

    public void setAttributeValue(
            String id,
            RCAttributeType type,
            String key,
            String value,
            MessageContent messageContent,
            IRCRTCResultCallback callback) {
        mIMSignal.setAttributeValue(id, type, key, value, messageContent, callback);
    }

    public void deleteAttributes(
            String id,
            RCAttributeType type,
            List<String> keys,
            MessageContent messageContent,
            IRCRTCResultCallback callback) {
        mIMSignal.deleteAttributes(id, type, keys, messageContent, callback);
    }

    public void getAttributes(
            String id,
            RCAttributeType type,
            List<String> keys,
            IRCRTCResultDataCallback<Map<String, String>> callback) {
        mIMSignal.getAttributes(id, type, keys, callback);
    }

    public void sendIMSignal(
            String roomId,
            MessageContent messageContent,
            IRongCallback.ISendMessageCallback callback) {
        mIMSignal.sendIMSignal(roomId, messageContent, callback);
    }

    public void setMCUConfig(
            String configUrl,
            String roomId,
            String sessionId,
            String configJson,
            IRCRTCResultDataCallback<String> dataCallback) {
        mMediaSignal.setMCUConfig(configUrl, roomId, sessionId, configJson, dataCallback);
    }

    /**
     * Does nothing if no listener has been set.
     */
    @Override
    public void onUpdate(String key) {
        if (mObfuscationKeyListener != null) {
            mObfuscationKeyListener.onUpdate(key);
        }
    }

    /**
     * Only the media wrapper receives the token.
     */
    public void setRtcToken(String rtcToken) {
        mMediaSignal.setRtcToken(rtcToken);
    }

    /**
     * Resets only the media wrapper; the IM wrapper and the stored connection status stay as they
     * are.
     */
    public void reset() {
        mMediaSignal.reset();
    }
}
