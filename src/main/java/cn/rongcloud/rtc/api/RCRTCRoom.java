/*
 * Handle to a joined room, obtained from RCRTCEngine.joinRoom or getRoom. It exposes the local and
 * remote users, the room events listener, remote audio interception, and room-wide attributes and
 * messages.
 */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.callback.IRCRTCAudioDataListener;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.MessageContent;

import java.util.List;
import java.util.Map;

/**
 * A joined RTC room: its users, attributes, events and messages.
 */
public interface RCRTCRoom {
    String getRoomId();

    String getSessionId();

    RCRTCLocalUser getLocalUser();

    List<RCRTCRemoteUser> getRemoteUsers();

    RCRTCRemoteUser getRemoteUser(String userId);

    void registerRoomListener(IRCRTCRoomEventsListener listener);

    void unregisterRoomListener();

    /**
     * Same replace-or-keep contract as the microphone stream's audio listener.
     */
    void setRemoteAudioDataListener(IRCRTCAudioDataListener listener);

    void muteAllRemoteAudio(boolean mute);

    /**
     * Takes the value before the key, the reverse of setRoomAttribute; passing the arguments in
     * setRoomAttribute's order swaps them.
     */
    void setRoomAttributeValue(String value, String key, MessageContent message, IRCRTCResultCallback callback);

    void setRoomAttribute(String key, String value, MessageContent message, IRCRTCResultCallback callback);

    void deleteRoomAttributes(List<String> keys, MessageContent message, IRCRTCResultCallback callback);

    void getRoomAttributes(List<String> keys, IRCRTCResultDataCallback<Map<String, String>> callback);

    void sendMessage(MessageContent message, IRongCallback.ISendMessageCallback callback);
}
