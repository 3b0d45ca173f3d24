// Stand-in for the IM client library's RTC room calls.
package io.rong.imlib;

import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.OperationCallback;
import io.rong.imlib.model.RTCStatusDate;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each call runs for the connected user against IMServer and answers before it returns;
 * without a connection it fails with RC_NET_CHANNEL_INVALID, outside the room with RC_NOT_IN_ROOM.
 */
public class IMLibRTCClient {
    private static final IMLibRTCClient INSTANCE = new IMLibRTCClient();
    private final IMServer server = IMServer.getInstance();

    public static IMLibRTCClient getInstance() {
        return INSTANCE;
    }

    private static String uid() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public void getRTCToken(String roomId, int roomType, int mediaType, RongIMClient.ResultCallback<String> callback) {
        String uid = uid();
        String token = uid == null ? null : server.getRTCToken(roomId, uid);
        if (token != null) {
            callback.onSuccess(token);
        } else {
            callback.onError(uid == null ? ErrorCode.RC_NET_CHANNEL_INVALID : ErrorCode.RC_NOT_IN_ROOM);
        }
    }

    /** Joins (or re-joins) the room; answers every member with its data and {rtc token, session id}. */
    public void joinRTCRoomAndGetData(String roomId, int roomType, int mediaType,
                                      IRongCallback.IRTCJoinRoomCallbackEx<String[]> callback) {
        String uid = uid();
        if (uid == null) {
            callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID);
            return;
        }
        String[] params = server.joinRTCRoom(roomId, uid, null);
        callback.onSuccess(server.getRTCUsers(roomId), params);
    }

    public void exitRTCRoom(String roomId, OperationCallback callback) {
        String uid = uid();
        RongIMClient.done(uid == null ? ErrorCode.RC_NET_CHANNEL_INVALID : server.exitRTCRoom(roomId, uid), callback);
    }

    public void sendRTCPing(String roomId, OperationCallback callback) {
        String uid = uid();
        RongIMClient.done(uid == null ? ErrorCode.RC_NET_CHANNEL_INVALID
                : server.getRTCToken(roomId, uid) == null ? ErrorCode.RC_NOT_IN_ROOM : null, callback);
    }

    /** The server's addresses of a domain (IMServer.putServerHosts), none for a domain it does not know. */
    public void solveServerHosts(String domain, RongIMClient.ResultCallback<List<String>> callback) {
        callback.onSuccess(server.getServerHosts(domain));
    }

    /** The media server's address (IMServer.setMediaServer), or null. */
    public String getVoIPInfo() {
        return IMServer.mediaServer;
    }

    /** Answers the server's RTC config JSON and when it last changed. */
    public void getRTCConfig(String device, String osVersion, long timestamp, String sdkVersion,
                             IRongCallback.IRTCConfigCallback callback) {
        callback.onSuccess(server.getRTCConfig(), server.getRTCConfigTime());
    }

    public void setRTCUserState(String roomId, String value, OperationCallback callback) {
        String uid = uid();
        if (uid != null) {
            server.recordRTCUserState(roomId, value);
        }
        RongIMClient.done(uid == null ? ErrorCode.RC_NET_CHANNEL_INVALID : null, callback);
    }

    /** Stores kv as the user's data and sends objName (built by the server from that data and content) to the others. */
    public void rtcSetUserResource(String roomId, RTCStatusDate[] kv, String objName, RTCStatusDate[] content,
                                   OperationCallback callback) {
        String uid = uid();
        RongIMClient.done(uid == null ? ErrorCode.RC_NET_CHANNEL_INVALID
                : server.setUserResource(roomId, uid, map(kv), objName, map(content)), callback);
    }

    public void rtcPutInnerDatum(String roomId, int type, String key, String value, String objName, String content,
                                 OperationCallback callback) {
        String uid = uid();
        RongIMClient.done(uid == null ? ErrorCode.RC_NET_CHANNEL_INVALID
                : server.putData(roomId, uid, false, type, key, value, objName, content), callback);
    }

    public void rtcPutOuterDatum(String roomId, int type, String key, String value, String objName, String content,
                                 OperationCallback callback) {
        String uid = uid();
        RongIMClient.done(uid == null ? ErrorCode.RC_NET_CHANNEL_INVALID
                : server.putData(roomId, uid, true, type, key, value, objName, content), callback);
    }

    public void rtcDeleteOuterData(String roomId, int type, String[] keys, String objName, String content,
                                   OperationCallback callback) {
        String uid = uid();
        RongIMClient.done(uid == null ? ErrorCode.RC_NET_CHANNEL_INVALID
                : server.deleteOuterData(roomId, uid, type, keys, objName, content), callback);
    }

    public void rtcGetOuterData(String roomId, int type, String[] keys, IRongCallback.IRtcIODataCallback callback) {
        String uid = uid();
        Map<String, String> data = uid == null ? null : server.getOuterData(roomId, uid, type, keys);
        if (data != null) {
            callback.onSuccess(data);
        } else {
            callback.onError(uid == null ? ErrorCode.RC_NET_CHANNEL_INVALID : ErrorCode.RC_NOT_IN_ROOM);
        }
    }

    private static Map<String, String> map(RTCStatusDate[] pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (RTCStatusDate p : pairs) {
            map.put(p.getKey(), p.getValue());
        }
        return map;
    }
}
