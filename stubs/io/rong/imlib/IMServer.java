// Stand-in for the IM server: an object in this process that the IM client library stand-in talks to.
package io.rong.imlib;

import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.RTCUser;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Users are the ids behind registered tokens. The local RongIMClient is one of them; any other user
 * (a second user in tests and runs) acts through the public methods here, which take its id.
 * A message to a room reaches every member but the sender; the local client, when it is such a
 * member and online, gets it at once (rebuilt from object name and bytes).
 * RTC room data: type 1 = the user's own data (what joins return; "uris" = JSON array of its
 * published resources), any other type = the room's. Inner data is kept with the member, outer
 * data are the attributes.
 */
public class IMServer {
    /** Object name of the member join/leave message: {"users":[{"userId":"u","state":0}]}, state 0 joined, 1 left. */
    public static final String USER_STATE = "RCRTC:RoomUserState";
    private static final IMServer INSTANCE = new IMServer();
    static volatile String mediaServer;
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> online = new HashSet<>();
    private final Map<String, Set<String>> chatRooms = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, List<String>> userStates = new HashMap<>();
    private final Map<String, Object> config = new HashMap<>();
    private final Map<String, List<String>> hosts = new HashMap<>();
    private long configTime = System.currentTimeMillis();

    private static class Room {
        final String sessionId = UUID.randomUUID().toString();
        final Map<String, Map<String, String>> users = new LinkedHashMap<>();
        final Map<String, Map<String, String>> outer = new HashMap<>();
        final Map<String, String> rtcTokens = new HashMap<>();
        final Map<String, String> inner = new HashMap<>();
        final Map<String, String> attributes = new HashMap<>();
    }

    private IMServer() {
        config.put("audioSampleRate", 48000);
        config.put("audioBitRate", 32);
        config.put("stereoEnable", false);
    }

    public static IMServer getInstance() {
        return INSTANCE;
    }

    /** The media server's address, answered as VoIP info, e.g. "http://127.0.0.1:8090"; null: no VoIP service. */
    public static void setMediaServer(String url) {
        mediaServer = url;
    }

    /** The addresses the server answers for a domain (e.g. the media server's) when a client asks to resolve it. */
    public synchronized void putServerHosts(String domain, List<String> addresses) {
        hosts.put(domain, addresses);
    }

    synchronized List<String> getServerHosts(String domain) {
        return new ArrayList<>(hosts.getOrDefault(domain, new ArrayList<>()));
    }

    public synchronized void registerToken(String token, String userId) {
        tokens.put(token, userId);
    }

    synchronized String getRTCConfig() {
        return new JSONObject(config).toString();
    }

    synchronized long getRTCConfigTime() {
        return configTime;
    }

    synchronized String connect(String token) {
        String uid = tokens.get(token);
        if (uid != null) {
            online.add(uid);
        }
        return uid;
    }

    synchronized void disconnect(String userId) {
        online.remove(userId);
        for (Set<String> members : chatRooms.values()) {
            members.remove(userId);
        }
    }

    public synchronized void joinChatRoom(String roomId, String userId) {
        chatRooms.computeIfAbsent(roomId, k -> new HashSet<>()).add(userId);
    }

    public synchronized void quitChatRoom(String roomId, String userId) {
        Set<String> members = chatRooms.get(roomId);
        if (members != null) {
            members.remove(userId);
        }
    }

    /** Sends content from a member to the other members of a chat room or RTC room; null or the error. */
    public synchronized ErrorCode sendMessage(String userId, ConversationType type, String targetId, MessageContent content) {
        Room r = rooms.get(targetId);
        Collection<String> members = type == ConversationType.RTC_ROOM ? (r == null ? null : r.users.keySet()) : chatRooms.get(targetId);
        if (members == null || !members.contains(userId)) {
            return ErrorCode.RC_NOT_IN_ROOM;
        }
        fanOut(members, type, targetId, userId, content.getClass().getAnnotation(MessageTag.class).value(), content.encode());
        return null;
    }

    /**
     * Joins userId to an RTC room (created on first join) and adds data to its own data; a new member
     * is announced to the others with USER_STATE, the data is not (see setUserResource).
     * Returns {rtc token, session id}; a member that joins again keeps its token and data.
     */
    public synchronized String[] joinRTCRoom(String roomId, String userId, Map<String, String> data) {
        Room r = rooms.computeIfAbsent(roomId, k -> new Room());
        if (!r.users.containsKey(userId)) {
            r.users.put(userId, new HashMap<>());
            r.rtcTokens.put(userId, UUID.randomUUID().toString());
            fanOut(r.users.keySet(), ConversationType.RTC_ROOM, roomId, userId, USER_STATE, userState(userId, 0));
        }
        if (data != null) {
            r.users.get(userId).putAll(data);
        }
        return new String[]{r.rtcTokens.get(userId), r.sessionId};
    }

    /** The members of an RTC room with copies of their own data; empty for no room. */
    public synchronized List<RTCUser> getRTCUsers(String roomId) {
        List<RTCUser> list = new ArrayList<>();
        Room r = rooms.get(roomId);
        if (r != null) {
            for (Map.Entry<String, Map<String, String>> e : r.users.entrySet()) {
                list.add(new RTCUser(e.getKey(), new HashMap<>(e.getValue())));
            }
        }
        return list;
    }

    /** The member's rtc token, or null when it is not in the room. */
    public synchronized String getRTCToken(String roomId, String userId) {
        Room r = rooms.get(roomId);
        return r == null ? null : r.rtcTokens.get(userId);
    }

    /** Removes the member and tells the others with USER_STATE; a room left empty is gone. */
    public synchronized ErrorCode exitRTCRoom(String roomId, String userId) {
        Room r = member(roomId, userId);
        if (r == null) {
            return ErrorCode.RC_NOT_IN_ROOM;
        }
        r.users.remove(userId);
        r.outer.remove(userId);
        r.rtcTokens.remove(userId);
        fanOut(r.users.keySet(), ConversationType.RTC_ROOM, roomId, userId, USER_STATE, userState(userId, 1));
        if (r.users.isEmpty()) {
            rooms.remove(roomId);
        }
        return null;
    }

    /** The server removes a member: it gets the SDK's kick message "RCRTC:kick", the others USER_STATE. */
    public synchronized ErrorCode kickRTCUser(String roomId, String userId) {
        ErrorCode e = exitRTCRoom(roomId, userId);
        if (e == null) {
            fanOut(Collections.singleton(userId), ConversationType.RTC_ROOM, roomId, "", "RCRTC:kick", new byte[0]);
        }
        return e;
    }

    /**
     * Adds kv to the member's own data and sends objName to the others, its JSON made of the
     * member's whole data (JSON values parsed, so "uris" is an array) and the content entries.
     */
    public synchronized ErrorCode setUserResource(String roomId, String userId, Map<String, String> kv,
                                                  String objName, Map<String, String> content) {
        Room r = member(roomId, userId);
        if (r == null) {
            return ErrorCode.RC_NOT_IN_ROOM;
        }
        Map<String, String> data = r.users.get(userId);
        data.putAll(kv);
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> e : data.entrySet()) {
                Object v;
                try {
                    v = new JSONTokener(e.getValue()).nextValue();
                } catch (JSONException notJson) {
                    v = e.getValue();
                }
                json.put(e.getKey(), v);
            }
            if (content != null) {
                for (Map.Entry<String, String> e : content.entrySet()) {
                    json.put(e.getKey(), e.getValue());
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        fanOut(r.users.keySet(), ConversationType.RTC_ROOM, roomId, userId, objName, bytes(json.toString()));
        return null;
    }

    /** Puts an inner (outer = false) or outer datum; the message objName/content, if any, goes to the others. */
    public synchronized ErrorCode putData(String roomId, String userId, boolean outer, int type, String key,
                                          String value, String objName, String content) {
        Room r = member(roomId, userId);
        if (r == null) {
            return ErrorCode.RC_NOT_IN_ROOM;
        }
        data(r, userId, outer, type).put(key, value);
        announce(r, roomId, userId, objName, content);
        return null;
    }

    public synchronized ErrorCode deleteOuterData(String roomId, String userId, int type, String[] keys,
                                                  String objName, String content) {
        Room r = member(roomId, userId);
        if (r == null) {
            return ErrorCode.RC_NOT_IN_ROOM;
        }
        if (keys != null) {
            data(r, userId, true, type).keySet().removeAll(Arrays.asList(keys));
        }
        announce(r, roomId, userId, objName, content);
        return null;
    }

    /** The outer data under keys (all of it for no keys), or null when userId is not in the room. */
    public synchronized Map<String, String> getOuterData(String roomId, String userId, int type, String[] keys) {
        Room r = member(roomId, userId);
        if (r == null) {
            return null;
        }
        Map<String, String> data = data(r, userId, true, type);
        if (keys == null || keys.length == 0) {
            return new HashMap<>(data);
        }
        Map<String, String> out = new HashMap<>();
        for (String k : keys) {
            if (data.containsKey(k)) {
                out.put(k, data.get(k));
            }
        }
        return out;
    }

    synchronized void recordRTCUserState(String roomId, String value) {
        userStates.computeIfAbsent(roomId, k -> new ArrayList<>()).add(value);
    }

    /** The user state reports (statistics) received for a room, oldest first. */
    public synchronized List<String> getRTCUserStates(String roomId) {
        return new ArrayList<>(userStates.getOrDefault(roomId, new ArrayList<>()));
    }

    private Room member(String roomId, String userId) {
        Room r = rooms.get(roomId);
        return r != null && r.users.containsKey(userId) ? r : null;
    }

    private Map<String, String> data(Room r, String userId, boolean outer, int type) {
        if (type != 1) {
            return outer ? r.attributes : r.inner;
        }
        return outer ? r.outer.computeIfAbsent(userId, k -> new HashMap<>()) : r.users.get(userId);
    }

    private void announce(Room r, String roomId, String userId, String objName, String content) {
        if (objName != null && !objName.isEmpty()) {
            fanOut(r.users.keySet(), ConversationType.RTC_ROOM, roomId, userId, objName, bytes(content));
        }
    }

    private static byte[] userState(String userId, int state) {
        return bytes("{\"users\":[{\"userId\":" + JSONObject.quote(userId) + ",\"state\":" + state + "}]}");
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Only the local client ever receives here, so the other members' copies are dropped, where a
     * real server delivers to each member's own connection.
     */
    private void fanOut(Collection<String> members, ConversationType type, String targetId, String senderId,
                        String objName, byte[] data) {
        RongIMClient client = RongIMClient.getInstance();
        String local = client.getCurrentUserId();
        if (local != null && !local.equals(senderId) && online.contains(local) && members.contains(local)) {
            client.receive(type, targetId, senderId, objName, data);
        }
    }
}
