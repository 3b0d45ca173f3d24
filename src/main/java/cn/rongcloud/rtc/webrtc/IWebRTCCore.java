/*
 * The media core behind the engine. A caller sets up the peer connection, binds tracks to
 * resources, then runs publish and subscribe and their reverse calls. Each of these calls takes
 * the client id, session id, room type and the current stream lists along with the changed ones,
 * and reports back only through its callback. closePeerConnection and release come last.
 */
package cn.rongcloud.rtc.webrtc;

import android.util.Pair;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * The media core the engine states drive: one peer connection per room, its tracks, and the
 * publish/subscribe negotiations with the media server.
 */
public interface IWebRTCCore {
    /**
     * Both throws clauses name an unchecked exception, so callers are not forced to catch it.
     */
    void initPeerConnection(String selfId, int peerSize, RTCConnectionEvents eventsListener) throws NullPointerException;

    void bindingTrack(IStreamResource resource) throws NullPointerException;

    /**
     * The callback's data pairs a MediaResourceInfo list with an RCRTCLiveInfo.
     */
    void publishStream(String clientId, String sessionId, RCRTCRoomType roomType,
            List<? extends IStreamResource> streamList, List<? extends IStreamResource> publishList,
            List<? extends IStreamResource> r2CDNList,
            IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> callBack);

    /**
     * Unlike publishStream, its callback carries only the MediaResourceInfo list, without live
     * info.
     */
    void unpublishedStreams(String clientId, String sessionId, RCRTCRoomType roomType,
            List<? extends IStreamResource> streamList, List<? extends IStreamResource> r2CDNList,
            List<? extends IStreamResource> unpublishList,
            IRCRTCResultDataCallback<List<MediaResourceInfo>> callback);

    /**
     * Its callback reports only success or failure and carries no data.
     */
    void subscribeStreams(String clientId, String sessionId, RCRTCRoomType roomType,
            List<? extends IStreamResource> streamList, List<? extends IStreamResource> r2ClientList,
            IRCRTCResultCallback callback);

    void unsubscribeStreams(String clientId, String sessionId, RCRTCRoomType roomType,
            List<? extends IStreamResource> streamList, List<? extends IStreamResource> r2ClientList,
            List<? extends IStreamResource> unSubList, IRCRTCResultCallback callback);

    /**
     * Takes only a live URL and stream type, with no client id, session id or room type.
     */
    void subscribeLiveStream(String liveUrl, RCRTCAVStreamType streamType, IRCRTCResultCallback callback);

    void exchangeVideoSize(String clientId, String sessionId, RCRTCRoomType roomType,
            List<? extends IStreamResource> streamList, List<IStreamResource> r2ClientList,
            IRCRTCResultCallback callback);

    /**
     * Shares publishStream's callback type and adds the isPubed flag.
     */
    void reconnectConnection(String clientId, String sessionId, RCRTCRoomType roomType, boolean isPubed,
            List<? extends IStreamResource> streamList, List<IStreamResource> r2clientList,
            IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> callBack);

    /**
     * The callback pairs the resource list with a JSONObject instead of live info. onlyICE is
     * passed through as given.
     */
    void exchangeRemoteSDP(boolean onlyICE, String sessionId, String clientId, RCRTCRoomType roomType,
            List<? extends IStreamResource> pubStreams, List<? extends IStreamResource> allSubStreams,
            IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, JSONObject>> callback);

    void setRTCStatusReportListener(IRCRTCStatusReportListener eventsListener);

    void closePeerConnection();

    void release();
}
