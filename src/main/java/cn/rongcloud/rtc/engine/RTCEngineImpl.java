/*
 * Runs a single real-time audio and video engine. Each public call checks its arguments and
 * records a report entry through ReportUtil. It then hands the work to the inherited state machine
 * as a numbered message that carries the arguments and a result callback. Five states are
 * registered once in the constructor, starting from the uninitialised one, and the current state
 * decides how each message is handled; messages that no state handles fall to unhandledMessage,
 * which fails any callback found in them with ILLEGALSTATE. Results reach callers through
 * postCallback on a dedicated "RTCCallback" thread, while postUIThread targets the main looper.
 * init blocks its caller until the uninitialised state's wait ends or times out, and checks that
 * read mUserId, mContext or mConfig fail while those are still null.
 */
package cn.rongcloud.rtc.engine;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.IAudioEffectManager;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCEngineEventListener;
import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.api.stream.RCRTCAudioInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCEngineEventListenerWrapper;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.center.RCStatusReportListenerWrapper;
import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.center.config.RCServerConfig;
import cn.rongcloud.rtc.center.stream.RCCameraOutputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCFileVideoOutStreamImpl;
import cn.rongcloud.rtc.center.stream.RCMicOutputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCOutputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCVideoOutStreamImpl;
import cn.rongcloud.rtc.core.EglBase;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.sniffer.SnifferManager;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.NetState;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCSessionManager;
import cn.rongcloud.rtc.utils.RongRTCUtils;
import cn.rongcloud.rtc.utils.UUID22;
import cn.rongcloud.rtc.webrtc.IWebRTCCore;

import io.rong.common.SystemUtils;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * Extends AbstractRTCEngineImpl, which supplies sendMessage, addState, setInitialState, start,
 * getCurrentState and getHandler as used here; the private constructor plus RTCEngineHolder keep
 * it to one instance.
 */
public class RTCEngineImpl extends AbstractRTCEngineImpl {
    private static final String TAG = "RTCEngineImpl";
    /**
     * roomid 匹配正则表达式
     */
    private static final String ROOM_ID_REGEX = "^[A-Za-z0-9+=\\-_]+$";
    /**
     * tag 匹配正则表达式
     */
    private static final String STREAM_TAG_REGEX = "^[A-Za-z0-9]+";
    /**
     * 最大roomid长度
     */
    private static final int MAX_ROOM_ID_LENGTH = 64;
    /**
     * Passed as the only argument to waitIniComplete in init; if that wait returns false, init
     * reports RTC_INIT_TIMEOUT but still returns normally instead of throwing.
     */
    private static final long WAIT_INIT_TIMEOUT = 10 * 1000;
    private RCEngineEventListenerWrapper engineEventListenerWrapper;
    private String mAppKey;
    Context mContext;
    EglBase mEglBase;
    IWebRTCCore mRTCCore;
    UnInitState mUnInitState;
    Handler mCallbackHandler;
    String mToken;
    String mUserId;
    IdleState mIdleState;
    InRoomState mInRoomState;
    ObserverState mObserverState;
    DisconnectingState mDisConnectingState;
    RCRTCConfigImpl mConfig;
    public ConcurrentHashMap<String, String> version2UserIDs = new ConcurrentHashMap<>();
    /**
     * Last network state seen by onNetStateChanged; it is null until the first notification, which
     * is therefore only recorded and never forwarded.
     */
    private NetState mNetState = null;
    /**
     * Starts true and can only be changed through setEnableTinyStream while the engine is not in
     * the in-room state.
     */
    boolean mEnableTinyStream = true;
    EglBase.Context mEglContext;
    /**
     * Bound to the main looper when the engine is built, so postUIThread runs work on the UI
     * thread no matter which thread calls it.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * The order is deliberate: the callback thread exists before any state object is built with
     * this engine, and start runs only after all five states are added and the initial state is
     * chosen.
     */
    private RTCEngineImpl() {
        // 创建事件回调线程
        initCallBackHandler();
        //初始化状态机
        initStates();
        start();
    }

    /**
     * 获取麦克风开关设置
     *
     * @return true开启，false关闭
     */
    public boolean isMicrophoneEnabled(){
        // Before a config is stored, the microphone reads as off, while the sample rate and stereo
        // getters below fall back to RCServerConfig instead.
        if(mConfig!=null){
            return mConfig.isMicrophoneEnable();
        }
        return false;
    }

    /**
     * 获取音频采样率
     * @return 音频采样率
     */
    public int getAudioSampleRate(){
        if(mConfig!=null){
            return mConfig.getAudioSampleRate();
        }
        return RCServerConfig.getAudioSampleRate();
    }

    /**
     * 获取音频是否为立体声
     * @return true为立体声，false为非立体声
     */
    public boolean isStereo(){
        if(mConfig!=null){
            return mConfig.isStereo();
        }
        return RCServerConfig.isStereo();
    }

    /**
     * 获取 RTCEngine 的单例实例
     *
     * @return RTCEngineImpl
     */
    public static RTCEngineImpl getInstance() {
        // The JVM initialises the holder class on first access, so the engine and its callback
        // thread are created lazily on the first getInstance call, and only once even with
        // concurrent callers.
        return RTCEngineHolder.instance;
    }

    /**
     * 初始化callback handler
     */
    private void initCallBackHandler() {
        // A separate looper thread for user-facing callbacks, so a slow listener blocks neither
        // the engine thread nor the caller.
        HandlerThread thread = new HandlerThread("RTCCallback");
        thread.start();
        mCallbackHandler = new Handler(thread.getLooper());
    }

    /**
     * 初始化状态
     */
    private void initStates() {
        mUnInitState = new UnInitState(this);
        mIdleState = new IdleState(this);
        mObserverState = new ObserverState(this);
        mInRoomState = new InRoomState(this);
        mDisConnectingState = new DisconnectingState(this);
        // Each state is registered with the state machine before setInitialState picks
        // mUnInitState as the starting point.
        addState(mUnInitState);
        addState(mIdleState);
        addState(mObserverState);
        addState(mInRoomState);
        addState(mDisConnectingState);
        setInitialState(mUnInitState);
    }

    /**
     * IM登录时的消息回调
     *
     * @param userId 当前登录用户ID
     * @param token  登录 token
     */
    public void onIMLogin(String userId, String token) {
        // The user id and token are not stored here; they travel to the state machine as message
        // 1010.
        ReportUtil.libStatus(ReportUtil.TAG.IMLOGIN, "userId", userId);
        sendMessage(1010, userId, token);
    }

    /**
     * Runs on the caller's thread and blocks it. It prepares session storage and diagnostics,
     * pushes the server config, sends message 1000 with the context and config, and then waits on
     * mUnInitState. rtcConfig must be an RCRTCConfigImpl, because it is cast before use.
     */
    @Override
    public void init(Context context, RCRTCConfig rtcConfig) {
        long startTime = System.nanoTime(); //初始化开始时间
        //获取当前进程名称
        String currentProcess = SystemUtils.getCurrentProcessName(context);
        //获取主进程名称（包名）
        String mainProcess = context.getPackageName();
        //上报RTC初始化开始
        ReportUtil.appTask(ReportUtil.TAG.RTCINIT, "currentProcess|mainProcess", currentProcess, mainProcess);
        //初始化 session 管理
        RongRTCSessionManager.getInstance().init(context);
        //初始化诊断日志
        SnifferManager.getInstance().init();
        //更新配置
        ((RCRTCConfigImpl) rtcConfig).updateServerConfig();
        //发送消息到状态机处理
        sendMessage(1000, context, rtcConfig);
        //等待初始化完成
        try {
            // A false result means the wait ended without completion; either way init returns, and
            // only the report entry differs.
            boolean res = mUnInitState.waitIniComplete(WAIT_INIT_TIMEOUT);
            // The nanosecond difference is divided by 1000 twice to give milliseconds, e.g.
            // 25,000,000 ns becomes 25.0 ms.
            float useTime = (System.nanoTime() - startTime) * 1.0f / 1000 / 1000; //初始化用时
            if (res) {
                //上报RTC初始化完成
                ReportUtil.appRes(ReportUtil.TAG.RTCINIT, "useTime", useTime);
            } else {
                //上报RTC初始化超过指定时间
                ReportUtil.appError(ReportUtil.TAG.RTCINIT, "code|desc", RTCErrorCode.RTC_INIT_TIMEOUT.getValue(), "init RTCLib Timeout, Time: " + useTime + "ms");
            }

        } catch (InterruptedException e) {
            ReportUtil.appError(ReportUtil.TAG.RTCINIT, "code|desc", RTCErrorCode.UnknownError.getValue(), "init RTCLib InterruptedException");
            // Restores the interrupt flag that throwing InterruptedException cleared, so code
            // further up the caller's stack can still see the interruption.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    /**
     * IM连接状态改变通知
     *
     * @param connectionStatus 当前IM连接状态变化
     */
    public void onIMConnectChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        SignalManager.getInstance().onIMConnectChanged(connectionStatus);
        // Every status is forwarded to SignalManager, but only SIGN_OUT clears mUnInitState's
        // mIMConnected flag; other statuses leave it as it was.
        if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.SIGN_OUT) {
            mUnInitState.mIMConnected = false;
        }
    }


    /**
     * 设置 appKey
     *
     * @param appKey appKey
     */
    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }


    /**
     * 获取默认音视频输出流
     */
    @Override
    public RCRTCCameraOutputStream getDefaultVideoStream() {
        return mDefaultVideoStream;
    }

    RCCameraOutputStreamImpl mDefaultVideoStream;

    /**
     * 创建文件视频流对象
     *
     * @param path            文件路径
     * @param mirror          播放时是否需要镜像。 true 镜像，false 非镜像
     * @param audioPlayback   播放时是否需要音频回放。 true 回放，false 不回放
     * @param tag             输出流标签。 不能为空，不能为 “RongCloudRTC”，仅可包含数字以及大小写字母。
     * @param rtcVideoConfig  视频参数配置
     * @return {@link RCRTCFileVideoOutputStream}
     */
    @Override
    public RCRTCFileVideoOutputStream createFileVideoOutputStream(String path, boolean mirror, boolean audioPlayback, String tag, RCRTCVideoStreamConfig rtcVideoConfig) {
        // Every condition must hold or null is returned: a non-empty tag made only of ASCII
        // letters and digits that is not the reserved "RongCloudRTC", a known user id, a context,
        // a non-empty path, a config and the default audio stream, which the new stream receives.
        // String.matches tests the whole string, so "cam1" passes and "cam-1" fails even though
        // STREAM_TAG_REGEX has no end anchor.
        if (!TextUtils.isEmpty(tag) && tag.matches(STREAM_TAG_REGEX) && !"RongCloudRTC".equals(tag) && !TextUtils.isEmpty(mUserId) && mContext != null && !TextUtils.isEmpty(path) && mConfig != null && mDefaultAudioStream != null) {
            // The stream takes no mirror; its third argument is replace (mic audio replaced, not
            // mixed), which stays off.
            RCFileVideoOutStreamImpl result = new RCFileVideoOutStreamImpl(mContext, path, false, audioPlayback, tag, mUserId, mConfig, mDefaultAudioStream);
            result.setVideoConfig(rtcVideoConfig);
            return result;
        } else {
            FinLog.e(TAG, "stream tag is illegal, it must be : [A-Za-z0-9]");
            return null;
        }

    }

    /**
     * 获取默认音频输出流
     */
    @Override
    public RCRTCMicOutputStream getDefaultAudioStream() {
        return mDefaultAudioStream;
    }

    RCMicOutputStreamImpl mDefaultAudioStream;

    /**
     * 创建视频流
     *
     * @param tag            视频名称。 不能为空，不能为 “RongCloudRTC”，仅可包含数字以及大小写字母。
     * @param rtcVideoConfig 视频参数配置
     * @return {@link RCRTCVideoOutputStream}
     */
    @Override
    public RCRTCVideoOutputStream createVideoStream(String tag, RCRTCVideoStreamConfig rtcVideoConfig) {
        // Same tag rules as for file streams, plus a known user id; no context or config is needed
        // because the stream is built from the tag and user id alone.
        if (!TextUtils.isEmpty(tag) && tag.matches(STREAM_TAG_REGEX) && !"RongCloudRTC".equals(tag) && !TextUtils.isEmpty(mUserId)) {
            RCVideoOutStreamImpl videoOutputStream = new RCVideoOutStreamImpl(tag, mUserId);
            videoOutputStream.setVideoConfig(rtcVideoConfig);
            return videoOutputStream;
        } else {
            FinLog.e(TAG, "stream tag is illegal, it must be : [A-Za-z0-9]");
            return null;
        }
    }

    /**
     * 订阅流
     *
     * @param streams  流列表，{@link RCRTCInputStream}
     * @param callBack 结果回调
     */
    public void subscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultCallback callBack) {
        //上报订阅流
        ReportUtil.appTask(ReportUtil.TAG.SUBSCRIBEAVSTREAM, "roomId|streams", getRoomId(), ReportUtil.resourceToString(streams));
        // When checkStreams returns true, it has already posted a parameter error to the callback,
        // so returning here is the whole failure path; otherwise the callback is wrapped with the
        // report tag and the current room id before being queued.
        if (checkStreams(streams, ReportUtil.TAG.SUBSCRIBEAVSTREAM, callBack)) return;
        sendMessage(4000, streams, new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.SUBSCRIBEAVSTREAM, getRoomId()));
    }

    /**
     * 取消订阅流
     *
     * @param streams  流列表，{@link RCRTCInputStream}
     * @param callBack 结果回调
     */
    public void unsubscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultCallback callBack) {
        //上报取消订阅流
        ReportUtil.appTask(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, "roomId|streams", getRoomId(), ReportUtil.resourceToString(streams));
        if (checkStreams(streams, ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, callBack)) return;
        sendMessage(4040, streams, new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, getRoomId()));
    }

    /**
     * 发布流
     *
     * @param streams  流列表，{@link RCRTCOutputStream}
     * @param callBack 结果回调
     */
    public void publishStreams(List<? extends RCRTCOutputStream> streams, IRCRTCResultCallback callBack) {
        //上报发布流
        ReportUtil.appTask(ReportUtil.TAG.PUBLISHAVSTREAM, "roomId", getRoomId());
        // The same empty-list guard applies to all four stream operations; only the message number
        // and the report tag differ between them.
        if (checkStreams(streams, ReportUtil.TAG.PUBLISHAVSTREAM, callBack)) return;
        sendMessage(3000, streams, new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.PUBLISHAVSTREAM, getRoomId()));
    }

    /**
     * 取消发布流
     *
     * @param streams  流列表，{@link RCRTCOutputStream}
     * @param callBack 结果回调
     */
    public void unpublishStreams(List<RCRTCOutputStream> streams, IRCRTCResultCallback callBack) {
        //上报取消发布流
        ReportUtil.appTask(ReportUtil.TAG.UNPUBLISHAVSTREAM, "roomId", getRoomId());
        if (checkStreams(streams, ReportUtil.TAG.UNPUBLISHAVSTREAM, callBack)) return;
        sendMessage(3080, streams, new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.UNPUBLISHAVSTREAM, getRoomId()));
    }

    /**
     * 对流参数进行校验
     *
     * @param streams  流列表
     * @param callBack 结果回调
     * @return 是否为空 true：流为空，false：流不为空
     */
    private boolean checkStreams(List streams, ReportUtil.TAG tag, IRCRTCResultCallback callBack) {
        // Returns true for an empty list after posting RongRTCCodeParameterError and reporting it.
        // Without a room, the report uses the text "null" as the room id, whereas getRoomId would
        // give "".
        if (RongRTCUtils.isEmpty(streams)) {
            onFailedCallback(RTCErrorCode.RongRTCCodeParameterError, callBack);
            String roomId;
            if (mRoom != null) {
                roomId = mRoom.getRoomId();
            } else {
                roomId = "null";
            }
            //上报
            ReportUtil.appError(tag, 2, RTCErrorCode.RongRTCCodeParameterError, "roomId", roomId);
            return true;
        }
        return false;
    }

    /**
     * 发布直播流
     *
     * @param streams 流列表，{@link RCRTCOutputStream}
     * @param callBack 结果回调
     */
    public void publishLiveStreams(ArrayList<RCRTCOutputStream> streams, IRCRTCResultDataCallback<RCRTCLiveInfo> callBack) {
        // No validation or reporting happens here: the list and the data callback are queued
        // unwrapped as message 3010.
        sendMessage(3010, streams, callBack);
    }

    /**
     * 订阅直播流
     *
     * @param liveUrl        直播链接
     * @param avStreamType   音视频类型
     * @param callBack       接收直播流回调, 需实现{@link RCRTCLiveCallback}的{@link RCRTCLiveCallback#onVideoStreamReceived(RCRTCVideoInputStream)}
     * {@link RCRTCLiveCallback#onAudioStreamReceived(RCRTCAudioInputStream)}, {@link RCRTCLiveCallback#onSuccess()},
     *                       {@link RCRTCLiveCallback#onFailed(RTCErrorCode)}四个方法
     */
    @Override
    public void subscribeLiveStream(String liveUrl, RCRTCAVStreamType avStreamType, RCRTCLiveCallback callBack) {
        // A missing stream type fails at once with a parameter error; liveUrl is not checked and
        // is forwarded as given.
        if (avStreamType == null) {
            //上报
            ReportUtil.appError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, 2, "code|desc", RTCErrorCode.RongRTCCodeParameterError.getValue(), "RCRTCAVStreamType is null ");
            onFailedCallback(RTCErrorCode.RongRTCCodeParameterError, callBack);
            return;
        }
        //上报
        ReportUtil.appTask(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "liveUrl|liveType|simulcast", liveUrl, avStreamType.getMediaType(), avStreamType.getSimulcast());
        // The caller's callback is wrapped so that success and failure are reported before being
        // passed on. Each forward checks callBack for null, so with a null callback the
        // subscription still runs and only the reports happen.
        sendMessage(5000, liveUrl, avStreamType, new RCRTCLiveCallback() {
            @Override
            public void onSuccess() {
                //上报
                ReportUtil.appTask(ReportUtil.TAG.SUBSCRIBELIVESTREAM, "code", ReportUtil.CODE_SUCCESS);
                if (callBack != null) callBack.onSuccess();
            }

            @Override
            public void onVideoStreamReceived(RCRTCVideoInputStream rtcVideoInputStream) {
                if (callBack != null) callBack.onVideoStreamReceived(rtcVideoInputStream);
            }

            @Override
            public void onAudioStreamReceived(RCRTCAudioInputStream rtcAudioInputStream) {
                if (callBack != null) callBack.onAudioStreamReceived(rtcAudioInputStream);
            }

            @Override
            public void onFailed(RTCErrorCode rtcErrorCode) {
                //上报
                ReportUtil.appError(ReportUtil.TAG.SUBSCRIBELIVESTREAM, rtcErrorCode);
                if (callBack != null) callBack.onFailed(rtcErrorCode);
            }
        });
    }

    /**
     * 取消订阅直播流
     *
     * @param liveUrl 直播链接
     * @param callBack 结果回调
     */
    @Override
    public void unsubscribeLiveStream(String liveUrl, IRCRTCResultCallback callBack) {
        //上报
        ReportUtil.appTask(ReportUtil.TAG.UNSUBSCRIBELIVESTREAM, "liveUrl|userId", liveUrl, getUserId());
        // This wrapper gets only the report tag and no room id, unlike the room-bound operations
        // above.
        sendMessage(5010, liveUrl, new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.UNSUBSCRIBELIVESTREAM));
    }

    /**
     * 获取当前关联的房间对象，仅房间内生效
     *
     * @return {@link RCRTCRoom}
     */
    @Override
    public RCRTCRoom getRoom() {
        return mRoom;
    }

    RCRoomImpl mRoom;

    /**
     * 获取当前 userId
     *
     * @return 当前用户id
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * 启用外放
     *
     * @param enable True：外放，false：听筒
     */
    @Override
    public void enableSpeaker(boolean enable) {
        //上报
        ReportUtil.appStatus(ReportUtil.TAG.USESPEAKER, "useSpeaker ", enable);
        // getAudioManager yields null until a context is known; in that case nothing is switched
        // and only an error with code -1 is reported.
        AudioManager audioManager = getAudioManager();
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(enable);
        } else {
            //上报
            ReportUtil.appError(ReportUtil.TAG.USESPEAKER, "code|desc", -1, "AudioManager is Null");
        }
    }

    /**
     * 获取AudioManager
     *
     * @return android.media.AudioManager
     */
    private AudioManager getAudioManager() {
        if (mContext == null) {
            return null;
        }
        return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 加入房间
     *
     * @param roomId   RoomId 不能为空，仅可包含数字、大小写字母以及[+=_-]，不超过 64 个字符
     * @param callback 结果回调
     */
    @Override
    public void joinRoom(String roomId, IRCRTCResultDataCallback<RCRTCRoom> callback) {
        // Uses RCRTCRoomType.MEETING as the room type.
        joinRoom(roomId, RCRTCRoomType.MEETING, callback);
    }

    /**
     * 根据指定的房间类型加入房间
     *
     * @param roomId   RoomId 不能为空，仅可包含数字、大小写字母以及[+=_-]，不超过 64 个字符
     * @param callback 结果回调
     */
    @Override
    public void joinRoom(String roomId, RCRTCRoomType rtcRoomType, IRCRTCResultDataCallback<RCRTCRoom> callback) {
        //上报加入房间
        ReportUtil.appTask(ReportUtil.TAG.JOINROOM, "roomId|uid|roomType|liveType", roomId, mUserId, rtcRoomType.getRoomType(), rtcRoomType.getMediaType());
        //房间数据校验
        if (!joinRoomBeforeCheck(roomId, callback)) return;
        // Reached only when every check passes; each failure path in joinRoomBeforeCheck has
        // already posted its own error to callback.
        sendMessage(2000, roomId, rtcRoomType, new RTCResultDataCallbackWrapper(callback, ReportUtil.TAG.JOINROOM, roomId));
    }

    /**
     * 加入房间前校验
     *
     * @param roomId   RoomId 不能为空，仅可包含数字、大小写字母以及[+=_-]，不超过 64 个字符
     * @param callback 结果回调
     * @return 是否校验通过
     */
    protected boolean joinRoomBeforeCheck(String roomId, IRCRTCResultDataCallback<RCRTCRoom> callback) {
        // Checks run in this order and stop at the first failure: id format, then the IM
        // signalling connection, then VoIP availability. An id passes when it is 1 to 64
        // characters of letters, digits, '+', '=', '-' or '_'. For example, "room_1" passes, "room
        // 1" fails on the space, and a 65-character id fails on length.
        if (TextUtils.isEmpty(roomId) || !roomId.matches(ROOM_ID_REGEX) || roomId.length() > MAX_ROOM_ID_LENGTH) {
            onFailedCallback(RTCErrorCode.RongRTCCodeParameterError, callback);
            //上报
            ReportUtil.appError(ReportUtil.TAG.JOINROOM, 2, "roomId|code|desc", roomId, RTCErrorCode.RongRTCCodeParameterError.getValue(), "RoomId Not Available");
            return false;
        }
        if (!SignalManager.getInstance().imSignalIsConnected()) {
            onFailedCallback(RTCErrorCode.RongRTCCodeSignalServerNotConnect, callback);
            //上报
            ReportUtil.appError(ReportUtil.TAG.JOINROOM, RTCErrorCode.RongRTCCodeSignalServerNotConnect, "roomId", roomId);
            return false;
        }
        // Here the report carries ServiceNotOpened while the caller receives
        // RongRTCCodeVoIPNotAvailable.
        if (!SignalManager.getInstance().voipIsEnable()) {
            FinLog.e(TAG, "Can't get VoIP info: please check whether is VoIP service available!!");
            //上报
            ReportUtil.appError(ReportUtil.TAG.JOINROOM, RTCErrorCode.ServiceNotOpened, "roomId", roomId);
            onFailedCallback(RTCErrorCode.RongRTCCodeVoIPNotAvailable, callback);
            return false;
        }
        return true;
    }

    /**
     * 离开房间
     *
     * @param callback 结果回调
     */
    @Override
    public void leaveRoom(IRCRTCResultCallback callback) {
        //上报离开房间
        ReportUtil.appTask(ReportUtil.TAG.LEAVEROOM, "roomId|uid", getRoomId(), mUserId);
        // The room id is read now, on the calling thread, for both the report and the wrapper.
        sendMessage(9000, new RTCResultCallbackWrapper(callback, ReportUtil.TAG.LEAVEROOM, getRoomId()));
    }

    /**
     * 释放资源
     * <p>SDK引擎不再提供服务，释放后，需要重新调用 init 方法，初始化 SDK 引擎</p>
     */
    @Override
    public void unInit() {
        // The teardown message is only queued, while the event listener wrapper is released at
        // once on the caller's thread. Errors raised while message 10000 is later handled find no
        // wrapper, and engineError drops them.
        sendMessage(10000);
        internalRelease();
    }

    /**
     * 释放资源
     */
    private void internalRelease() {
        if (engineEventListenerWrapper != null) {
            engineEventListenerWrapper.release();
        }
        engineEventListenerWrapper = null;
    }


    /**
     * 获取该客户端用户id(主要用于统计数据)
     *
     * @return id
     */
    public synchronized String getClientId() {
        // Synchronized so that two first-time callers cannot each generate and store a different
        // id; once an id is stored under "RongRTC_uuid" through RongRTCSessionManager, that same
        // id is returned.
        String id = RongRTCSessionManager.getInstance().getString("RongRTC_uuid");
        if (TextUtils.isEmpty(id)) {
            id = UUID22.getUUID22();
            RongRTCSessionManager.getInstance().put("RongRTC_uuid", id);
        }
        return id;
    }

    /**
     * 注册状态报告监听器
     *
     * @param rcrtcStatusReportListener 监听回调
     */
    @Override
    public void registerStatusReportListener(IRCRTCStatusReportListener rcrtcStatusReportListener) {
        // The listener is wrapped with mCallbackHandler, and registration goes through the state
        // machine as message 2010, unlike event listeners, which are stored directly.
        sendMessage(2010, new RCStatusReportListenerWrapper(mCallbackHandler, rcrtcStatusReportListener));
    }

    /**
     * 反注册状态报告监听器
     */
    @Override
    public void unregisterStatusReportListener() {
        sendMessage(2011);
    }

    /**
     * 注册事件监听器
     *
     * @param engineEventListener 监听回调
     */
    @Override
    public void registerEventListener(IRCRTCEngineEventListener engineEventListener) {
        // A null listener is ignored and any existing wrapper stays; a non-null one replaces the
        // wrapper, which delivers through mCallbackHandler.
        if (engineEventListener != null) {
            engineEventListenerWrapper = new RCEngineEventListenerWrapper(mCallbackHandler, engineEventListener);
        }
    }

    /**
     * 反注册事件监听器
     */
    @Override
    public void unregisterEventListener() {
        // Clears the listener but keeps the wrapper object; only internalRelease drops the wrapper
        // itself.
        if (engineEventListenerWrapper != null) {
            engineEventListenerWrapper.setEventsListener(null);
        }
    }

    /**
     * 获取音效管理器
     *
     * @return 音效管理器，默认音频输出流不存在时返回 null
     */
    @Override
    public IAudioEffectManager getAudioEffectManager() {
        // Returns null until a default audio stream exists, because the manager is taken from that
        // stream.
        if (mDefaultAudioStream != null) {
            return mDefaultAudioStream.getAudioEffectManager();
        }
        return null;
    }

    /**
     * 判断是否是SDK线程
     *
     * @return 是：true，否：false
     */
    public boolean checkIsOnEngineThread() {
        Thread currentThread = Thread.currentThread();
        // Compares against the thread of the state machine handler's looper; a mismatch is logged
        // and returns false rather than throwing, so each caller decides how to react.
        if (currentThread != getHandler().getLooper().getThread()) {
            String message = "Current Thread is " + currentThread.getName() + ", Not on Engine thread!";
            FinLog.e(TAG, message);
            return false;
        }
        return true;
    }

    /**
     * 设置生成小流
     *
     * @param isTinyStream 是否生成小流，false:不生成小流，true:生成小流
     */
    public void setEnableTinyStream(boolean isTinyStream) {
        // While in the room, the call is silently ignored, so the setting only takes effect when
        // changed before joining or after leaving.
        if (getCurrentState() != mInRoomState) {
            this.mEnableTinyStream = isTinyStream;
        }
    }

    /**
     * 获取 EglBaseContext
     *
     * @return EglBaseContext
     */
    @Override
    public synchronized EglBase.Context getEglBaseContext() {
        // Synchronized lazy creation: the first caller creates the EglBase, and every later caller
        // gets the same context.
        if (mEglContext == null) {
            mEglBase = EglBase.create();
            mEglContext = mEglBase.getEglBaseContext();
        }
        return mEglContext;
    }

    /**
     * 改变视频尺寸
     */
    public void changeVideoSize() {
        sendMessage(3050);
    }

    /**
     * 描述流打开与关闭
     *
     * @param outputStream 设置的输出流对象
     * @param isMute       是否暂停流（true:关闭流，false:打开流）
     */
    public void modifyResource(RCOutputStreamImpl outputStream, boolean isMute) {
        //上报类型和状态
        ReportUtil.appOperate(ReportUtil.TAG.MODIFYRESOURCE, "media|isOpen", outputStream.getMediaType().getDescription(), !isMute);
        // The resource state changes at once on the caller's thread, before the message is
        // handled. isMute true gives DISABLED and false gives NORMAL, while the report logs the
        // inverse as isOpen.
        outputStream.setResourceState(isMute ? RCRTCResourceState.DISABLED : RCRTCResourceState.NORMAL);
        sendMessage(3100, outputStream, isMute);
    }

    /**
     * 切换大小流
     *
     * @param isTiny 是否切换为小流
     * @param stream 被切换对象
     * @param callBack 结果回调
     */
    public void switchStream(boolean isTiny, RCRTCInputStream stream, IRCRTCResultCallback callBack) {
        //上报切换大小流
        ReportUtil.appTask(ReportUtil.TAG.SWITCHSTREAMTINYORNORMAL, "roomId|isTiny", getRoomId(), isTiny);
        // A null stream fails with RongRTCCodeSubscribeNotExistResources rather than a parameter
        // error.
        if (stream == null) {
            //上报
            ReportUtil.appError(ReportUtil.TAG.SWITCHSTREAMTINYORNORMAL, RTCErrorCode.RongRTCCodeSubscribeNotExistResources);
            onFailedCallback(RTCErrorCode.RongRTCCodeSubscribeNotExistResources, callBack);
            return;
        }
        sendMessage(3090, isTiny, stream, new RTCResultCallbackWrapper(callBack, ReportUtil.TAG.SWITCHSTREAMTINYORNORMAL));
    }

    /**
     * 发送消息异步处理
     *
     * @param message 收到的 IM 消息
     */
    public void onReceivedMessage(Message message) {
        sendMessage(7000, message);
    }

    /**
     * 设置私有部署网络 MediaServerUrl
     *
     * @param mediaServerUrl Media Server 服务器地址
     */
    @Override
    public void setMediaServerUrl(String mediaServerUrl) {
        //上报私有服务地址
        ReportUtil.appOperate(ReportUtil.TAG.SETMEDIASERVERURL, "mediaUrl", mediaServerUrl);
        SignalManager.getInstance().setMediaServerUrl(mediaServerUrl);
    }

    /**
     * 网络状态改变时的回调
     *
     * @param state 当前网络类型
     */
    public void onNetStateChanged(NetState state) {
        FinLog.v(TAG, "onNetStateChanged state = " + state);
        // Only real changes to a connected state are forwarded. The first notification is just
        // recorded, a repeat of the same state is dropped, and a move to NONE is recorded but not
        // sent. For example, state A then NONE sends nothing, and NONE then A sends message 8000
        // because the stored state differs.
        if (mNetState != null && mNetState != state && state != NetState.NONE) {
            sendMessage(8000, state);
        }
        // Updated in every case, so a drop to NONE still counts as the previous state for the next
        // change.
        mNetState = state;
    }

    /**
     * webrtc首帧渲染完成消息回调
     *
     * @param remoteId 首帧所属用户Id
     * @param trackId  首帧所属流标识
     */
    public void onFirstFrameRendered(String remoteId, String trackId) {
        //上报首帧响应
        ReportUtil.libStatus(ReportUtil.TAG.ONFIRSTFRAME, "roomId|uid", getRoomId(), remoteId);
        sendMessage(3301, remoteId, trackId);
    }

    /**
     * egl创建失败回调
     *
     * @param userId 所属用户Id
     * @param tag    所属流标识
     * @param e      egl创建失败异常
     */
    public void onCreateEglFailed(String userId, String tag, Exception e) {
        sendMessage(3302, userId, tag, e);
    }

    /**
     * 设置属性值
     *
     * @param attributeType  类型
     * @param key            属性key
     * @param value          属性value
     * @param messageContent 消息
     * @param callback       回调
     */
    public void setAttributeValue(RCAttributeType attributeType, String key, String value, MessageContent messageContent, IRCRTCResultCallback callback) {
        ReportUtil.TAG tag;
        // Only ROOM selects the room report tag; any other type, including null, uses the non-room
        // tag.
        if (attributeType == RCAttributeType.ROOM) {
            tag = ReportUtil.TAG.SETROOMATTRIBUTEVALUE;
        } else {
            tag = ReportUtil.TAG.SETATTRIBUTEVALUE;
        }
        // The message content is encoded and turned into a String with the platform default
        // charset only for the report; the original content object is what gets queued.
        ReportUtil.appTask(tag, "roomId|value|key|content", getRoomId(), value, key, messageContent != null ? new String(messageContent.encode()) : "");
        sendMessage(3303, attributeType, key, value, messageContent, new RTCResultCallbackWrapper(callback, tag, getRoomId()));
    }

    /**
     * 删除属性值
     *
     * @param attributeType  类型
     * @param attributeKeys  属性keys
     * @param messageContent 消息
     * @param callback       回调
     */
    public void deleteAttributes(RCAttributeType attributeType, List<String> attributeKeys, MessageContent messageContent, IRCRTCResultCallback callback) {
        ReportUtil.TAG tag;
        if (attributeType == RCAttributeType.ROOM) {
            tag = ReportUtil.TAG.DELETEROOMATTRIBUTE;
        } else {
            tag = ReportUtil.TAG.DELETEATTRIBUTE;
        }
        ReportUtil.appTask(tag, "roomId|keys|content", getRoomId(), AttributeListtoString(attributeKeys), messageContent != null ? new String(messageContent.encode()) : "");
        sendMessage(3304, attributeType, attributeKeys, messageContent, new RTCResultCallbackWrapper(callback, tag, getRoomId()));
    }

    /**
     * 传输内部属性值
     *
     * @param attributeType  值类型
     * @param key            属性key
     * @param value          属性value
     * @param messageContent 消息内容
     * @param callback       传输结果回调
     */
    public void putInnerData(RCAttributeType attributeType, String key, String value, MessageContent messageContent, IRCRTCResultCallback callback) {
        ReportUtil.appTask(ReportUtil.TAG.PUT_INNER_DATA, "roomId|type|key|value|content", getRoomId(), attributeType.getValue(), key, value, messageContent != null ? new String(messageContent.encode()) : "");
        // One report tag is used here whatever the attribute type, unlike the set, delete and get
        // calls.
        sendMessage(3307, attributeType, key, value, messageContent, new RTCResultCallbackWrapper(callback, ReportUtil.TAG.PUT_INNER_DATA, getRoomId()));
    }

    /**
     * 将属性key列表转换为string
     *
     * @param attributeKeys 属性key列表
     * @return 转换后的string
     */
    private String AttributeListtoString(List<String> attributeKeys) {
        String keyStr = "";
        // Null and empty lists both give ""; otherwise the result is JSON array text, such as
        // ["a","b"] for keys a and b.
        if (attributeKeys != null && !attributeKeys.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (String key : attributeKeys) {
                jsonArray.put(key);
            }
            keyStr = jsonArray.toString();
        }
        return keyStr;
    }

    /**
     * 获取属性值列表
     *
     * @param attributeType 值类型
     * @param attributeKeys 属性key列表
     * @param callback 获取结果回调
     */
    public void getAttributes(RCAttributeType attributeType, List<String> attributeKeys, IRCRTCResultDataCallback<Map<String, String>> callback) {
        ReportUtil.TAG tag;
        if (attributeType == RCAttributeType.ROOM) {
            tag = ReportUtil.TAG.GETROOMATTRIBUTE;
        } else {
            tag = ReportUtil.TAG.GETATTRIBUTE;
        }
        ReportUtil.appTask(tag, "roomId|keys", getRoomId(), AttributeListtoString(attributeKeys));
        sendMessage(3305, attributeType, attributeKeys, new RTCResultDataCallbackWrapper(callback, tag, getRoomId()));
    }

    /**
     * im消息发送
     *
     * @param content  消息内容
     * @param callback 发送结果回调
     */
    public void sendIMSignal(MessageContent content, IRongCallback.ISendMessageCallback callback) {
        // Queued as message 3306 with no reporting and no wrapping; the IM send callback is passed
        // on unchanged.
        sendMessage(3306, content, callback);
    }

    public String getAppKey() {
        return mAppKey;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 结果失败回调
     *
     * @param code     错误代码
     * @param callback 需要回调的 callback
     */
    public void onFailedCallback(RTCErrorCode code, IRCRTCFailedCallback callback) {
        // Nothing is posted when either argument is null; otherwise the failure runs later on the
        // callback thread, never on the caller's thread.
        if (callback != null && code != null) {
            postCallback(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onFailed(code);
                }
            });
        }
    }

    /**
     * 结果成功回调
     *
     * @param object   回调结果对象
     * @param callback 需要回调的 callback
     */
    public void onSuccessCallback(Object object, IRCRTCResultDataCallback callback) {
        // Success is posted to the same callback thread as failures, so results posted through
        // these helpers arrive in the order they were posted.
        if (callback == null) return;
        postCallback(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(object);
            }
        });
    }

    /**
     * 结果成功回调
     *
     * @param callback 需要回调的 callback
     */
    public void onSuccessCallback(IRCRTCResultCallback callback) {
        if (callback == null) return;
        postCallback(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /**
     * 当前是否在房间内
     *
     * @return 是否在房间内
     */
    public boolean isInRoom() {
        return getCurrentState() == mInRoomState;
    }

    /**
     * callback 线程 post
     *
     * @param runnable 需要post的 runnable
     */
    public void postCallback(Runnable runnable) {
        // Runs posted runnables one at a time, in posting order, on the "RTCCallback" thread; a
        // null runnable is accepted and skipped when its turn comes.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (runnable != null) runnable.run();
            }
        });
    }

    /**
     * 获取当前roomid
     *
     * @return RoomId
     */
    protected String getRoomId() {
        // Empty string when there is no room, which is what the report calls above receive before
        // joining.
        if (mRoom != null) {
            return mRoom.getRoomId();
        }
        return "";
    }

    public void postUIThread(Runnable runnable) {
        mUIHandler.post(runnable);
    }

    @Override
    public void unhandledMessage(android.os.Message msg) {
        super.unhandledMessage(msg);
        // Message 1000 is the one init sends; when no state handles it, mUnInitState is still
        // notified, and that is the object init waits on.
        if (msg.what == 1000) {
            mUnInitState.notifyAndReInitCountDownLatch();
        }

        // Fails with ILLEGALSTATE any failure callback carried in the message, whether it is the
        // payload itself, an element of an array or a map value; other payload types are ignored.
        // These calls run directly on the thread handling the message, not through postCallback.
        MsgObjectWraper wraper = new MsgObjectWraper(msg.obj);
        if (wraper.getData() instanceof IRCRTCFailedCallback) {
            ((IRCRTCFailedCallback) wraper.getData()).onFailed(RTCErrorCode.ILLEGALSTATE);
        } else if (wraper.getData() instanceof Object[]) {
            Object[] os = ((Object[]) wraper.getData());
            for (Object o : os) {
                if (o instanceof IRCRTCFailedCallback) {
                    ((IRCRTCFailedCallback) o).onFailed(RTCErrorCode.ILLEGALSTATE);
                }
            }
        } else if (wraper.getData() instanceof Map) {
            Map maps = (Map) wraper.getData();
            Iterator iterator = maps.values().iterator();
            while (iterator.hasNext()) {
                Object o = iterator.next();
                if (o instanceof IRCRTCFailedCallback) {
                    ((IRCRTCFailedCallback) o).onFailed(RTCErrorCode.ILLEGALSTATE);
                }
            }
        }
    }

    /**
     * 引擎被动错误回调
     * @param errorCode 错误码
     */
    public void engineError(RTCErrorCode errorCode) {
        // Engine errors go only to the registered event listener wrapper; with none registered, or
        // after unInit, they are dropped.
        if (engineEventListenerWrapper != null) {
            engineEventListenerWrapper.onError(errorCode);
        }
    }

    /**
     * Holds the single instance, which is built the first time this nested class is accessed.
     */
    private static class RTCEngineHolder {
        static RTCEngineImpl instance = new RTCEngineImpl();
    }

}
