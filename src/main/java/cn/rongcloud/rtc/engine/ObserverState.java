/*
 * Handles engine messages while the engine subscribes to a merged live stream instead of
 * publishing. setLiveParams must run first to store the live URL, stream type and stream callback.
 * subscribeLive and unsubscribeLiveStream reject any URL that differs from the stored one, and
 * reconnect resubscribes with the stored values. A successful subscribe posts message 5001, so the
 * stream type is recorded while this state handles its own messages. Tracks reported through 2060
 * are wrapped as input streams, registered with LiveSubscribeTools and passed to the stored
 * callback. Unsubscribing or uninit moves the engine to the disconnecting state, and exit() clears
 * the stored parameters.
 */
package cn.rongcloud.rtc.engine;

import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.api.stream.RCRTCAudioInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.stream.RCRTCAudioInputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCStreamImpl;
import cn.rongcloud.rtc.center.stream.RCVideoInputStreamImpl;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.live.LiveSubscribeTools;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.NetUtils;
import cn.rongcloud.rtc.utils.ReportUtil;

public class ObserverState extends AbstractBaseState {
    private final static String TAG = "ObserverState";

    public ObserverState(RTCEngineImpl engine) {
        super(engine);
    }

    /**
     * Returns true for every code listed and false for any other, so unlisted messages are
     * reported as unhandled; each cast assumes the sender packed the MsgObjectWraper data in the
     * order read here.
     */
    @Override
    protected boolean handleMessage(Message msg, MsgObjectWraper obj) {
        switch (msg.what) {
            case 5000:
                subscribeLive((String) obj.getData(0),
                        (RCRTCAVStreamType) obj.getData(1),
                        (RCRTCLiveCallback) obj.getData(2));
                break;
            case 5001:
                onSubscribeLiveSuccess((RCRTCAVStreamType) obj.getData(0), (RCRTCLiveCallback) obj.getData(1));
                break;
            // Message 2011 detaches the status report listener by setting it to null, while 2010
            // installs the listener carried in the message.
            case 2011:
                mEngine.mRTCCore.setRTCStatusReportListener(null);
                break;
            case 2010:
                mEngine.mRTCCore.setRTCStatusReportListener((IRCRTCStatusReportListener) obj.getData());
                break;
            case 2060:
                onAddTrack((String) obj.getData(0),
                        (String) obj.getData(1),
                        (RCRTCMediaType) obj.getData(2),
                        (MediaStreamTrack) obj.getData(3));
                break;
            case 5010:
                unsubscribeLiveStream((String) obj.getData(0),
                        (IRCRTCResultCallback) obj.getData(1));
                break;
            case 10000:
                unInit(msg);
                break;

            case 8000:
                reconnect();
                break;

            case 8002:
                // A failed resubscribe from reconnect arrives here as 8002 and is raised as a
                // reconnect error through the engine singleton.
                RTCEngineImpl.getInstance().engineError(RTCErrorCode.RECONNECT_ERROR);
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Builds the input stream for a remote track. The stream id comes from userId and tag, and any
     * media type other than AUDIO is treated as video. The track is attached before the stream is
     * registered with LiveSubscribeTools, so the registered stream already carries it.
     */
    private void onAddTrack(String userId, String tag, RCRTCMediaType mediaType, MediaStreamTrack track) {
        String streamId = RCStreamImpl.makeStreamId(userId, tag);
        boolean isAudio = mediaType == RCRTCMediaType.AUDIO;
        RCRTCInputStream stream = null;
        if (isAudio) {
            stream = new RCRTCAudioInputStreamImpl(userId, tag, streamId);
        } else {
            stream = new RCVideoInputStreamImpl(userId, tag, streamId);
        }
        stream.setTrack(track);
        LiveSubscribeTools.getInstance().addSubLiveStream(stream);

        // Read once: exit() clears the field before the posted runnable may run.
        RCRTCLiveCallback callback = mSubscribeLiveCallback;
        if (callback == null) {
            return;
        }
        // Copied into an effectively-final local so the anonymous Runnable can capture it.
        RCRTCInputStream finalStream = stream;
        postCallback(new Runnable() {
            @Override
            public void run() {
                // Each cast matches the branch that built the stream: audio streams were created
                // as RCRTCAudioInputStreamImpl and all others as RCVideoInputStreamImpl.
                if (isAudio) {
                    callback.onAudioStreamReceived((RCRTCAudioInputStream) finalStream);
                } else {
                    callback.onVideoStreamReceived((RCRTCVideoInputStream) finalStream);
                }
            }
        });
    }


    /**
     * 加入合流直播
     *
     * @param liveUrl      合流加入地址
     * @param avStreamType 包含需要订阅的流信息
     */
    private void subscribeLive(String liveUrl, final RCRTCAVStreamType avStreamType, final RCRTCLiveCallback
            callBack) {
        // The request is reported before the URL check, so rejected calls are reported too.
        // TextUtils.equals treats two nulls as equal, so when no URL is stored only a null liveUrl
        // passes.
        ReportUtil.libTask(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, "liveUrl|mediaType|simulcast",
                liveUrl, avStreamType.getMediaType(), avStreamType.getSimulcast());
        if (!TextUtils.equals(mLiveUrl, liveUrl)) {
            ReportUtil.appError(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, 2, "code|desc",
                    new Object[]{RTCErrorCode.RongRTCCodeParameterError.getValue(),
                    "liveUrl not equal, originalLiveURL: " + mLiveUrl + "\n"
                            + " params:" + liveUrl});
            onFailedCallback(RTCErrorCode.RongRTCCodeParameterError, callBack);
            return;
        }
        // On success the stream type is not stored directly; it is sent as message 5001 so that
        // onSubscribeLiveSuccess updates state from this state's message handling.
        mEngine.mRTCCore.subscribeLiveStream(liveUrl, avStreamType, new IRCRTCResultCallback() {
            @Override
            public void onFailed(RTCErrorCode errorCode) {
                ReportUtil.libError(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, "code|desc",
                        errorCode.getValue(), errorCode.getReason());
                onFailedCallback(errorCode, callBack);
            }

            @Override
            public void onSuccess() {
                ReportUtil.libRes(ReportUtil.TAG.ENGINESUBSCRIBELIVESTREAM, "code", ReportUtil.CODE_SUCCESS);
                sendMessage(5001, avStreamType, callBack);
            }
        });
    }

    /**
     * 合流加入直播成功
     *
     * @param avStreamType 订阅的流信息
     * @param callback     加入回调
     */
    private void onSubscribeLiveSuccess(RCRTCAVStreamType avStreamType, RCRTCLiveCallback callback) {
        // Overwrites the type stored by setLiveParams, so later reconnect and unsubscribe calls
        // use the type that was actually subscribed.
        mAvStreamType = avStreamType;
        if (callback == null) {
            return;
        }
        postCallback(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });

    }

    /**
     * 重连后重新订阅直播流
     */
    private void reconnect() {
        FinLog.d(TAG, "reConnect");
        // Without a network the resubscribe is skipped and nothing is reported. A failed attempt
        // posts 8002, which handleMessage turns into an engine error.
        if (!NetUtils.isNetConnected(mEngine.mContext)) {
            FinLog.e(TAG, "net work unavailable");
            return;
        }

        // subscribe Live
        mEngine.mRTCCore.subscribeLiveStream(mLiveUrl, mAvStreamType, new IRCRTCResultCallback() {
            @Override
            public void onFailed(RTCErrorCode errorCode) {
                FinLog.e(TAG, "Live Reconnected Failed: " + errorCode);
                sendMessage(8002);
            }

            @Override
            public void onSuccess() {
                FinLog.d(TAG, "Live Reconnected onSuccess");
            }
        });
    }

    /**
     * 取消订阅合流/直播
     *
     * @param liveUrl  合流地址
     * @param callBack 结果回调
     */
    protected void unsubscribeLiveStream(String liveUrl, final IRCRTCResultCallback callBack) {
        ReportUtil.libTask(ReportUtil.TAG.UNSUBSCRIBELIVESTREAM, "liveUrl", liveUrl);
        // Uses the same URL check as subscribeLive. On a mismatch the caller gets a parameter
        // error, and nothing is released and no transition happens.
        if (!TextUtils.equals(mLiveUrl, liveUrl)) {
            onFailedCallback(RTCErrorCode.RongRTCCodeParameterError, callBack);
            ReportUtil.libError(ReportUtil.TAG.UNSUBSCRIBELIVESTREAM, 2, "code|desc",
                    new Object[]{RTCErrorCode.RongRTCCodeParameterError.getValue(),
                    "liveUrl not equal, originalLiveURL: " + mLiveUrl + "\n"
                            + " paramLiveUrl:" + liveUrl});
            return;
        }
        // LiveSubscribeTools is released before quitLive is called, so the release happens
        // whatever quitLive later reports.
        LiveSubscribeTools.getInstance().release();
        // Reads the room type from mAvStreamType, so setLiveParams or a successful subscribe must
        // have set it before this call.
        SignalManager.getInstance().quitLive(liveUrl, mAvStreamType.getRoomType().getRoomType(), new IRCRTCResultCallback() {
            @Override
            public void onFailed(RTCErrorCode errorCode) {
                ReportUtil.libError(ReportUtil.TAG.UNSUBSCRIBELIVESTREAM, "code|desc",
                        errorCode.getValue(), errorCode.getReason());
                onFailedCallback(errorCode, callBack);
            }

            @Override
            public void onSuccess() {
                ReportUtil.libRes(ReportUtil.TAG.UNSUBSCRIBELIVESTREAM, "code", ReportUtil.CODE_SUCCESS);
                onSuccessCallback(callBack);
            }
        });
        // The transition happens as soon as the quit request is sent, without waiting for its
        // result.
        transitionTo(mEngine.mDisConnectingState);
    }


    /**
     * 清空延迟消息并延迟处理当前消息，然后切换到断开中状态
     */
    private void unInit(Message msg) {
        mEngine.clearDeferredMessage();
        // The clear must come before the defer; in the reverse order the clear would also discard
        // this uninit message.
        mEngine.deferMessage(msg);
        transitionTo(mEngine.mDisConnectingState);
    }

    @Override
    public void exit() {
        super.exit();
        // After these are cleared, a later entry needs setLiveParams again, or the URL checks only
        // accept null.
        mAvStreamType = null;
        mLiveUrl = null;
        mSubscribeLiveCallback = null;
    }

    private RCRTCAVStreamType mAvStreamType;
    private String mLiveUrl;
    private RCRTCLiveCallback mSubscribeLiveCallback;

    /**
     * Stores the target used by every URL check and by reconnect. The callback also receives the
     * streams built in onAddTrack.
     */
    public void setLiveParams(RCRTCAVStreamType avStreamType, String liveUrl, RCRTCLiveCallback
            callback) {
        mAvStreamType = avStreamType;
        mLiveUrl = liveUrl;
        mSubscribeLiveCallback = callback;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
