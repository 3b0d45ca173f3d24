// Stand-in for the IM client library: keeps the message routers that modules (the RTC SDK) register.
package io.rong.imlib;

import io.rong.imlib.model.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Routers are called synchronously on the thread of the event (see RongIMClient). */
public class ModuleManager {
    static final List<MessageRouter> ROUTERS = new CopyOnWriteArrayList<>();

    /** When the client is already connected, the router gets the status and onConnected at once. */
    public static void addMessageRouter(MessageRouter router) {
        ROUTERS.add(router);
        RongIMClient client = RongIMClient.getInstance();
        if (client.getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            client.tell(router);
        }
    }

    public static void removeMessageRouter(MessageRouter router) {
        ROUTERS.remove(router);
    }

    public interface MessageRouter {
        /** the IM client is connected as userId with token; also called on registration when already connected */
        void onConnected(String userId, String token);

        void onConnectionStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status);

        /** a received message of an RTC_ROOM conversation */
        void onReceived(Message message);
    }
}
