package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

import io.rong.imlib.model.Message;

import java.util.List;

/**
 * RTC 房间事件监听
 */
public abstract class IRCRTCRoomEventsListener {

    /**
     * 用户加入房间
     * @param remoteUser 远端用户信息
     */
    public abstract void onUserJoined(RCRTCRemoteUser remoteUser);


    /**
     * 用户从房间断开
     * @param remoteUser 远端用户信息
     */
    public abstract void onUserLeft(RCRTCRemoteUser remoteUser);


    /**
     * 用户已离线
     * @param remoteUser 远端用户信息
     */
    public abstract void onUserOffline(RCRTCRemoteUser remoteUser);


    /**
     * 远端用户发布音/视频资源
     *
     * @param remoteUser    远端用户信息
     * @param inputStreams 发布的资源
     */
    public abstract void onRemoteUserPublishResource(RCRTCRemoteUser remoteUser, List<RCRTCInputStream> inputStreams);


    /**
     * 远端用户取消发布音/视频资源
     *
     * @param remoteUser    远端用户信息
     * @param inputStreams 取消发布的资源
     */
    public abstract void onRemoteUserUnpublishResource(RCRTCRemoteUser remoteUser, List<RCRTCInputStream> inputStreams);


    /**
     * 远端用户音频状态变化
     *
     * @param remoteUser    远端用户信息
     * @param muted    音频是否被 mute
     * @param inputStream  资源对象
     */
    public abstract void onRemoteUserMuteAudio(RCRTCRemoteUser remoteUser, RCRTCInputStream inputStream, boolean muted);


    /**
     * 远端用户视频状态变化
     *
     * @param remoteUser    远端用户信息
     * @param muted    视频是否被 mute
     * @param inputStream  资源对象
     */
    public abstract void onRemoteUserMuteVideo(RCRTCRemoteUser remoteUser, RCRTCInputStream inputStream, boolean muted);


    /**
     * 本端用户从房间移除
     *
     * @param reason 离开房间的原因
     */
    public abstract void onLeaveRoom(int reason);

    /**
     * 本端添加远程视频流
     *
     * @param userId 远端用户 id
     * @param tag  需要监听远端视频渲染的 tag
     */
    public void onVideoTrackAdd(String userId, String tag){}
    /**
     * 远端第一帧回掉
     *
     * @param userId 远端用户 id
     * @param tag  需要监听远端视频渲染的 tag
     */
    public void onFirstRemoteVideoFrame(String userId, String tag){}

    /**
     * 收到消息
     *
     * @param msg 消息对象
     */
    public void onReceiveMessage(Message msg) {

    }

    /**
     * 本地用户被服务器踢出房间
     * */
    public void onKickedByServer(){}
}
