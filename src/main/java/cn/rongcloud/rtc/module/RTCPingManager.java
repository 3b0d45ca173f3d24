/*
 * Keeps a room session alive with a heartbeat and reconciles local room state with the server
 * after a rejoin. A Timer sends a ping every 10 seconds, and the ping callbacks share a failure
 * counter and the last error code, which decide when to signal the engine with a numeric message.
 * reJoinRoom hands the server's user list to the engine. diffUsers compares a user list with the
 * room's remote users to raise leave and join events, and uses differStream to turn each surviving
 * user's stream changes into publish, unpublish and mute callbacks.
 */
package cn.rongcloud.rtc.module;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCRemoteUserImpl;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.center.stream.RCInputStreamImpl;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.RTCUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RTCPingManager {
    private static final int PING_PERIOD = 10000;
    private static final String TAG = "RTCPingManager";
    private Context mContext;

    /**
     * Pinging starts as soon as the manager is built, so creating an instance commits the caller
     * to calling stopPing later.
     */
    public RTCPingManager(String roomId, Context context, boolean enableAutoReconnect) {
        mRoomId = roomId;
        mContext = context;
        mEnableAutoReconnect = enableAutoReconnect;
        startPing();
    }

    /**
     * 周期发送ping（心跳）机制。检测网络是否中断，服务器是否可达。
     * 启动周期发送 ping 定时任务
     * 自动重连模式和手动重连模式对 ping 失败的处理方式不同。
     */
    private void startPing() {
        // Cancelling any previous Timer before making a new one keeps a single ping task running,
        // so pings never double up.
        if (pingTimer == null) {
            pingTimer = new Timer();
        } else {
            pingTimer.cancel();
            pingTimer = new Timer();
        }

        // The first ping goes out at once (delay 0), then one every PING_PERIOD = 10000 ms on the
        // Timer's own thread, so both callbacks below may run off the engine thread.
        pingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SignalManager.getInstance().sendRTCPing(mRoomId, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        // Any success resets the consecutive failure count, so manual mode needs
                        // four failures in a row, not four in total.
                        pingFailedCount = 0;
                        FinLog.v(TAG, "sendRTCPing() success.");
                        /**
                         * ping 成功，如果之前的 ping 失败原因是网络通道无效或响应超时，
                         * 则清除错误码并通知引擎。
                         */
                        if (mPingErrorCode != 0) {
                            // This logs recovery from any earlier error, but only the two codes
                            // below are cleared, so other codes stay in mPingErrorCode until the
                            // next onError overwrites them.
                            FinLog.e(TAG, "sendRTCPing() success. mPingErrorCode : " + mPingErrorCode);
                        }
                        if (mPingErrorCode == RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID.getValue()
                                || mPingErrorCode == RongIMClient.ErrorCode.RC_MSG_RESP_TIMEOUT.getValue()) {
                            mPingErrorCode = 0;
                            RTCEngineImpl.getInstance().sendMessage(8000);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // The code is stored before the mode branches so a later success can see
                        // what the last failure was.
                        mPingErrorCode = errorCode.getValue();
                        pingFailedCount++;
                        FinLog.e(TAG, "sendRTCPing() error =  "
                                + mPingErrorCode + " , pingFailedCount :" + pingFailedCount
                                + " , netWorkAvailable = " + isNetWorkAvailable()
                                + " ,IM connectionStatus = " + RongIMClient.getInstance().getCurrentConnectionStatus());

                        /**
                         * 处理 ping 失败后各模式的不同动作
                         */
                        if (mEnableAutoReconnect) {
                            /**
                             * 自动重连模式: IM 已连接且 ping 返回 40001 或房间不匹配时，清除失败信息并通知引擎
                             */
                            if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                                    && (errorCode.getValue() == 40001
                                    || errorCode.getValue() == RTCErrorCode.RongRTCCodeNoMatchedRoom.getValue())) {
                                // Both counters are cleared before notifying the engine so the
                                // next ping starts from a clean state.
                                mPingErrorCode = 0;
                                pingFailedCount = 0;
                                RTCEngineImpl.getInstance().sendMessage(8101);
                            }
                        } else {
                            /**
                             * 手动重连模式: ping 连续失败达到次数后停止 ping，并通知引擎异常离开房间
                             */
                            if (pingFailedCount >= 4) {
                                // In manual mode the fourth consecutive failure lands here; with a
                                // 10 s period that is about 30 s after the first failed ping.
                                // Counters are reset first so a late callback cannot trigger it
                                // again.
                                mPingErrorCode = 0;
                                pingFailedCount = 0;
                                FinLog.e(TAG, "The number of heartbeats has arrived.");

                                // Cancelling the Timer from inside its own task is allowed; the
                                // task currently running is its last, so no ping follows the
                                // engine message below.
                                stopPing();
                                ReportUtil.libStatus(ReportUtil.TAG.EXCEPTIONALLEAVEROOM, "roomId", mRoomId);
                                RTCEngineImpl.getInstance().sendMessage(9001);
                            }
                        }
                    }
                });
            }
        }, 0L, PING_PERIOD);
    }

    /**
     * 重新加入房间。
     * @param roomType 房间类型
     */
    public void reJoinRoom(RCRTCRoomType roomType) {
        // The attempt is reported before the join request so the report exists even if the
        // callback never arrives.
        ReportUtil.libTask(ReportUtil.TAG.REJOINROOM, "roomId|uid|roomType|liveType", mRoomId, RongIMClient.getInstance().getCurrentUserId(), roomType.getRoomType(), roomType.getMediaType());
        SignalManager.getInstance().joinRoom(mRoomId, roomType, true, new IRongCallback.IRTCJoinRoomCallbackEx<String[]>() {
            @Override
            public void onSuccess(List<RTCUser> userIdList, String[] exParams) {
                ReportUtil.libRes(ReportUtil.TAG.REJOINROOM, "roomId|code", mRoomId, ReportUtil.CODE_SUCCESS);
                // On success the server's full user list goes to the engine as the payload of
                // message 8102, with no filtering here.
                RTCEngineImpl.getInstance().sendMessage(8102, userIdList);
            }

            @Override
            public void onError(RongIMClient.ErrorCode code) {
                // A failed rejoin raises RECONNECT_ERROR on the engine first and is reported
                // afterwards.
                RTCEngineImpl.getInstance().engineError(RTCErrorCode.RECONNECT_ERROR);
                ReportUtil.libError(ReportUtil.TAG.REJOINROOM, 2, "roomId|code|desc", mRoomId, code.getValue(), code.getMessage());
            }
        });
    }

    /**
     * Used only to add network state to the failure log. It returns false when there is no active
     * network, and needs a non-null mContext.
     */
    private boolean isNetWorkAvailable() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * 关闭 ping
     */
    public void stopPing() {
        // Safe to call more than once: the second call finds pingTimer null and does nothing.
        if (pingTimer != null) {
            try {
                pingTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pingTimer = null;
        }
    }

    public void diffUsers(RCRoomImpl roomImpl, List<RTCUser> userIdList) {
        // Checks that the caller is on the engine thread, because the room's remote user list is
        // read and changed below.
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        List<RCRTCRemoteUser> remoteUserList = roomImpl.getRemoteUsers();
        int newUserCnt = 0;
        if (!RongRTCUtils.isEmpty(userIdList)) {
            newUserCnt = userIdList.size();
        }
        // oldUsers is remoteUserList.size() + 1, which counts the local user with the remote ones.
        ReportUtil.libStatus(ReportUtil.TAG.DIFFDATA, "roomId|oldUsers|newUsers", roomImpl.getRoomId(), remoteUserList.size() + 1, newUserCnt);
        // An empty server list means every known remote user is treated as gone, with no stream
        // diffing.
        if (newUserCnt == 0) {
            onUserLeft(roomImpl, remoteUserList);
            return;
        }

        List<RCRTCRemoteUser> userLefts = new ArrayList<>();
        // Matching is by uid only. A server entry with null data still keeps its user from being
        // marked as left, even though the add-or-diff loop skips it.
        for (RCRTCRemoteUser user : remoteUserList) {
            boolean leave = true;
            for (RTCUser userId : userIdList) {
                if (userId.getUid().equals(user.getUserId())) {
                    leave = false;
                    break;
                }
            }
            if (leave) {
                userLefts.add(user);
            }
        }

        ArrayList<RCRTCRemoteUser> newUsers = new ArrayList<>();
        RCRemoteUserImpl tmp;
        RCRTCRemoteUser newUser;
        String localUid = roomImpl.getLocalUser().getUserId();
        // Example: the room holds A and B and the server lists A and C. B was marked left above,
        // A's streams are diffed here, and C is parsed from its "uris" data and queued as new.
        for (RTCUser users : userIdList) {
            if (users.getData() == null) {
                continue;
            }
            tmp = RCRemoteUserImpl.parseRemoteUsers(users.getUid(),
                    (String) users.getData().get("uris"));
            newUser = roomImpl.getRemoteUser(users.getUid());
            if (newUser != null) {
                differStream((RCRemoteUserImpl) newUser, tmp.getStreams(), newUser.getStreams(),
                        roomImpl.getEventsListener());
            } else {
                // The server list can include the local user, who must never become a remote user.
                if (!TextUtils.equals(users.getUid(), localUid)) {
                    newUsers.add(tmp);
                }
            }
        }

        // Leaves are applied before joins, so the listener hears about departures first.
        onUserLeft(roomImpl, userLefts);
        onAddNewUser(roomImpl, newUsers);
    }

    private void onAddNewUser(RCRoomImpl roomImpl, ArrayList<RCRTCRemoteUser> newUsers) {
        if (RongRTCUtils.isEmpty(newUsers)) {
            return;
        }
        for (RCRTCRemoteUser user :
                newUsers) {
            // Each user is added to the room before the listener is told, so the listener can
            // already find the user through the room.
            roomImpl.addRemoteUser(user);
            ReportUtil.reportRemoteUserResource(true, mRoomId, user.getUserId(), user.getStreams());
            if (roomImpl.getEventsListener() != null) {
                roomImpl.getEventsListener().onRemoteUserPublishResource(user, user.getStreams());
            }
        }
    }

    private void onUserLeft(RCRoomImpl roomImpl, List<RCRTCRemoteUser> userList) {
        if (RongRTCUtils.isEmpty(userList)) {
            return;
        }
        for (RCRTCRemoteUser remoteUser :
                userList) {
            // Removal happens before onUserLeft, so by the time the callback runs the room no
            // longer lists the user.
            roomImpl.removeRemoteUser(remoteUser.getUserId());
            ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERLEFT, "uid", remoteUser.getUserId());
            if (roomImpl.getEventsListener() != null) {
                roomImpl.getEventsListener().onUserLeft(remoteUser);
            }
        }
    }

    /**
     * Brings user's stream list in line with newStreams, matching streams on the pair tag and
     * media type. Each change is reported and sent to the optional listener.
     */
    private void differStream(RCRemoteUserImpl user, List<RCRTCInputStream> newStreams,
                              List<RCRTCInputStream> oldStreams,
                              IRCRTCRoomEventsListener listener) {
        int newStreamSize = 0;
        if (!RongRTCUtils.isEmpty(newStreams)) {
            newStreamSize = newStreams.size();
        }
        int oldStreamSize = 0;
        if (!RongRTCUtils.isEmpty(oldStreams)) {
            oldStreamSize = oldStreams.size();
        }
        ReportUtil.libStatus(ReportUtil.TAG.DIFFSTREAM, "roomId|userId|oldStreams|newStreams", mRoomId, user.getUserId(), oldStreamSize, newStreamSize);
        // If no new streams arrive, every old stream counts as unpublished. The callback gets
        // oldStreams before clearStream empties the user.
        if (RongRTCUtils.isEmpty(newStreams)) {
            ReportUtil.reportRemoteUserResource(false, mRoomId, user.getUserId(), oldStreams);
            if (listener != null) {
                listener.onRemoteUserUnpublishResource(user, oldStreams);
            }
            user.clearStream();
        } else {
            // With nothing known before, every new stream is added and reported in one publish
            // callback.
            if (RongRTCUtils.isEmpty(oldStreams)) {
                for (RCRTCInputStream stream :
                        newStreams) {
                    user.addStream(stream);
                }
                ReportUtil.reportRemoteUserResource(true, mRoomId, user.getUserId(), newStreams);
                if (listener != null) {
                    listener.onRemoteUserPublishResource(user, newStreams);
                }
            } else {
                List<RCRTCInputStream> newPublishStreams = new ArrayList<>();
                List<RCRTCInputStream> matchedOldStreams = new ArrayList<>();
                for (RCRTCInputStream newStream : newStreams) {
                    // Pairs each new stream with the first old stream of the same tag and media
                    // type. The match is cast to RCInputStreamImpl so its state and uri can be
                    // changed in place.
                    RCInputStreamImpl oldStream = null;
                    for (RCRTCInputStream oldStreamTmp : oldStreams) {
                        if (TextUtils.equals(oldStreamTmp.getTag(), newStream.getTag())
                                && oldStreamTmp.getMediaType() == newStream.getMediaType()) {
                            //在同一用户下 tag + mediaType 是唯一的
                            oldStream = (RCInputStreamImpl) oldStreamTmp;
                            break;
                        }
                    }
                    // 若列表中不存在，则新增一个
                    if (oldStream == null) {
                        user.addStream(newStream);
                        newPublishStreams.add(newStream);
                    } else {
                        // Matched old streams are recorded so the pass after this loop can find
                        // the ones no new stream claimed.
                        matchedOldStreams.add(oldStream);
                        // Only a change of state updates the stream in place and fires a mute
                        // callback. The mute flag is true for any state other than NORMAL.
                        if (newStream.getResourceState() != oldStream.getResourceState()) {
                            oldStream.setResourceState(newStream.getResourceState());
                            ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERMODIFYRESOURCE, "modifyMsg", oldStream.toString());
                            //Modify old stream state and call callback of on user mute
                            if (listener != null) {
                                // Media types other than AUDIO and VIDEO get their state updated
                                // but fire no mute callback.
                                if (oldStream.getMediaType().equals(RCRTCMediaType.AUDIO)) {
                                    listener.onRemoteUserMuteAudio(user, oldStream, !oldStream
                                            .getResourceState().equals(RCRTCResourceState.NORMAL));
                                } else if (oldStream.getMediaType().equals(RCRTCMediaType.VIDEO)) {
                                    listener.onRemoteUserMuteVideo(user, oldStream, !oldStream
                                            .getResourceState().equals(RCRTCResourceState.NORMAL));
                                }
                            }
                        }
                        // The uri is copied onto the existing stream object, so callers holding
                        // that object see the new uri.
                        if (!TextUtils.equals(newStream.getUri(), oldStream.getUri())) {
                            oldStream.setUri(newStream.getUri());
                        }
                    }
                }
                // 对比有新增的流信息则回调 onRemoteUserPublishResource
                if (!RongRTCUtils.isEmpty(newPublishStreams) && listener != null) {
                    // Example: old streams are audio and video, and new streams are audio with a
                    // changed state plus a screen stream with a new tag. Audio fires a mute
                    // callback, the new stream is published here, and video is unpublished below.
                    ReportUtil.reportRemoteUserResource(true, mRoomId, user.getUserId(), newPublishStreams);
                    listener.onRemoteUserPublishResource(user, newPublishStreams);
                }
                // Old streams that no new stream matched were unpublished.
                List<RCRTCInputStream> unpublishStreams = new ArrayList<>();
                // Old streams are checked through the list's contains, so the result depends on
                // how the stream objects define equality.
                for (RCRTCInputStream oldStream : oldStreams) {
                    if (!matchedOldStreams.contains(oldStream)) {
                        unpublishStreams.add(oldStream);
                        // Streams are removed by stream id and media type, one at a time, before
                        // the single unpublish callback.
                        user.removeStream(oldStream.getStreamId(), oldStream.getMediaType());
                    }
                }
                if (!unpublishStreams.isEmpty()) {
                    ReportUtil.reportRemoteUserResource(false, mRoomId, user.getUserId(), unpublishStreams);
                    if (listener != null) {
                        listener.onRemoteUserUnpublishResource(user, unpublishStreams);
                    }
                }
            }
        }
    }

    /**
     * Consecutive ping failures. Reset on any success and whenever a failure branch notifies the
     * engine.
     */
    private int pingFailedCount;
    /**
     * Code of the last ping failure; 0 means none is pending.
     */
    private int mPingErrorCode;
    /**
     * Null when pinging has stopped. Read and written from both the Timer thread and callers of
     * stopPing.
     */
    private Timer pingTimer;
    private String mRoomId;
    /**
     * Chooses the onError branch: notify and keep pinging when true, stop after four failures when
     * false.
     */
    private boolean mEnableAutoReconnect;
}
