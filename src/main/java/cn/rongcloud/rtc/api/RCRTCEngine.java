/*
 * Abstract facade whose instance is RTCEngineImpl's singleton. Work follows the order init with a
 * config, then joinRoom, then publishing and subscribing through the room's local user, then
 * leaveRoom and unInit. Listeners for status reports and engine errors are set and cleared on the
 * engine itself.
 */
package cn.rongcloud.rtc.api;

import android.content.Context;

import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.engine.RTCEngineImpl;

/**
 * Entry point of the SDK. init needs a connected IM client; joinRoom gives the room to publish and
 * subscribe in. Results arrive on the SDK's callback thread.
 */
public abstract class RCRTCEngine {

    /**
     * Delegates to RTCEngineImpl.getInstance, the same object that RongRTCMessageRouter forwards
     * IM events to.
     */
    public static RCRTCEngine getInstance() {
        return RTCEngineImpl.getInstance();
    }

    public abstract void init(Context context, RCRTCConfig config);

    public abstract void unInit();

    public abstract void joinRoom(String roomId, IRCRTCResultDataCallback<RCRTCRoom> callback);

    /**
     * The room type tells the IM client whether this is a meeting or a live room with audio only
     * or with audio and video; see RCRTCRoomType.
     */
    public abstract void joinRoom(String roomId, RCRTCRoomType roomType, IRCRTCResultDataCallback<RCRTCRoom> callback);

    public abstract void leaveRoom(IRCRTCResultCallback callback);

    public abstract RCRTCRoom getRoom();

    public abstract RCRTCCameraOutputStream getDefaultVideoStream();

    public abstract RCRTCMicOutputStream getDefaultAudioStream();

    public abstract RCRTCVideoOutputStream createVideoStream(String tag, RCRTCVideoStreamConfig config);

    public abstract RCRTCFileVideoOutputStream createFileVideoOutputStream(String path, boolean mirror, boolean audioPlayback, String tag, RCRTCVideoStreamConfig config);

    /**
     * The stream type fixes the live room type and media type used for the subscription. Received
     * streams arrive through the callback's onVideoStreamReceived and onAudioStreamReceived.
     */
    public abstract void subscribeLiveStream(String liveUrl, RCRTCAVStreamType avStreamType, RCRTCLiveCallback callback);

    public abstract void unsubscribeLiveStream(String liveUrl, IRCRTCResultCallback callback);

    public abstract void enableSpeaker(boolean enable);

    public abstract void registerStatusReportListener(IRCRTCStatusReportListener listener);

    public abstract void unregisterStatusReportListener();

    public abstract void registerEventListener(IRCRTCEngineEventListener listener);

    public abstract void unregisterEventListener();

    public abstract IAudioEffectManager getAudioEffectManager();

    /**
     * The context that RCRTCVideoView.init accepts, though that view does not use it to show
     * frames.
     */
    public abstract EglBase.Context getEglBaseContext();

    public abstract void setMediaServerUrl(String url);
}
