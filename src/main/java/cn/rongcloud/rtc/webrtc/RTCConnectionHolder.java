/*
 * Owns one PeerConnection, built in the constructor with a fixed configuration, and wraps stream,
 * stats and SDP negotiation calls around it. Each call first checks isAvailable (connection
 * present and not closed). Several also take mConnectionLock. The sync* methods start an
 * asynchronous WebRTC operation, park the calling thread, and get unparked by the SDP observer
 * callbacks, which write the result into a shared DataResult. PCObserver forwards ICE, stream and
 * track events to RTCConnectionEvents and attaches custom frame decryptors to incoming tracks when
 * encryption is enabled. release disposes cached senders, the connection and the shared
 * encryptor/decryptor factories.
 */
package cn.rongcloud.rtc.webrtc;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.DataResult;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.core.DataChannel;
import cn.rongcloud.rtc.core.IceCandidate;
import cn.rongcloud.rtc.core.Logging;
import cn.rongcloud.rtc.core.MediaConstraints;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.PeerConnection;
import cn.rongcloud.rtc.core.RtpReceiver;
import cn.rongcloud.rtc.core.RtpSender;
import cn.rongcloud.rtc.core.RtpTransceiver;
import cn.rongcloud.rtc.core.SdpObserver;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.core.StatsObserver;
import cn.rongcloud.rtc.crypto.CustomAudioFrameDecryptor;
import cn.rongcloud.rtc.crypto.CustomFrameDecryptorFactory;
import cn.rongcloud.rtc.crypto.CustomFrameEncryptorFactory;
import cn.rongcloud.rtc.crypto.CustomVideoFrameDecryptor;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.RTCSDPTools;
import cn.rongcloud.rtc.utils.ReportUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

/** This class is used to hold a RTCConnection. */
public class RTCConnectionHolder {
    /**
     * Created by a field initializer, so it already exists when the constructor body calls
     * createRongRTCConnectionInternal and hands it to the factory.
     */
    private final PCObserver pcObserver = new PCObserver();

    private static final String DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement";
    private static final String TAG = "RTCConnectionHolder";

    private PeerConnectionFactoryHolder factory;
    /**
     * Set to null by release; isAvailable treats null or a closed connection as unusable, and most
     * methods then return a neutral value such as 0, false or null.
     */
    private PeerConnection mConnection;
    private RTCConnectionEvents events;
    /**
     * Set to true only when a remote description is applied successfully in
     * onSetRemoteDescription, and reset to false by release.
     */
    private boolean everOfferIsCreated;
    /**
     * Monitor taken by the stream, stats and release methods around their use of mConnection; the
     * sync negotiation methods do not take it.
     */
    private Object mConnectionLock = new Object();
    /**
     * Maps a local track id to the RtpSender found for it by getSendersByTrackId; release disposes
     * every entry and then sets the map to null.
     */
    private Map<String, RtpSender> cachedRtpSenders = new HashMap<>();
    private RCRTCConfigImpl mRTCConfig;

    /** Create a holder for holding a RTCConnection. The connection will be created immediately. */
    public RTCConnectionHolder(
            PeerConnectionFactoryHolder factoryHandler,
            RCRTCConfigImpl rtcConfig,
            RTCConnectionEvents events) {
        // The factory and config must be assigned before createRongRTCConnectionInternal runs,
        // because it reads both.
        this.factory = factoryHandler;
        this.mRTCConfig = rtcConfig;
        this.events = events;
        createRongRTCConnectionInternal();
    }

    /**
     * Builds the RTCConfiguration and constraints, asks the factory holder for the connection with
     * pcObserver attached, and stores the result in mConnection.
     */
    private void createRongRTCConnectionInternal() {
        FinLog.d(TAG, "Create RongRTC connection.");
        MediaConstraints pcConstraints = new MediaConstraints();
        // The configuration is given an empty ICE server list, so no servers are supplied here.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        // TCP candidates are allowed, all media is bundled on one transport, RTCP must share the
        // RTP port, gathering continues after the initial pass so later candidates still reach
        // onIceCandidate, and certificates use ECDSA keys.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        // The SRTP setting is applied twice and kept in agreement: as the enableDtlsSrtp field and
        // as the DtlsSrtpKeyAgreement optional constraint, both true or both false.
        if (mRTCConfig.isSRTPEnable()) {
            rtcConfig.enableDtlsSrtp = true;
            pcConstraints.optional.add(
                    new MediaConstraints.KeyValuePair(
                            DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT, String.valueOf(true)));
            FinLog.d(
                    TAG, "DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT= " + String.valueOf(true));
        } else {
            rtcConfig.enableDtlsSrtp = false;
            pcConstraints.optional.add(
                    new MediaConstraints.KeyValuePair(
                            DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT, String.valueOf(false)));
            FinLog.d(
                    TAG, "DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT= " + String.valueOf(false));
        }
        mConnection = factory.createPeerConnection(rtcConfig, pcConstraints, pcObserver);
        FinLog.d(TAG, "RongRTC connection created." + mConnection);
        // Native tracing to logcat at the default level is switched on each time a connection is
        // created.
        EnumSet<Logging.TraceLevel> levels = EnumSet.of(Logging.TraceLevel.TRACE_DEFAULT);
        Logging.enableTracing("logcat:", levels);
    }

    /**
     * Reports how many streams the connection holds, or 0 when the connection is gone or closed.
     */
    public int getPublishedStreamSize() {
        synchronized (mConnectionLock) {
            if (isAvailable()) {
                return mConnection.getStreamSize();
            }
        }
        return 0;
    }

    /**
     * Adding is idempotent: a stream already on the connection returns true without being added
     * again, and an unavailable connection returns false.
     */
    public boolean addStream(MediaStream stream) {
        synchronized (mConnectionLock) {
            if (isAvailable()) {
                if (mConnection.containStream(stream)) {
                    return true;
                } else {
                    return mConnection.addStream(stream);
                }
            }
        }
        return false;
    }

    /**
     * Audio is tested first. An audio track with audio encryption off fails both branches, because
     * the video branch also requires kind "video", so it gets no encryptor. The track's sender
     * must already exist, for example after addStream, because the lookup searches the
     * connection's current senders.
     */
    public void bindStreamEncryption(MediaStreamTrack mediaStreamTrack) {
        if (mRTCConfig.isAudioEncryptionEnable() && "audio".equals(mediaStreamTrack.kind())) {
            setRtpSenderAudioEncryptor(mediaStreamTrack.id());
        } else if (mRTCConfig.isVideoEncryptionEnable()
                && "video".equals(mediaStreamTrack.kind())) {
            setRtpSenderVideoEncryptor(mediaStreamTrack.id());
        }
    }

    /**
     * Finds the sender carrying the track and installs a custom audio frame encryptor built from
     * the sender's track kind and id. The factory is registered as the sender's dispose observer.
     * Nothing happens when the flag is off, the factory instance is null, or no sender is found.
     */
    private void setRtpSenderAudioEncryptor(String trackId) {
        if (mRTCConfig.isAudioEncryptionEnable()) {
            CustomFrameEncryptorFactory customFrameEncryptorFactory =
                    CustomFrameEncryptorFactory.getInstance();
            if (CustomFrameEncryptorFactory.getInstance() != null) {
                RtpSender rtpSender = getSendersByTrackId(trackId);
                if (rtpSender != null) {
                    FinLog.i(TAG, "custom_crypto audio setCustomFrameEncryptor");
                    rtpSender.setCustomFrameEncryptor(
                            customFrameEncryptorFactory.createCustomAudioFrameEncryptor(
                                    rtpSender.track().kind(), rtpSender.track().id()));
                    rtpSender.setDisposeObserver(customFrameEncryptorFactory);
                }
            }
        }
    }

    /**
     * Same as the audio case, but with a video frame encryptor and the video encryption flag.
     */
    private void setRtpSenderVideoEncryptor(String trackId) {
        if (mRTCConfig.isVideoEncryptionEnable()) {
            CustomFrameEncryptorFactory customFrameEncryptorFactory =
                    CustomFrameEncryptorFactory.getInstance();
            if (CustomFrameEncryptorFactory.getInstance() != null) {
                RtpSender rtpSender = getSendersByTrackId(trackId);
                if (rtpSender != null) {
                    FinLog.i(TAG, "custom_crypto video setCustomFrameEncryptor");
                    rtpSender.setCustomFrameEncryptor(
                            customFrameEncryptorFactory.createCustomVideoFrameEncryptor(
                                    rtpSender.track().kind(), rtpSender.track().id()));
                    rtpSender.setDisposeObserver(customFrameEncryptorFactory);
                }
            }
        }
    }

    /**
     * Scans every current sender. The one whose track id matches is cached under that id, and
     * every other sender is disposed. For senders on tracks "a" and "v", looking up "a" caches
     * "a", disposes "v" and returns "a". The return value comes from the cache, so a sender cached
     * by an earlier call is returned even if it is no longer current.
     */
    private RtpSender getSendersByTrackId(String trackId) {
        List<RtpSender> senders = getCurrentSenders();
        if (senders != null) {
            for (RtpSender rtpSender : senders) {
                if (rtpSender.track().id().equals(trackId)) {
                    cachedRtpSenders.put(trackId, rtpSender);
                } else {
                    rtpSender.dispose();
                }
            }
        } else {
            // With no sender list, because the connection is unavailable, the cache is not
            // consulted and null is returned.
            return null;
        }
        return cachedRtpSenders.get(trackId);
    }

    /**
     * Returns null instead of an empty list when the connection is unavailable, so callers must
     * null-check.
     */
    private List<RtpSender> getCurrentSenders() {
        if (isAvailable()) {
            return mConnection.getCurrentSenders();
        }
        return null;
    }

    /**
     * Disposes each cached sender, empties the map and sets the field to null. It runs inside
     * release before the connection itself is disposed.
     */
    private void releaseCachedRtpSenders() {
        for (Map.Entry<String, RtpSender> entry : cachedRtpSenders.entrySet()) {
            String key = entry.getKey();
            RtpSender sender = cachedRtpSenders.get(key);
            sender.dispose();
        }
        cachedRtpSenders.clear();
        cachedRtpSenders = null;
    }

    /**
     * Looks up a stream by id on the connection, or returns null when it is unavailable.
     */
    public MediaStream getMediaStream(String streamId) {
        synchronized (mConnectionLock) {
            if (isAvailable()) {
                return mConnection.getStream(streamId);
            }
        }
        return null;
    }

    /**
     * Silently does nothing when the connection is unavailable.
     */
    public void removeStream(MediaStream mediaStream) {
        synchronized (mConnectionLock) {
            if (isAvailable()) {
                mConnection.removeStream(mediaStream);
            }
        }
    }

    /**
     * events is cleared first, outside the lock, so observer callbacks arriving during teardown
     * find null and are dropped. The teardown inside runs only while the connection is available,
     * so a connection that is already closed skips it.
     */
    public void release() {
        events = null;
        synchronized (mConnectionLock) {
            if (isAvailable()) {
                releaseCachedRtpSenders();
                if (mConnection != null) {
                    // Senders are disposed before the connection, and the process-wide decryptor
                    // and encryptor factories are released afterwards.
                    mConnection.dispose();
                }
                CustomFrameDecryptorFactory.getInstance().release();
                CustomFrameEncryptorFactory.getInstance().release();
                mConnection = null;
                everOfferIsCreated = false;
            }
        }
    }

    /** @return True if offer is ever created. */
    public boolean everOfferIsCreated() {
        return everOfferIsCreated;
    }

    /** Returns Whether this object is available. */
    public boolean isAvailable() {
        // Copies the field once so the null check and isClose() test the same reference even if
        // release clears the field on another thread in between.
        PeerConnection mConnection = this.mConnection;
        return mConnection != null && !mConnection.isClose();
    }

    /** Sync method. Returns the offer SDP for making session negotiation. */
    public DataResult<SessionDescription> syncCreateAndSetOffer(
            String roomId, boolean restartIce, int totalMaxBitRate) {
        // The result starts as CANCEL_OPERATOR and keeps that code if the thread wakes without
        // either callback having run.
        DataResult.DataResultInternal res =
                DataResult.create(RTCErrorCode.CANCEL_OPERATOR);
        // Captured so the callback, which may run on another thread, can unpark exactly this
        // caller.
        final Thread thread = Thread.currentThread();
        // ICE restarts are reported separately, with success or failure recorded in the matching
        // callback.
        if (restartIce) {
            ReportUtil.libTask(ReportUtil.TAG.RESETICE, "roomId", roomId);
        }
        createAndSetOffer(
                roomId,
                restartIce,
                totalMaxBitRate,
                new IRCRTCResultDataCallback<SessionDescription>() {
                    @Override
                    public void onSuccess(SessionDescription data) {
                        if (restartIce) {
                            ReportUtil.libRes(
                                    ReportUtil.TAG.RESETICE,
                                    "code|roomId",
                                    0,
                                    roomId);
                        }
                        // The data and cleared error are written before unpark, so the parked
                        // thread sees them when it resumes.
                        res.data = data;
                        res.errorCode = null;
                        LockSupport.unpark(thread);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        if (restartIce) {
                            ReportUtil.libError(
                                    ReportUtil.TAG.RESETICE,
                                    true,
                                    "roomId|code|desc",
                                    roomId,
                                    errorCode.getValue(),
                                    errorCode.getReason());
                        }
                        res.errorCode = errorCode;
                        LockSupport.unpark(thread);
                    }
                });
        // If a callback already ran, its unpark left a permit and park returns at once. park may
        // also return spuriously, and the caller then gets whatever res holds.
        LockSupport.park();
        return res.getResult();
    }

    /** Creates the offer SDP and sets it as the local description. */
    private void createAndSetOffer(
            String roomId,
            boolean restartIce,
            int totalMaxBitRate,
            IRCRTCResultDataCallback<SessionDescription> callback) {
        // Starts offer creation. RTCLocalSdpObserver receives the offer together with the room id,
        // config, connection and total max bitrate. Its listener reports success with the
        // description it applied, or maps any local error to
        // RongRTCCodeSessionNegotiateOfferError.
        ReportUtil.libTask(ReportUtil.TAG.CREATEOFFER, "restartIce", restartIce);
        // Snapshot of the connection, used for both the observer and createOffer.
        final PeerConnection connection = mConnection;
        // An unavailable connection fails the callback immediately with
        // RongRTCCodeRTCConnectionIsNull and starts no offer.
        if (!isAvailable()) {
            ReportUtil.libError(
                    ReportUtil.TAG.CREATEOFFER,
                    "code|errorMsg",
                    RTCErrorCode.RongRTCCodeRTCConnectionIsNull.getValue(),
                    "PeerConnection Is Null");
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
            }
            return;
        }
        FinLog.d(TAG, " Create OFFER");
        RTCLocalSdpObserver rongRTCLocalSdpObserver =
                new RTCLocalSdpObserver(
                        roomId,
                        mRTCConfig,
                        connection,
                        totalMaxBitRate,
                        new RTCLocalSdpObserver.RTCSdpLocalSetListener() {
                            @Override
                            public void onLocalSdpSetSuccess(SessionDescription sessionDescription) {

                                if (callback != null) {
                                    callback.onSuccess(sessionDescription);
                                }
                            }

                            @Override
                            public void onLocalSetError(String error) {

                                if (callback != null) {
                                    callback.onFailed(
                                            RTCErrorCode.RongRTCCodeSessionNegotiateOfferError);
                                }
                            }
                        });

        // Checked again just before use; a connection released meanwhile fails the callback with
        // the same ConnectionIsNull code.
        if (isAvailable()) {
            connection.createOffer(
                    rongRTCLocalSdpObserver, getSdpMediaConstraints(restartIce));

        } else {
            ReportUtil.libError(
                    ReportUtil.TAG.CREATEOFFER,
                    "code|errorMsg",
                    RTCErrorCode.RongRTCCodeRTCConnectionIsNull.getValue(),
                    "PeerConnection Is Released");
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
            }
        }
    }

    /** @return constraints for creating an offer or answer SDP. */
    private MediaConstraints getSdpMediaConstraints(boolean iceRestart) {
        // Used for both offers and answers. It always asks to receive audio and video. Only the
        // IceRestart value changes: for example, true when syncCreateAndSetOffer is called with
        // restartIce, and false for answers.
        MediaConstraints sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        sdpMediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        if (iceRestart) {
            sdpMediaConstraints.optional.add(
                    new MediaConstraints.KeyValuePair("IceRestart", "true"));
        } else {
            sdpMediaConstraints.optional.add(
                    new MediaConstraints.KeyValuePair("IceRestart", "false"));
        }
        return sdpMediaConstraints;
    }

    /**
     * Blocks the caller until the remote description is applied or rejected, using the same
     * park/unpark handshake and CANCEL_OPERATOR default as syncCreateAndSetOffer.
     */
    public DataResult syncSetRemoteDescription(
            SessionDescription sdp, int totalMaxBitRate, int totalMinBitRate) {
        final Thread thread = Thread.currentThread();
        final DataResult.DataResultInternal res = DataResult.create(RTCErrorCode.CANCEL_OPERATOR);
        onSetRemoteDescription(
                sdp,
                totalMaxBitRate,
                totalMinBitRate,
                new IRCRTCResultCallback() {
                    @Override
                    public void onSuccess() {
                        res.errorCode = null;
                        LockSupport.unpark(thread);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        res.errorCode = errorCode;
                        LockSupport.unpark(thread);
                    }
                });
        LockSupport.park();
        return res.getResult();
    }

    /**
     * Synchronized on the holder itself, not mConnectionLock, so concurrent remote-description
     * calls run one at a time.
     */
    private synchronized void onSetRemoteDescription(
            SessionDescription sdp,
            int totalMaxBitRate,
            int totalMinBitRate,
            IRCRTCResultCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.SETREMOTESDP, "desc", "setRemoteSDP");
        final PeerConnection connection = mConnection;
        // Rejects only a connection that exists but is closed. A null connection passes here and
        // is rejected by the isAvailable check before setRemoteDescription.
        if (!isAvailable() && connection != null) {

            FinLog.e(TAG, "blinkConnection == null，放弃本次设置");
            ReportUtil.libError(
                    ReportUtil.TAG.SETREMOTESDP,
                    "code|errorMsg",
                    RTCErrorCode.RongRTCCodeRTCConnectionIsNull.getValue(),
                    "PeerConnection Is Null or Closing");
            if (callback != null) {
                callback.onFailed(RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
            }
            return;
        }
        // The remote SDP text is passed through RTCSDPTools.preferRemoteCodec with "H264" and the
        // total max and min bitrates, and the returned text replaces the original.
        String sdpDescription =
                RTCSDPTools.preferRemoteCodec(
                        sdp.description,
                        "H264",
                        false,
                        totalMaxBitRate,
                        totalMinBitRate);

        FinLog.d(TAG, "audioConfig: audio option for remote sdp audio bitrate : " + mRTCConfig.getAudioBitrate());
        // The opus rewrite runs only when an audio bitrate above zero or stereo is configured.
        // With bitrate 0 and stereo off, the SDP from the previous step is used unchanged.
        if (mRTCConfig.getAudioBitrate() > 0 || mRTCConfig.isStereo()) {
            sdpDescription =
                    RTCSDPTools.setStartBitrate(
                            "opus",
                            false,
                            sdpDescription,
                            mRTCConfig.getAudioBitrate(),
                            mRTCConfig.isStereo());
        }
        // Keeps the original SDP type (offer or answer) with the rewritten text.
        SessionDescription sdpRemote = new SessionDescription(sdp.type, sdpDescription);
        FinLog.i(TAG, "setRemoteDescription: \r\n" + sdpRemote.description);
        RTCRemoteSdpObserver rongRTCRemoteSdpObserver =
                new RTCRemoteSdpObserver(
                        sdpRemote,
                        new RTCRemoteSdpObserver.SdpSetRemoteListener() {

                            @Override
                            public void onRemoteSdpSetSuccess() {
                                // Success marks everOfferIsCreated before completing the callback.
                                // Unlike createAndSetOffer, this path requires a non-null
                                // callback.
                                everOfferIsCreated = true;
                                callback.onSuccess();
                            }

                            @Override
                            public void onRemoteSetError(String error) {

                                callback.onFailed(
                                        RTCErrorCode.RongRTCCodeSessionNegotiateSetRemoteError);
                            }
                        });

        if (isAvailable()) {
            connection.setRemoteDescription(rongRTCRemoteSdpObserver, sdpRemote);
        } else {
            ReportUtil.libError(
                    ReportUtil.TAG.SETREMOTESDP,
                    "code|errorMsg",
                    RTCErrorCode.RongRTCCodeRTCConnectionIsNull.getValue(),
                    "PeerConnection Is Null or Released");
            callback.onFailed(RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
        }
    }

    /**
     * Creates an answer and blocks until AnswerSdpObserver has both created it and set it as the
     * local description. When the connection is unavailable it does not park, and returns
     * RongRTCCodeRTCConnectionIsNull directly.
     */
    public DataResult syncCreateAnswer(String roomId) {

        DataResult.DataResultInternal res = DataResult.create(RTCErrorCode.CANCEL_OPERATOR);
        ReportUtil.libTask(ReportUtil.TAG.CREATEANSWER, "roomId", roomId);
        if (isAvailable()) {
            final Thread thread = Thread.currentThread();
            mConnection.createAnswer(
                    new AnswerSdpObserver(
                            roomId,
                            new IRCRTCResultCallback() {
                                @Override
                                public void onSuccess() {
                                    res.errorCode = null;
                                    LockSupport.unpark(thread);
                                }

                                @Override
                                public void onFailed(RTCErrorCode errorCode) {
                                    res.errorCode = errorCode;
                                    LockSupport.unpark(thread);
                                }
                            }),
                    getSdpMediaConstraints(false));
            LockSupport.park();
        } else {
            res.errorCode = RTCErrorCode.RongRTCCodeRTCConnectionIsNull;
            ReportUtil.libError(
                    ReportUtil.TAG.CREATEANSWER,
                    "code|errorMsg",
                    RTCErrorCode.RongRTCCodeRTCConnectionIsNull.getValue(),
                    "PeerConnection Is Released");
        }
        return res.getResult();
    }

    /**
     * Requests stats with a null track argument, and returns false without requesting when the
     * connection is unavailable.
     */
    public boolean getStatus(StatsObserver observer) {
        synchronized (mConnectionLock) {
            if (isAvailable()) {
                return mConnection.getStats(observer, null);
            }
        }
        return false;
    }

    /**
     * Serves two stages of answer negotiation. The instance passed to createAnswer handles
     * creation, then builds a second instance holding the SDP and passes it to
     * setLocalDescription. That second instance finishes the callback and can include the SDP in
     * failure reports.
     */
    private class AnswerSdpObserver implements SdpObserver {
        private SessionDescription mAnswerSDP;
        private String mRoomId;
        private IRCRTCResultCallback mCallback;

        public AnswerSdpObserver(String roomId, IRCRTCResultCallback callback) {
            mRoomId = roomId;
            mCallback = callback;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            ReportUtil.libRes(ReportUtil.TAG.CREATEANSWER, "code", ReportUtil.CODE_SUCCESS);
            ReportUtil.libTask(ReportUtil.TAG.SETLOCALSDP, "roomId", mRoomId);
            // A fresh observer with the same room and callback is used for the set stage, so
            // mAnswerSDP is filled only on that one.
            AnswerSdpObserver observer = new AnswerSdpObserver(mRoomId, mCallback);
            observer.mAnswerSDP = sdp;
            if (isAvailable()) {
                mConnection.setLocalDescription(observer, sdp);
            } else {
                ReportUtil.libError(
                        ReportUtil.TAG.SETLOCALSDP,
                        "code|desc|sdp",
                        RTCErrorCode.RongRTCCodeRTCConnectionIsNull.getValue(),
                        RTCErrorCode.RongRTCCodeRTCConnectionIsNull.getReason(),
                        mAnswerSDP);
                mCallback.onFailed(RTCErrorCode.RongRTCCodeRTCConnectionIsNull);
            }
        }

        @Override
        public void onSetSuccess() {
            ReportUtil.libRes(ReportUtil.TAG.SETLOCALSDP, "code", ReportUtil.CODE_SUCCESS);
            mCallback.onSuccess();
        }

        @Override
        public void onCreateFailure(String error) {
            ReportUtil.libError(
                    ReportUtil.TAG.CREATEANSWER,
                    "code|desc",
                    RTCErrorCode.CREATE_ANSWER_FAILURE.getValue(),
                    error);
            mCallback.onFailed(RTCErrorCode.CREATE_ANSWER_FAILURE);
        }

        @Override
        public void onSetFailure(String error) {
            ReportUtil.libError(
                    ReportUtil.TAG.SETLOCALSDP,
                    "code|desc|sdp",
                    RTCErrorCode.RongRTCCodeSessionNegotiateOfferError.getValue(),
                    error,
                    mAnswerSDP);
            mCallback.onFailed(RTCErrorCode.RongRTCCodeSessionNegotiateOfferError);
        }
    }

    /**
     * Each callback reads events once into a local, so a concurrent release that nulls the field
     * cannot cause a null dereference between the check and the call.
     */
    public class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            RTCConnectionEvents events = RTCConnectionHolder.this.events;
            if (events != null) {
                events.onIceCandidate(candidate);
            }
        }
        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            RTCConnectionEvents events = RTCConnectionHolder.this.events;
            if (events != null) {
                events.onIceCandidatesRemoved(candidates);
            }
        }
        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
        }
        /**
         * Every state is reported, but only two reach the listener: CONNECTED calls onIceConnected
         * and FAILED calls onIceDisconnected. Other states, such as DISCONNECTED, are not
         * forwarded.
         */
        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            ReportUtil.libStatus(ReportUtil.TAG.ONICECONNECTIONCHANGE, "state", newState);
            RTCConnectionEvents events = RTCConnectionHolder.this.events;
            if (null != events) {
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    events.onIceConnected();
                } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                    events.onIceDisconnected();
                }
            }
        }
        @Override
        public void onSignalingChange(final PeerConnection.SignalingState newState) {
            FinLog.d(TAG, "SignalingState: " + newState);
        }
        @Override
        public void onIceGatheringChange(final PeerConnection.IceGatheringState newState) {
            FinLog.d(TAG, "IceGatheringState: " + newState);
        }
        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            FinLog.d(TAG, "IceConnectionReceiving changed to " + receiving);
        }

        /**
         * Left empty; incoming media is handled through onAddTrack.
         */
        @Override
        public void onAddStream(final MediaStream stream) {
        }
        /**
         * After the listener is told, decryptors are released only for the first audio track and
         * the first video track of the stream, when present.
         */
        @Override
        public void onRemoveStream(final MediaStream stream) {
            ReportUtil.libStatus(
                    ReportUtil.TAG.ONREMOVEREMOTESTREAM, "streamId", stream.getId());
            RTCConnectionEvents events = RTCConnectionHolder.this.events;
            if (events != null) {
                events.onRemoveStream(stream);
            }
            if (stream.audioTracks.size()!=0) {
                CustomFrameDecryptorFactory.getInstance().releaseAudioDecryptor(stream.audioTracks.get(0).id());
            }
            if (stream.videoTracks.size()!=0) {
                CustomFrameDecryptorFactory.getInstance().releaseVideoDecryptor(stream.videoTracks.get(0).id());
            }
        }
        /**
         * Data channels are not expected, so an incoming one is reported to the listener as a
         * connection error.
         */
        @Override
        public void onDataChannel(final DataChannel dc) {
            RTCConnectionEvents events = RTCConnectionHolder.this.events;
            if (events != null) {
                events.onRTCConnectionError(
                        "AppRTC doesn't use data channels, but got: "
                                + dc.label()
                                + " anyway!");
            }
        }
        @Override
        public void onRenegotiationNeeded() {
        }
        /**
         * Events are forwarded first. A decryptor is attached only when the track belongs to at
         * least one stream and the matching encryption flag is on. A video track with an empty
         * stream array therefore gets none. The decryptor factory becomes the receiver's dispose
         * observer.
         */
        @Override
        public void onAddTrack(final RtpReceiver receiver, final MediaStream[] mediaStreams) {
            RTCConnectionEvents events = RTCConnectionHolder.this.events;
            if (events != null) {
                events.onAddTrack(receiver, mediaStreams);
            }
            MediaStreamTrack track = receiver.track();
            if ("audio".equals(track.kind()) && mediaStreams != null && mediaStreams.length != 0
                    ) {
                FinLog.i(
                        TAG,
                        "custom_crypto rtpReceiver audio recv track id:" + receiver.track().id());
                if (mRTCConfig.isAudioEncryptionEnable()) {
                    CustomFrameDecryptorFactory customFrameDecryptorFactory =
                            CustomFrameDecryptorFactory.getInstance();
                    CustomAudioFrameDecryptor customAudioFrameCrypto =
                            customFrameDecryptorFactory.createCustomAudioFrameDecryptor(
                                    receiver.track().kind(), receiver.track().id());
                    receiver.setCustomFrameDecryptor(customAudioFrameCrypto);
                    receiver.setDisposeObserver(customFrameDecryptorFactory);
                    FinLog.i(
                            TAG,
                            "custom_crypto rtpReceiver setCustomFrameDecryptor audio");
                }
            } else if ("video".equals(track.kind())
                    && mediaStreams != null
                    && mediaStreams.length != 0
                    ) {
                FinLog.i(
                        TAG,
                        "custom_crypto rtpReceiver video recv track id:" + receiver.track().id());
                if (mRTCConfig.isVideoEncryptionEnable()) {
                    CustomFrameDecryptorFactory customFrameDecryptorFactory =
                            CustomFrameDecryptorFactory.getInstance();
                    CustomVideoFrameDecryptor customVideoFrameDecryptor =
                            customFrameDecryptorFactory.createCustomVideoFrameDecryptor(
                                    receiver.track().kind(), receiver.track().id());
                    receiver.setCustomFrameDecryptor(customVideoFrameDecryptor);
                    receiver.setDisposeObserver(customFrameDecryptorFactory);
                    FinLog.i(TAG, "custom_crypto setCustomFrameDecryptor video");
                }
            }
        }
        /**
         * Left empty; incoming tracks are handled in onAddTrack.
         */
        @Override
        public void onTrack(RtpTransceiver transceiver) {
        }
    }
}
