/*
 * Bridges IM client callbacks to the RTC engine singleton. Construction registers the RTC signal
 * message classes. Each callback then forwards its argument unchanged to
 * RTCEngineImpl.getInstance(), so the router keeps no state of its own.
 */
package cn.rongcloud.rtc;

import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.proxy.message.KickMessage;
import cn.rongcloud.rtc.proxy.message.ModifyResourceMessage;
import cn.rongcloud.rtc.proxy.message.PublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.RoomUserStateMessage;
import cn.rongcloud.rtc.proxy.message.TotalContentResources;
import cn.rongcloud.rtc.proxy.message.UnPublishResourceMessage;

import io.rong.imlib.ModuleManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Joins the IM client to the engine: the logged-in user and token, connection changes and the
 * messages of RTC rooms go to RTCEngineImpl. Registered with the IM client at engine init.
 */
public class RongRTCMessageRouter implements ModuleManager.MessageRouter {

    /**
     * The IM client decodes the RTC signal messages into their classes once they are registered.
     */
    public RongRTCMessageRouter() {
        // Registration runs in the constructor, so it is done before any callback can reach this
        // router.
        RongIMClient.registerMessageType(KickMessage.class);
        RongIMClient.registerMessageType(PublishResourceMessage.class);
        RongIMClient.registerMessageType(UnPublishResourceMessage.class);
        RongIMClient.registerMessageType(ModifyResourceMessage.class);
        RongIMClient.registerMessageType(TotalContentResources.class);
        RongIMClient.registerMessageType(RoomUserStateMessage.class);
    }

    @Override
    public void onConnected(String userId, String token) {
        // Nothing is filtered or cached here; the engine gets every login this router is told of.
        RTCEngineImpl.getInstance().onIMLogin(userId, token);
    }

    @Override
    public void onConnectionStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        RTCEngineImpl.getInstance().onIMConnectChanged(status);
    }

    @Override
    public void onReceived(Message message) {
        // Every message handed to this router is passed on, and the engine decides which ones it
        // handles.
        RTCEngineImpl.getInstance().onReceivedMessage(message);
    }
}
