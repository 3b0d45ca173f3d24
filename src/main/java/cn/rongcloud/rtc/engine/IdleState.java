/*
 * Handles engine messages while no room is joined and no live stream is watched. It starts a room
 * join (2000) or a live subscription (5000) and turns their results, posted back as messages 2001,
 * 5001 and 5002, into transitions to the in-room, observer or disconnecting state. executeIng
 * allows one join or subscription at a time. Subscriptions that arrive meanwhile wait in
 * deferSubLiveMessages; they are then deferred to the next state, retried one by one after a
 * failure, or re-sent after a failed join. The peer connection is set up lazily and tracked by
 * connection_Initialized.
 */
package cn.rongcloud.rtc.engine;

import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCLocalUserImpl;
import cn.rongcloud.rtc.center.RCRemoteUserImpl;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.center.stream.RCOutputStreamImpl;
import cn.rongcloud.rtc.module.RTCPingManager;
import cn.rongcloud.rtc.proxy.message.UnPublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;
import cn.rongcloud.rtc.webrtc.RTCConnectionEvents;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.RTCUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class IdleState extends AbstractBaseState {
    private static final String TAG = "IdleState";
    /**
     * Set when a join or subscription starts and reset on enter and exit, and when a join fails.
     * While it is set, a join fails and a subscription is queued.
     */
    private boolean executeIng;
    /**
     * Set by initPeerConnection and reset on enter, so a retried subscription reuses the
     * connection opened by the failed one.
     */
    private boolean connection_Initialized;
    /**
     * FIFO of copied 5000 messages. It is not cleared on enter or exit. It is emptied only by
     * deferQueuedSubLiveMessages, by one poll per failed subscription, or by the join-failure
     * runnable.
     */
    private Queue<Message> deferSubLiveMessages;

    public IdleState(RTCEngineImpl engine) {
        super(engine);
        deferSubLiveMessages = new LinkedList<>();
    }

    @Override
    public void enter() {
        super.enter();
        executeIng = false;
        connection_Initialized = false;
    }

    @Override
    protected boolean handleMessage(Message message, MsgObjectWraper obj) {
        switch (message.what) {
            // These ids are deferred for a later state without any transition.
            case 2010:
            case 2060:
            case 7000: {
                mEngine.deferMessage(message);
                break;
            }
            // 反初始化
            case 10000: {
                unInit(message);
                break;
            }
            // 加入房间
            case 2000: {
                // Arguments are read by position (room id, room type, callback); a missing
                // position comes back null.
                joinRoom(obj.getData(0), obj.getData(1), obj.getData(2));
                break;
            }
            // 加入房间成功
            case 2001: {
                // The positions match the argument order of sendMessage(2001, ...) in joinRoom's
                // success callback.
                onJoinRoomSuccess(obj.getData(0), obj.getData(1), obj.getData(2), obj.getData(3), obj.getData(4));
                break;
            }
            // 订阅直播流，执行中时先缓存
            case 5000: {
                if (executeIng) {
                    // A copy: the looper recycles the message once it is handled.
                    deferSubLiveMessages.add(Message.obtain(message));
                    break;
                }
                subscribeLive(obj.getData(0), obj.getData(1), obj.getData(2));
                break;
            }
            case 5001: {
                // The positions match sendMessage(5001, liveUrl, type, callback) in subscribeLive.
                onSubscribeLiveSuccess(obj.getData(0), obj.getData(1), obj.getData(2));
                break;
            }
            case 5002: {
                onSubscribeLiveFailed();
                break;
            }
            default:
                // Unknown ids are reported as not handled here.
                return false;
        }
        return true;
    }

    private void subscribeLive(String liveUrl, RCRTCAVStreamType rcrtcAVStreamType, RCRTCLiveCallback liveCallback) {
        // Reported before validation, so rejected requests are logged as well.
        ReportUtil.libTask(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, "liveUrl|mediaType|simulcast", liveUrl, rcrtcAVStreamType.getMediaType(), rcrtcAVStreamType.getSimulcast());
        // A null or empty URL fails at once and leaves executeIng unchanged when nothing else is
        // running.
        if (TextUtils.isEmpty(liveUrl)) {
            ReportUtil.libError(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, 2, "code|desc", RTCErrorCode.RongRTCCodeParameterError.getValue(), "liveUrl is null !");
            onFailedCallback(RTCErrorCode.RongRTCCodeParameterError, liveCallback);
            // A queued request retried after a failure fails like the one before it, so the queue
            // moves on.
            if (executeIng) {
                onSubscribeLiveFailed();
            }
            return;
        }
        // Set before the asynchronous call, so a 5000 arriving before the result is queued instead
        // of starting a second subscription.
        executeIng = true;
        if (!connection_Initialized) {
            initPeerConnection();
        }
        mEngine.mRTCCore.subscribeLiveStream(liveUrl, rcrtcAVStreamType, new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                ReportUtil.libRes(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, "code", ReportUtil.CODE_SUCCESS);
                // The outcome returns as a message, so state changes happen in the handler's order
                // and not on the callback's thread.
                IdleState.this.sendMessage(5001, liveUrl, rcrtcAVStreamType, liveCallback);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                ReportUtil.libError(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, "code|desc", errorCode.getValue(), errorCode.getReason());
                // 5002 is queued before the caller's failure callback. Its handling either retries
                // the next queued subscription or disconnects.
                IdleState.this.sendMessage(5002, new Object[0]);
                IdleState.this.onFailedCallback(errorCode, liveCallback);
            }
        });
    }

    private void onSubscribeLiveSuccess(String liveUrl, RCRTCAVStreamType rcrtcAVStreamType, RCRTCLiveCallback liveCallback) {
        // The observer state receives the URL, stream type and callback before it becomes current.
        mEngine.mObserverState.setLiveParams(rcrtcAVStreamType, liveUrl, liveCallback);
        if (liveCallback != null) {
            postCallback(new Runnable() {
                @Override
                public void run() {
                    liveCallback.onSuccess();
                }
            });
        }
        // Done before the transition, so the queued subscriptions go to the observer state and not
        // back to this one.
        deferQueuedSubLiveMessages();
        transitionTo(mEngine.mObserverState);
    }

    private void onSubscribeLiveFailed() {
        // executeIng stays true across retries. For example, with a queue of A (empty URL) then B:
        // the first failure polls A, A fails its parameter check, and because executeIng is true
        // that path calls this method again, which polls B and subscribes. Only an empty queue
        // leads to disconnecting.
        if (deferSubLiveMessages.isEmpty()) {
            transitionTo(mEngine.mDisConnectingState);
        } else {
            Message message = deferSubLiveMessages.poll();
            MsgObjectWraper msgObjectWraper = new MsgObjectWraper(message.obj);
            subscribeLive(msgObjectWraper.getData(0), msgObjectWraper.getData(1), msgObjectWraper.getData(2));
        }
    }

    private void initPeerConnection() {
        // The maximum stream count comes from the signal manager; the user id is the engine's.
        mEngine.mRTCCore.initPeerConnection(mEngine.mUserId, SignalManager.getInstance()
                                                                          .getMaxStreamCount(), new RTCConnectionEvents());
        connection_Initialized = true;
    }

    private void joinRoom(String roomId, RCRTCRoomType roomType, IRCRTCResultDataCallback<RCRTCRoom> jrCallBack) {
        ReportUtil.libTask(ReportUtil.TAG.JOINROOM, "roomId|uid|roomType|liveType", roomId, mEngine.getUserId(), roomType.getRoomType(), roomType.getMediaType());
        // A join while a join or subscription is running fails with JoinRepeatedRoom.
        if (executeIng) {
            ReportUtil.libErrorW(ReportUtil.TAG.JOINROOM, RTCErrorCode.RongRTCCodeJoinRepeatedRoom, "roomId", roomId);
            onFailedCallback(RTCErrorCode.RongRTCCodeJoinRepeatedRoom, jrCallBack);
            return;
        }
        // Queued subscriptions wait until the join answers, then follow one of the two paths
        // below.
        executeIng = true;
        // The engine configuration is logged on every join attempt that is not rejected.
        reportLog();
        SignalManager.getInstance()
                     .joinRoom(roomId, roomType, false, new IRongCallback.IRTCJoinRoomCallbackEx<String[]>() {
                         @Override
                         public void onSuccess(List<RTCUser> users, String[] outs) {
                             ReportUtil.libRes(ReportUtil.TAG.JOINROOM, roomId);
                             // Five arguments, in the order case 2001 reads them with getData(0)
                             // to getData(4).
                             IdleState.this.sendMessage(2001, roomId, roomType, users, outs, jrCallBack);
                         }

                         @Override
                         public void onError(RongIMClient.ErrorCode errorCode) {
                             // The IM error code is mapped to the RTC error code with the same
                             // numeric value.
                             RTCErrorCode tmpCode = RTCErrorCode.valueOf(errorCode.getValue());
                             // On the engine thread: the join is over, so the subscriptions queued
                             // meanwhile are sent again.
                             postEngineThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     // A failed join makes no transition, so the flag is cleared
                                     // here to let this state accept new requests. The re-sent
                                     // 5000 messages then run subscribeLive in order.
                                     executeIng = false;
                                     while (!deferSubLiveMessages.isEmpty()) {
                                         IdleState.this.sendMessage(deferSubLiveMessages.poll());
                                     }
                                 }
                             });
                             ReportUtil.libErrorW(ReportUtil.TAG.JOINROOM, tmpCode, "roomId", roomId);
                             IdleState.this.onFailedCallback(tmpCode, jrCallBack);
                         }
                     });
    }

    private void onJoinRoomSuccess(String roomId, RCRTCRoomType roomType, List<RTCUser> users, String[] ouParams, IRCRTCResultDataCallback<RCRTCRoom> jrCallBack) {
        // The room is built and stored in mEngine.mRoom first, because the token is read back from
        // it on the next line.
        handleRoomInfo(roomId, roomType, users, ouParams);
        SignalManager.getInstance()
                     .setRtcToken(mEngine.mRoom.getRtcToken());
        // Called whatever connection_Initialized says, since a join always needs a fresh peer
        // connection for the room.
        initPeerConnection();
        RongRtcStatMagr.instance.setRoomId(roomId);
        // Subscriptions queued while joining are answered by the room state.
        deferQueuedSubLiveMessages();
        // The transition happens before the caller's success callback is issued with the new room.
        transitionTo(mEngine.mInRoomState);
        onSuccessCallback(mEngine.mRoom, jrCallBack);
    }

    private void handleRoomInfo(String roomId, RCRTCRoomType roomType, List<RTCUser> users, String[] ouParams) {
        RCRoomImpl rcRoom = createRCRoom(roomId, roomType, users, ouParams);
        mEngine.mRoom = rcRoom;
        SignalManager.getInstance()
                     .setRtcToken(rcRoom.getRtcToken());
    }

    private RCRoomImpl createRCRoom(String roomId, RCRTCRoomType roomType, List<RTCUser> users, String[] ouParams) {
        RCLocalUserImpl localUser = new RCLocalUserImpl(mEngine.mUserId, null);

        String sessionId = null;
        String rtcToken = null;
        Map<String, RCRTCRemoteUser> remoteUserMap = new HashMap<>();
        List<RCOutputStreamImpl> oldStreams = null;

        // ouParams holds the RTC token at index 0 and the session id at index 1. For example,
        // ["tok"] gives rtcToken "tok" and sessionId null.
        if (ouParams.length >= 1) {
            rtcToken = ouParams[0];
        }

        if (ouParams.length >= 2) {
            sessionId = ouParams[1];
        }

        if (!RongRTCUtils.isEmpty(users)) {
            FinLog.d(TAG, "RTCUser size : " + users.size());

            // Each user's "uris" entry lists its published resources. The local user's entry
            // becomes oldStreams; every other uid becomes a remote user, and a repeated uid
            // overwrites the earlier one.
            for (RTCUser rtcUser : users) {
                String uid = rtcUser.getUid();
                FinLog.v(TAG, "uid = " + uid);
                Map<String, String> value = rtcUser.getData();
                String publishUris = null;
                if (value != null) {
                    publishUris = value.get("uris");
                }
                FinLog.v(TAG, "uris = " + publishUris);
                if (localUser.getUserId()
                             .equals(uid)) {
                    oldStreams = RCOutputStreamImpl.parseOutputStreams(uid, publishUris);
                } else {
                    remoteUserMap.put(uid, RCRemoteUserImpl.parseRemoteUsers(uid, publishUris));
                }
            }
        }
        // Leftover publications from an earlier session are withdrawn before the room object
        // exists.
        sendUnpublishedCmd(oldStreams, roomId);

        // Each room gets its own ping manager, which takes the auto-reconnect flag from the engine
        // config.
        RTCPingManager mPingManager = new RTCPingManager(roomId, mEngine.mContext, mEngine.mConfig.isAutoReconnect());

        return new RCRoomImpl(roomId, roomType, localUser, remoteUserMap, sessionId, rtcToken, mPingManager, mEngine.mCallbackHandler);
    }

    private void sendUnpublishedCmd(List<RCOutputStreamImpl> oldStreams, String roomId) {
        if (RongRTCUtils.isEmpty(oldStreams)) {
            return;
        }
        // 取消发布本端之前残留的资源
        List<MediaResourceInfo> unPublishResourceList = new ArrayList<>();
        for (RCOutputStreamImpl localStream : oldStreams) {
            unPublishResourceList.add(new MediaResourceInfo(localStream));
        }
        // Sets the local user's "uris" attribute to an empty list and sends an unpublish message
        // naming the old resources; with a null callback, the result is not observed.
        SignalManager.getInstance()
                     .rtcPutInnerData(roomId, RCAttributeType.USER, "uris", "[]", new UnPublishResourceMessage(unPublishResourceList), null);
    }

    private void reportLog() {
        ReportUtil.libStatus(ReportUtil.TAG.RTCCONFIG, "config", mEngine.mConfig.formatLogString());
    }

    /** Hands the queued live subscriptions to the engine's deferred messages, in order. */
    private void deferQueuedSubLiveMessages() {
        while (!deferSubLiveMessages.isEmpty()) {
            mEngine.deferMessage(deferSubLiveMessages.poll());
        }
    }

    private void unInit(Message message) {
        // Earlier deferred messages are dropped, so only the uninit message reaches the
        // disconnecting state, which tears everything down on 10000. Queued subscriptions follow
        // it, so the uninitialized state answers them.
        mEngine.clearDeferredMessage();
        mEngine.deferMessage(message);
        deferQueuedSubLiveMessages();
        transitionTo(mEngine.mDisConnectingState);
    }

    @Override
    public void exit() {
        super.exit();
        // Cleared on leaving as well as on entering, so a later return to idle never starts
        // blocked.
        executeIng = false;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
