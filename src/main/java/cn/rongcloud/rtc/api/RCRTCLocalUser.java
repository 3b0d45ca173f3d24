/*
 * Operations the local user runs inside a joined room, each reporting its result through the given
 * callback. The default streams are the engine's camera and microphone streams. Live publishing
 * returns an RCRTCLiveInfo for managing CDN push URLs and mixing. Attributes are string key and
 * value pairs that can carry a message.
 */
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;

import io.rong.imlib.model.MessageContent;

import java.util.List;
import java.util.Map;

/**
 * The local user in a room: publishing, subscribing and the user's attributes.
 */
public interface RCRTCLocalUser {
    String getUserId();

    List<RCRTCOutputStream> getStreams();

    boolean containsStream(RCRTCOutputStream stream);

    RCRTCCameraOutputStream getDefaultVideoStream();

    RCRTCMicOutputStream getDefaultAudioStream();

    void publishDefaultStreams(IRCRTCResultCallback callback);

    void unpublishDefaultStreams(IRCRTCResultCallback callback);

    void publishStream(RCRTCOutputStream stream, IRCRTCResultCallback callback);

    void unpublishStream(RCRTCOutputStream stream, IRCRTCResultCallback callback);

    /**
     * Accepts lists of any output stream subtype, but unpublishStreams takes exactly
     * List<RCRTCOutputStream>. A List<RCRTCCameraOutputStream> must therefore be copied into a
     * wider list before unpublishing.
     */
    void publishStreams(List<? extends RCRTCOutputStream> streams, IRCRTCResultCallback callback);

    void unpublishStreams(List<RCRTCOutputStream> streams, IRCRTCResultCallback callback);

    /**
     * Meant for live rooms, since RCRTCRoomType notes that only MEETING rooms publish without live
     * info.
     */
    void publishDefaultLiveStreams(IRCRTCResultDataCallback<RCRTCLiveInfo> callback);

    void publishLiveStream(RCRTCOutputStream stream, IRCRTCResultDataCallback<RCRTCLiveInfo> callback);

    void subscribeStream(RCRTCInputStream stream, IRCRTCResultCallback callback);

    void unsubscribeStream(RCRTCInputStream stream, IRCRTCResultCallback callback);

    void subscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultCallback callback);

    void unsubscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultCallback callback);

    /**
     * The message content goes along with the attribute change in the same call.
     */
    void setAttributeValue(String key, String value, MessageContent message, IRCRTCResultCallback callback);

    void deleteAttributes(List<String> keys, MessageContent message, IRCRTCResultCallback callback);

    void getAttributes(List<String> keys, IRCRTCResultDataCallback<Map<String, String>> callback);

    void setRole(String role, IRCRTCResultCallback callback);
}
