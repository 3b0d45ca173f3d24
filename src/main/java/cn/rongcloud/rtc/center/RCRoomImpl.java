/*
 * Holds the state of one joined room: its ids, token, room type, local user, the remote users
 * keyed by user id, a ping manager and the event wrapper. Changes to the remote-user map go
 * through addRemoteUser and removeRemoteUser, and both call the engine's thread check. Room
 * attribute calls and message sends are passed to the RTCEngineImpl singleton, with attributes
 * scoped as RCAttributeType.ROOM. Audio calls reach through the local user's default audio stream,
 * which is cast to RCMicOutputStreamImpl. release takes this state apart, and afterwards the local
 * user, ping manager and event wrapper are null.
 */
package cn.rongcloud.rtc.center;

import android.os.Handler;

import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCAudioDataListener;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.center.stream.RCMicOutputStreamImpl;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.module.RTCPingManager;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.UUID22;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RCRoomImpl implements RCRTCRoom {
    public static final String RONG_RTC_UUID = "RongRTC_uuid";
    private static final String TAG = "RCRoomImpl";
    private String rtcToken;
    private String roomId;
    private String sessionId;
    /**
     * Keyed by user id, so adding a user whose id is already present replaces the earlier entry.
     */
    private Map<String, RCRTCRemoteUser> remoteUsers = new HashMap<>();
    private RCLocalUserImpl mLocalUser;
    private RCRoomEventListenerWrapper eventsListener;
    private String clientSessionId;
    private RCRTCRoomType roomType;
    private RTCPingManager mPingManager;

    public RCRoomImpl(String roomId, RCRTCRoomType roomType, RCLocalUserImpl localUser, Map<String, RCRTCRemoteUser> remoteUsers, String sessionId, String token, RTCPingManager pingManager, Handler handler) {
        // putAll copies the entries into this room's own map, so later changes to the caller's map
        // are not seen here; the user objects themselves are shared.
        if (remoteUsers != null) {
            this.remoteUsers.putAll(remoteUsers);
        }
        this.roomId = roomId;
        this.mLocalUser = localUser;
        this.sessionId = sessionId;
        this.roomType = roomType;
        // A fresh id is made for each room object, apart from the sessionId passed in.
        this.clientSessionId = UUID22.getUUID22();
        this.rtcToken = token;
        this.mPingManager = pingManager;
        // The wrapper is made once here and kept until release; registering or unregistering a
        // listener only changes its target.
        eventsListener = new RCRoomEventListenerWrapper(handler);
    }

    @Override
    public void setRemoteAudioDataListener(IRCRTCAudioDataListener listener) {
        ((RCMicOutputStreamImpl) mLocalUser.getDefaultAudioStream()).setRemoteAudioPCMBufferListener(listener);
    }

    public void addRemoteUser(RCRTCRemoteUser remoteUser) {
        // Mutations of the map are meant to happen on the engine thread, and the engine performs
        // the check.
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        remoteUsers.put(remoteUser.getUserId(), remoteUser);
    }

    public RCRTCRemoteUser removeRemoteUser(String userId) {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        // The cast requires every stored user to be an RCRemoteUserImpl. A user that is found is
        // released before it is returned, and an unknown id yields null.
        RCRemoteUserImpl user = (RCRemoteUserImpl) remoteUsers.remove(userId);
        if (user != null) {
            user.release();
        }
        return user;
    }

    @Override
    public RCRTCLocalUser getLocalUser() {
        return mLocalUser;
    }

    public String getRtcToken() {
        return rtcToken;
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    @Override
    public List<RCRTCRemoteUser> getRemoteUsers() {
        // Returns a new list, so callers may change it without touching the map.
        List<RCRTCRemoteUser> rcRemoteUsers = new ArrayList<>(remoteUsers.values().size());
        rcRemoteUsers.addAll(remoteUsers.values());
        return rcRemoteUsers;
    }

    @Override
    public RCRTCRemoteUser getRemoteUser(String userId) {
        return remoteUsers.get(userId);
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        ReportUtil.appStatus(ReportUtil.TAG.MUTEALLREMOTEAUDIO, "mute", mute);
        ((RCMicOutputStreamImpl) mLocalUser.getDefaultAudioStream()).muteAllRemoteAudio(mute);
    }

    @Override
    public void setRoomAttributeValue(String value, String key, MessageContent msg, IRCRTCResultCallback callback) {
        // The parameters come as value then key, but the engine call is the same as in
        // setRoomAttribute.
        RTCEngineImpl.getInstance().setAttributeValue(RCAttributeType.ROOM, key, value, msg, callback);
    }

    @Override
    public void setRoomAttribute(String key, String value, MessageContent msg, IRCRTCResultCallback callback) {
        RTCEngineImpl.getInstance().setAttributeValue(RCAttributeType.ROOM, key, value, msg, callback);
    }

    @Override
    public void deleteRoomAttributes(List<String> attributeKeys, MessageContent msg, IRCRTCResultCallback
            callback) {
        RTCEngineImpl.getInstance().deleteAttributes(RCAttributeType.ROOM, attributeKeys, msg, callback);
    }

    @Override
    public void getRoomAttributes(List<String> attributeKeys, IRCRTCResultDataCallback<Map<String, String>>
            callback) {
        RTCEngineImpl.getInstance().getAttributes(RCAttributeType.ROOM, attributeKeys, callback);
    }

    @Override
    public void registerRoomListener(IRCRTCRoomEventsListener eventsListener) {
        // Null is ignored here, so clearing the listener has to go through unregisterRoomListener.
        if (eventsListener == null) {
            return;
        }
        this.eventsListener.setEventsListener(eventsListener);

    }

    @Override
    public void unregisterRoomListener() {
        // After release the wrapper is null, and then this call does nothing.
        if (this.eventsListener != null) {
            this.eventsListener.setEventsListener(null);
        }
    }

    @Override
    public void sendMessage(MessageContent content, IRongCallback.ISendMessageCallback callback) {
        RTCEngineImpl.getInstance().sendIMSignal(content, callback);
    }

    public RCRTCRoomType getRoomType() {
        return roomType;
    }

    public String getClientSessionId() {
        return clientSessionId;
    }

    public void release() {
        // Each remote user is released before the map is cleared, then the PCM listener is
        // detached while mLocalUser is still set.
        for (RCRTCRemoteUser user : remoteUsers.values()) {
            ((RCRemoteUserImpl) user).release();
        }
        ((RCMicOutputStreamImpl) mLocalUser.getDefaultAudioStream()).setRemoteAudioPCMBufferListener(null);
        remoteUsers.clear();
        mLocalUser = null;
        // Stops the ping before the reference is dropped, so a room that has been released does
        // not keep pinging.
        if (mPingManager != null) {
            mPingManager.stopPing();
        }
        mPingManager = null;
        // Events already posted by the wrapper are still delivered after this; only new ones are
        // dropped.
        if (eventsListener != null) {
            eventsListener.release();
        }
        eventsListener = null;

    }

    /**
     * Returns null after release.
     */
    public RTCPingManager getPingManager() {
        return mPingManager;
    }

    /**
     * Returns the wrapper and not the app's listener, so events fired through it reach the app on
     * the wrapper's Handler; returns null after release.
     */
    public IRCRTCRoomEventsListener getEventsListener() {
        return eventsListener;
    }
}
