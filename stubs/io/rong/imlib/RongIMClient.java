// Stand-in for the IM client library: the in-process client of IMServer.
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one client of this process, connected as one user of IMServer. Delivery is synchronous:
 * the receive listener (CHATROOM messages) and the ModuleManager routers
 * (RTC_ROOM messages, connection events) are called on the thread that caused the event, and every
 * callback is answered before the call returns.
 */
public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> TYPES = new ConcurrentHashMap<>();
    private static volatile OnReceiveMessageListener receiveListener;
    private volatile String userId;
    private volatile String token;
    private volatile ConnectionStatusListener.ConnectionStatus status =
            ConnectionStatusListener.ConnectionStatus.UNCONNECTED;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Connects as the user the token was registered for; an unknown token is refused. */
    public static void connect(String token, ConnectCallback callback) {
        String uid = IMServer.getInstance().connect(token);
        if (uid == null) {
            callback.onError(ErrorCode.RC_CONN_TOKEN_INCORRECT);
            return;
        }
        INSTANCE.userId = uid;
        INSTANCE.token = token;
        INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        callback.onSuccess(uid);
    }

    /** Signs out: the user leaves its chat rooms, the status becomes SIGN_OUT. */
    public void disconnect() {
        IMServer.getInstance().disconnect(userId);
        userId = null;
        token = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.SIGN_OUT);
    }

    public String getCurrentUserId() {
        return userId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /** Registers a content class under its MessageTag value; received messages are rebuilt with its (byte[]) constructor. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        TYPES.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    /** Sends to a chat room or RTC room; the push texts are not used. */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        String uid = userId;
        Message message = new Message(targetId, uid, content.getClass().getAnnotation(MessageTag.class).value(), content);
        ErrorCode e = uid == null ? ErrorCode.RC_NET_CHANNEL_INVALID
                : IMServer.getInstance().sendMessage(uid, type, targetId, content);
        if (callback != null) {
            if (e == null) {
                callback.onSuccess(message);
            } else {
                callback.onError(message, e);
            }
        }
    }

    /** Joins a chat room (created on first join); msgCount is not used (no history is kept). */
    public void joinChatRoom(String roomId, int msgCount, OperationCallback callback) {
        String uid = userId;
        if (uid != null) {
            IMServer.getInstance().joinChatRoom(roomId, uid);
        }
        done(uid == null ? ErrorCode.RC_NET_CHANNEL_INVALID : null, callback);
    }

    public void quitChatRoom(String roomId, OperationCallback callback) {
        String uid = userId;
        if (uid != null) {
            IMServer.getInstance().quitChatRoom(roomId, uid);
        }
        done(uid == null ? ErrorCode.RC_NET_CHANNEL_INVALID : null, callback);
    }

    static void done(ErrorCode e, OperationCallback callback) {
        if (callback == null) {
            return;
        }
        if (e == null) {
            callback.onSuccess();
        } else {
            callback.onError(e);
        }
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus s) {
        status = s;
        for (ModuleManager.MessageRouter router : ModuleManager.ROUTERS) {
            tell(router);
        }
    }

    /** Hands the current status to a router, and the login when connected. */
    void tell(ModuleManager.MessageRouter router) {
        router.onConnectionStatusChanged(status);
        if (status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            router.onConnected(userId, token);
        }
    }

    /** A message from the server; types not registered are dropped. */
    void receive(Conversation.ConversationType type, String targetId, String senderId, String objName, byte[] data) {
        Class<? extends MessageContent> c = TYPES.get(objName);
        if (c == null) {
            return;
        }
        MessageContent content;
        try {
            content = c.getConstructor(byte[].class).newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(objName, e);
        }
        Message message = new Message(targetId, senderId, objName, content);
        if (type == Conversation.ConversationType.RTC_ROOM) {
            for (ModuleManager.MessageRouter router : ModuleManager.ROUTERS) {
                router.onReceived(message);
            }
        } else if (receiveListener != null) {
            receiveListener.onReceived(message, 0);
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left: messages still to come in this batch (always 0 here) */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            UNCONNECTED, CONNECTED, SIGN_OUT
        }
    }

    public enum ErrorCode {
        RC_NET_CHANNEL_INVALID(20601, "not connected"),
        RC_MSG_RESP_TIMEOUT(20602, "no response in time"),
        RC_OPERATION_BLOCKED(20603, "operation not available"),
        RC_CONN_TOKEN_INCORRECT(20604, "unknown token"),
        // 40003: the numeric value the SDK reads as "no matched room"
        RC_NOT_IN_ROOM(40003, "not in the room");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }
}
