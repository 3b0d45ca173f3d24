/*
 * Wraps a peer connection factory holder and hands publish, subscribe, reconnect and SDP exchange
 * requests to an RTCPubSubManager, which it builds on a new RTCConnectionHolder. The factory
 * holder is made once in the constructor, but the connection, status report manager and pub/sub
 * manager exist only between initPeerConnection and closePeerConnection. Until initPeerConnection
 * has run, and again after closePeerConnection, mPubSubManager is null, so the stream methods
 * throw NullPointerException. release calls closePeerConnection first, then frees the factory
 * holder and unregisters it from the SignalManager singleton.
 */
package cn.rongcloud.rtc.webrtc;

import android.content.Context;
import android.util.Pair;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.report.RTCStatusReportManager;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.audio.AudioDeviceModule;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.List;

import org.json.JSONObject;

public class WebRTCCoreImpl implements IWebRTCCore {
    private static final String TAG = "WebRTCCoreImpl";
    static {
        try {
            System.loadLibrary("");
            FinLog.d(TAG, "'lib_RongRTC_so.so' loaded!");
        } catch (Exception e) {
            FinLog.e(TAG, e.getMessage());
            throw new RuntimeException("load 'lib_RongRTC_so.so' failed!!");
        }
    }
    /**
     * Made once in the constructor and shared by every connection that initPeerConnection builds;
     * it is freed only in release.
     */
    protected PeerConnectionFactoryHolder mRTCFactory;
    private RCRTCConfigImpl mRTCConfig;
    private RTCPubSubManager mPubSubManager;
    private RTCStatusReportManager mStatusReport;
    /**
     * Kept separately from mStatusReport so that a listener set before initPeerConnection is
     * passed to the report manager that call creates.
     */
    private IRCRTCStatusReportListener mStatusReportListener;
    private Context mContext;

    public WebRTCCoreImpl(Context applicationContext,
            RCRTCConfigImpl config,
                          AudioDeviceModule audioDeviceModule,
            MediaConstraints audioConstraints) {
        mContext = applicationContext;
        mRTCConfig = config;
        mRTCFactory = new PeerConnectionFactoryHolder(applicationContext,
                config,
                audioDeviceModule,
                audioConstraints);
        // Registers the factory holder as a listener on the SignalManager singleton; release
        // clears this registration with null.
        SignalManager.getInstance().setObfuscationKeyListener(mRTCFactory);
    }

    @Override
    public void initPeerConnection(String selfId, int peerSize, RTCConnectionEvents eventsListener) throws NullPointerException {
        RTCConnectionHolder connection = new RTCConnectionHolder(mRTCFactory, mRTCConfig, eventsListener);
        // The report manager samples the connection at the interval taken from the config.
        mStatusReport = new RTCStatusReportManager(connection, mRTCConfig.getStatusReportInterval());
        mStatusReport.setRTCStatusReportListener(mStatusReportListener);
        eventsListener.setStatusReportManager(mStatusReport);
        RongRtcStatMagr.instance.setRTCConnectionHolder(connection);
        // The pub/sub manager receives the same report manager, so publish and subscribe results
        // and status reports are based on one connection.
        mPubSubManager = new RTCPubSubManager(connection, selfId, mRTCFactory, peerSize, mStatusReport);
    }

    @Override
    public void bindingTrack(IStreamResource resource) throws NullPointerException {
        mRTCFactory.bindingTrack(resource);
    }

    @Override
    public void publishStream(String clientId,
                              String sessionId,
                              RCRTCRoomType roomType,
            List<? extends IStreamResource> streamList,
            List<? extends IStreamResource> publishList,
            List<? extends IStreamResource> r2CDNList,
            IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> callBack) {
        // Like every stream method below, this forwards its arguments unchanged and is answered
        // only through the callback.
        mPubSubManager.publishStreams(clientId, sessionId, roomType, streamList, publishList, r2CDNList, callBack);
    }

    @Override
    public void unpublishedStreams(String clientId,
                                   String sessionId,
                                   RCRTCRoomType roomType,
            List<? extends IStreamResource> streamList,
            List<? extends IStreamResource> r2CDNList,
            List<? extends IStreamResource> unpublishList,
            IRCRTCResultDataCallback<List<MediaResourceInfo>> callback) {
        mPubSubManager.unpublishedStreams(clientId, sessionId, roomType, streamList, r2CDNList, unpublishList, callback);

    }

    @Override
    public void subscribeStreams(
            String clientId,
            String sessionId,
            RCRTCRoomType roomType,
            List<? extends IStreamResource> streamList,
            List<? extends IStreamResource> r2ClientList,
            IRCRTCResultCallback callback) {
        mPubSubManager.subscribeStreams(clientId, sessionId, roomType, streamList, r2ClientList, callback);
    }

    @Override
    public void unsubscribeStreams(String clientId, String sessionId, RCRTCRoomType roomType, List<? extends IStreamResource> streamList, List<? extends IStreamResource> r2ClientList, List<? extends IStreamResource> unSubList,
                                   IRCRTCResultCallback callback) {
        mPubSubManager.unsubscribeStreams(clientId, sessionId, roomType, streamList, r2ClientList, unSubList, callback);
    }

    @Override
    public void subscribeLiveStream(String liveUrl, RCRTCAVStreamType streamType, IRCRTCResultCallback callback) {
        mPubSubManager.subscribeLiveStream(liveUrl, streamType, callback);
    }

    @Override
    public void exchangeVideoSize(String clientId, String sessionId, RCRTCRoomType roomType, List<? extends IStreamResource> streamList, List<IStreamResource> r2ClientList, IRCRTCResultCallback callback) {
        mPubSubManager.exchangeVideoSize(clientId, sessionId, roomType, streamList, r2ClientList, callback);
    }

    @Override
    public void reconnectConnection(String clientId,
                                    String sessionId,
                                    RCRTCRoomType roomType,
                                    boolean isPubed,
                                    List<? extends IStreamResource> streamList,
                                    List<IStreamResource> r2clientList,
                                    IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> callBack) {
        mPubSubManager.reConnected(clientId, sessionId, roomType, isPubed, streamList, r2clientList, callBack);
    }

    @Override
    public void exchangeRemoteSDP(
            boolean onlyICE,
            String sessionId, String clientId,
            RCRTCRoomType roomType,
            List<? extends IStreamResource> pubStreams,
            List<? extends IStreamResource> allSubStreams,
            IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, JSONObject>> callback) {
        mPubSubManager.exchangeRemoteSDP(onlyICE, sessionId, clientId, roomType, pubStreams, allSubStreams, callback);
    }

    @Override
    public void setRTCStatusReportListener(IRCRTCStatusReportListener eventsListener) {
        mStatusReportListener = eventsListener;
        if (mStatusReport != null) {
            mStatusReport.setRTCStatusReportListener(eventsListener);
        }
    }

    @Override
    public void closePeerConnection() {
        FinLog.d(TAG, "closePeerConnection");
        if (mPubSubManager != null) {
            mPubSubManager.release();
        }
        mPubSubManager = null;
        if (mStatusReport != null) {
            mStatusReport.stop();
        }
        mStatusReport = null;
        mStatusReportListener = null;
    }

    @Override
    public void release() {
        FinLog.d(TAG, "release");
        closePeerConnection();
        if (mRTCFactory != null) {
            mRTCFactory.release();
        }
        SignalManager.getInstance().setObfuscationKeyListener(null);
    }
}
