/*
 * Runs the engine while the local user is in a room. handleMessage dispatches numbered messages
 * for publishing, unpublishing, subscribing, unsubscribing, stream-type switching, reconnecting,
 * attribute signalling and leaving the room. Publish and subscribe requests are offered to a
 * PubSubActionQueue instead of being run on the spot. Most core operations report back by posting
 * a follow-up message through sendMessage, so stream state is updated and user callbacks are
 * invoked inside handleMessage. The room and local user are read from the engine in enter and
 * cleared in releaseRoom, which then moves the engine to the disconnecting state.
 */
package cn.rongcloud.rtc.engine;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCParamsType;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.base.RCRTCSubscribeState;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCLocalUserImpl;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.center.stream.RCInputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCOutputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCStreamImpl;
import cn.rongcloud.rtc.center.stream.RCTinyVideoOutStream;
import cn.rongcloud.rtc.center.stream.RCVideoInputStreamImpl;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.engine.action.PubSubAction;
import cn.rongcloud.rtc.engine.action.PubSubActionQueue;
import cn.rongcloud.rtc.engine.tools.HandleRTCMsgTools;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.NetUtils;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.ResourceTools;
import cn.rongcloud.rtc.utils.RongRTCUtils;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.RTCStatusDate;
import io.rong.imlib.model.RTCUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InRoomState extends AbstractBaseState {
    private static final String TAG = "InRoomState";
    /**
     * Taken from the engine on enter and set to null by releaseRoom, so methods that dereference
     * them only work between those two points.
     */
    private RCRoomImpl mRoom;
    private RCLocalUserImpl mLocalUser;
    /**
     * Created once for this state object and reused across room entries; enter and releaseRoom
     * both clear it so actions left from an earlier room are dropped.
     */
    private PubSubActionQueue mActionQueue;
    /**
     * Rebuilt on every enter so received RTC messages are handled against the room that is current
     * for that entry.
     */
    private HandleRTCMsgTools mReceivedMsgTools;

    public InRoomState(RTCEngineImpl engine) {
        super(engine);
        mActionQueue = new PubSubActionQueue(this);
    }

    @Override
    public void enter() {
        // The room is read here rather than in the constructor, so each entry picks up the room
        // the engine holds at that moment; the cast needs the room's local user to be the internal
        // implementation.
        mRoom = mEngine.mRoom;
        mLocalUser = (RCLocalUserImpl) mRoom.getLocalUser();
        // Clearing before use discards any actions still queued from the last time this state was
        // active.
        mActionQueue.clear();
        mReceivedMsgTools = new HandleRTCMsgTools(this, mRoom);
        super.enter();
    }


    @Override
    public boolean handleMessage(Message msg, MsgObjectWraper obj) {
        switch (msg.what) {
            //pub stream action Start
            case 3000:
                // Publish requests go to mActionQueue rather than straight to publishStreams.
                mActionQueue.offer(PubSubAction.TYPE_PUBLISH, (List) obj.getData(0), (IRCRTCFailedCallback) obj.getData(1));
                break;
            case 3001:
                // Payload order matches the success callback in publishStreams: streams, resource
                // infos, live info, user callback.
                onPublishStreamsSuccess((List<RCRTCOutputStream>) obj.getData(0), (List<MediaResourceInfo>) obj.getData(1), (RCRTCLiveInfo) obj.getData(2), (IRCRTCResultDataCallback) obj.getData(3));
                break;
            case 3002:
            case 3082:
            case 4002:
            case 4042:
                // These failure codes carry different payload layouts; sharing one handler works
                // because onPubSubFailed finds the error code and callback by type, not by index.
                onPubSubFailed(msg, obj);
                break;
            case 3010:
                // Queues the same publish action as 3000, but the callback is cast to the
                // result-data type.
                mActionQueue.offer(PubSubAction.TYPE_PUBLISH, (List) obj.getData(0), (IRCRTCResultDataCallback) obj.getData(1));
                break;
            case 3080:
                mActionQueue.offer(PubSubAction.TYPE_UNPUBLISHED, (List) obj.getData(0), (IRCRTCResultCallback) obj.getData(1));
                break;
            case 3081:
                onUnpublishedStreamsSuccess((List<RCRTCOutputStream>) obj.getData(0), (List<MediaResourceInfo>) obj.getData(1), (IRCRTCResultDataCallback) obj.getData(2));
                break;
            case 2060:
                addTrack((String) obj.getData(0), (String) obj.getData(1), (RCRTCMediaType) obj.getData(2), (MediaStreamTrack) obj.getData(3));
                break;
            //pub stream action End
            //pub tiny stream action Start
            case 3090:
                // The single input stream at index 1 is wrapped in a list, and the value at index
                // 0 is passed to the action as its extra argument.
                mActionQueue.offer(PubSubAction.TYPE_SWITCH_STREAM_TYPE, Collections.singletonList((RCRTCInputStream) obj.getData(1)), obj.getData(0), (IRCRTCResultCallback) obj.getData(2));
                break;
            case 3092:
                // Reverts the stream type that switchStream set before the request, then fails the
                // user callback; switchStream posts this payload as isTiny, streams, error code,
                // callback.
                onSwitchStreamFailed((Boolean) obj.getData(0), (List) obj.getData(1));
                onPubSubFailed(msg, obj);
                break;
            //pub tiny stream action End
            //sub stream action Start
            case 4000:
                mActionQueue.offer(PubSubAction.TYPE_SUBSCRIBE, (List) obj.getData(0), (IRCRTCResultCallback) obj.getData(1));
                break;
            case 3091:
            case 4001:
                // 3091 from switchStream and 4001 from a subscribe both end by marking the listed
                // streams SUBSCRIBED; for a subscribe, that list is the whole subscribed set and
                // not only the newly requested streams.
                onSubscribeStreamSuccess((List<RCRTCInputStream>) obj.getData(0), (IRCRTCResultDataCallback) obj.getData(1));
                break;
            case 4040:
                mActionQueue.offer(PubSubAction.TYPE_UNSUBSCRIBE, (List) obj.getData(0), (IRCRTCResultCallback) obj.getData(1));
                break;
            case 4041:
                onUnsubscribeResourcesSuccess((List<RCRTCInputStream>) obj.getData(0), (IRCRTCResultDataCallback) obj.getData(1));
                break;
            //sub stream action End

            //exchange video size Start
            case 3050:
                // The exchange action is queued with no stream list and no callback.
                mActionQueue.offer(PubSubAction.TYPE_EXCHANGE_VIDEO_SIZE, null, null);
                break;
            case 3051:
                // exchangeVideoSize posts 3051 for both outcomes; index 0 is the error code on
                // failure and null on success, so its type picks the branch.
                if (obj.getData(0) instanceof RTCErrorCode) {
                    onPubSubFailed(msg, obj);
                } else {
                    ((IRCRTCResultDataCallback) obj.getData(1)).onSuccess(null);
                }
                break;
            //exchange video size end

            //ReJoinRoom Action Start
            case 8101:
                mRoom.getPingManager().reJoinRoom(mRoom.getRoomType());
                break;
            case 8102:
                onReJoinRoomSuccess((List<RTCUser>) obj.getData());
                break;
            //ReJoinRoom Action End

            //Reconnect Action Start
            case 8000:
                // A reconnect started here passes false as the initiative flag, while the path
                // after a successful rejoin passes true.
                reconnect(false);
                break;
            case 8001:
                onStartReconnectSuccess((Pair<List<MediaResourceInfo>, RCRTCLiveInfo>) obj.getData());
                break;
            case 8002:
                // A failed reconnect is raised as an engine error instead of being sent to a user
                // callback.
                RTCEngineImpl.getInstance().engineError(RTCErrorCode.RECONNECT_ERROR);
                break;
            //Reconnect Action End

            case 3100:
                sendModifyResourceSignal((RCOutputStreamImpl) obj.getData(0), (Boolean) obj.getData(1));
                break;

            //release Room Action Start
            case 9000:
                releaseRoom((IRCRTCResultCallback) obj.getData());
                break;
            case 9001:
                // The listener is optional; the room is released either way, with a null callback
                // because this path has none.
                if (mRoom.getEventsListener() != null) {
                    mRoom.getEventsListener().onLeaveRoom(RCRTCParamsType.LeaveRoomReason.NETWORK_NOT_AVAILABLE.getValue());
                }
                releaseRoom(null);
                break;
            case 10000:
                // Earlier deferred messages are dropped and only this one is kept deferred before
                // the release, which ends in a transition to the disconnecting state.
                mEngine.clearDeferredMessage();
                mEngine.deferMessage(msg);
                releaseRoom(null);
                break;
            //release Room Action End

            //subscribe observer Action Start
            case 2010:
                mEngine.mRTCCore.setRTCStatusReportListener((IRCRTCStatusReportListener) obj.getData());
                break;
            case 2011:
                // Clears the status report listener that 2010 installed.
                mEngine.mRTCCore.setRTCStatusReportListener(null);
                break;
            //subscribe observer Action End
            case 7000:
                // Received IM messages are handed to the HandleRTCMsgTools instance bound to the
                // room in enter.
                mReceivedMsgTools.handleRTCMessage((io.rong.imlib.model.Message) obj.getData());
                break;
            case 3301:
                if (mRoom.getEventsListener() != null) {
                    mRoom.getEventsListener().onFirstRemoteVideoFrame((String) obj.getData(0), (String) obj.getData(1));
                }
                break;
            case 3302:
                // Consumed with no action, so the switch returns true instead of reaching default.
                break;

            //set attribute, delete attribute, get attribute, send IM signal by signal server Start
            case 3303:
                // Attribute and signal calls are forwarded with the current room id; their
                // callbacks go straight to the caller, with no follow-up message.
                SignalManager.getInstance().setAttributeValue(mRoom.getRoomId(), (RCAttributeType) obj.getData(0), (String) obj.getData(1), (String) obj.getData(2), (MessageContent) obj.getData(3), (IRCRTCResultCallback) obj.getData(4));
                break;
            case 3304:
                SignalManager.getInstance().deleteAttributes(mRoom.getRoomId(), (RCAttributeType) obj.getData(0), (List) obj.getData(1), (MessageContent) obj.getData(2), (IRCRTCResultCallback) obj.getData(3));
                break;
            case 3305:
                SignalManager.getInstance().getAttributes(mRoom.getRoomId(), (RCAttributeType) obj.getData(0), (List) obj.getData(1), (IRCRTCResultDataCallback) obj.getData(2));
                break;
            case 3306:
                SignalManager.getInstance().sendIMSignal(mRoom.getRoomId(), (MessageContent) obj.getData(0), (IRongCallback.ISendMessageCallback) obj.getData(1));
                break;
            case 3307:
                SignalManager.getInstance().rtcPutInnerData(mRoom.getRoomId(), (RCAttributeType) obj.getData(0), (String) obj.getData(1), (String) obj.getData(2), (MessageContent) obj.getData(3), (IRCRTCResultCallback) obj.getData(4));
                break;
            //set attribute, delete attribute, get attribute, send IM signal by signal server End

            //set mcu config Start
            case 5020:
                SignalManager.getInstance().setMCUConfig((String) obj.getData(0), mRoom.getRoomId(), mRoom.getSessionId(), (String) obj.getData(1), (IRCRTCResultDataCallback) obj.getData(2));
                break;
            //set mcu config End

            default:
                return false;
        }
        return true;
    }


    /**
     * Attaches a remote media track to the input stream found by user id, tag and media type.
     * Unknown users or streams are ignored without any report, and only video tracks raise
     * onVideoTrackAdd.
     */
    private void addTrack(String userId, String tag, RCRTCMediaType mediaType, MediaStreamTrack track) {
        RCRTCRemoteUser remoteUser = mRoom.getRemoteUser(userId);
        if (remoteUser == null) {
            return;
        }
        RCRTCInputStream stream = remoteUser.getStream(tag, mediaType);
        if (stream == null) {
            return;
        }
        stream.setTrack(track);
        if(mediaType == RCRTCMediaType.VIDEO && mRoom.getEventsListener() != null){
            mRoom.getEventsListener().onVideoTrackAdd(userId, tag);
        }
    }

    /**
     * Handles 8102 with the user list returned by the rejoin; the reconnect it starts is marked as
     * initiated by this path.
     */
    private void onReJoinRoomSuccess(List<RTCUser> result) {
        // compare the users not included in the room
        mRoom.getPingManager().diffUsers(mRoom, result);
        // reconnect to channel
        reconnect(true);
    }


    /**
     * Sends the current published streams and the streams marked SUBSCRIBED to the core. The
     * result is posted as 8001 or 8002 so it is handled in handleMessage and not inside the
     * callback.
     */
    private void reconnect(boolean initiative) {
        FinLog.d(TAG, "reconnect");
        // Without a network connection the attempt stops with only a log entry; no 8002 is posted.
        if (!NetUtils.isNetConnected(mEngine.mContext)) {
            FinLog.e(TAG, "Net Work not Connected");
            return;
        }
        mEngine.mRTCCore.reconnectConnection(mRoom.getRoomId(), mRoom.getClientSessionId(),
                mRoom.getRoomType(), initiative, mLocalUser.getStreamsForInternal(), getAllSubscribedStreams(), new IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>>() {
                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        FinLog.e(TAG, "reconnectConnection Failed: " + errorCode);
                        sendMessage(8002);
                    }

                    @Override
                    public void onSuccess(Pair<List<MediaResourceInfo>, RCRTCLiveInfo> listRCRTCLiveInfoPair) {
                        sendMessage(8001, listRCRTCLiveInfoPair);
                    }
                });
    }

    /**
     * Only the resource infos are applied to the local user; the live info in pair.second is not
     * used here.
     */
    private void onStartReconnectSuccess(Pair<List<MediaResourceInfo>, RCRTCLiveInfo> pair) {
        mLocalUser.updateMediaInfos(pair.first);

    }

    /**
     * Signals a mute change of one local stream by sending the full resource list along with a
     * modify entry for that stream. Streams with an empty URI are skipped, so a stream that was
     * never published leaves the modify list empty and nothing is sent. Example: with published
     * audio and video and stream being the video, jsonArray holds both entries and
     * modifyResourceList only the video.
     */
    private void sendModifyResourceSignal(RCOutputStreamImpl stream, boolean isMute) {
        ReportUtil.appTask(
                ReportUtil.TAG.MODIFYRESOURCE, "media|isOpen", stream.getMediaType().getDescription(), !isMute);

        List<MediaResourceInfo> modifyResourceList = new ArrayList<>();
        JSONArray jsonArray = new JSONArray();
        for (RCRTCOutputStream rcStream : mLocalUser.getStreamsForInternal()) {
            if (TextUtils.isEmpty(rcStream.getUri())) {
                continue;
            }
            MediaResourceInfo mediaResourceInfo = new MediaResourceInfo(rcStream);
            // Identity comparison, so only the exact object passed in becomes the modify entry.
            if (stream == rcStream) {
                modifyResourceList.add(mediaResourceInfo);
            }
            jsonArray.put(mediaResourceInfo.getJsonObject());
        }
        if (modifyResourceList.isEmpty()) {
            FinLog.e(TAG, "sendModifyResourceSignal: modifyResourceList is Null");
            return;
        }
        String publish = jsonArray.toString();
        FinLog.i(TAG, "setRTCUserData publish " + publish);
        // kv carries the complete resource list as user data, while content carries only the
        // modified resource under the modify name.
        final RTCStatusDate[] kv = new RTCStatusDate[]{ResourceTools.getStatusDate(ResourceTools.KEY_URIS, publish)};

        final RTCStatusDate[] content = new RTCStatusDate[]{ResourceTools.getStatusDate(ResourceTools.OBJ_NAME_MODIFY,
                ResourceTools.getURIS(modifyResourceList, true, ""))};
        SignalManager.getInstance().rtcSetUserResource(mRoom.getRoomId(), kv, ResourceTools.OBJ_NAME_TOTAL_CONTENT, content, new IRCRTCResultCallback() {
            @Override
            public void onFailed(RTCErrorCode errorCode) {
                ReportUtil.appError(
                        ReportUtil.TAG.MODIFYRESOURCE, "code|desc", errorCode.getValue(), errorCode.getReason());
            }

            @Override
            public void onSuccess() {
                ReportUtil.appRes(ReportUtil.TAG.MODIFYRESOURCE, "code", ReportUtil.CODE_SUCCESS);
            }
        });

    }

    /**
     * Tears down room-scoped state in this order: queued actions, stats, the static rate and FPS
     * flags, the default streams, the local user and the room; it then asks the server to leave.
     * The leave result only reaches callBack, and the change to the disconnecting state happens at
     * once without waiting for it.
     */
    public void releaseRoom(final IRCRTCResultCallback callBack) {

        ReportUtil.libTask(ReportUtil.TAG.RELEASEROOM, "roomId", getRoomId());

        mActionQueue.clear();
        RongRtcStatMagr.instance.release();

        // These static flags are shared by the whole process and are reset so the next room starts
        // from their defaults.
        RongRTCUtils.customRate = false;
        this.mEngine.version2UserIDs.clear();
        RongRTCUtils.customFPS = false;

        // The default streams belong to the engine and outlive the room, so they are reset, not
        // released.
        this.mEngine.mDefaultAudioStream.resetStream();
        this.mEngine.mDefaultVideoStream.resetStream();

        mLocalUser.release();
        mRoom.release();

        // The room id is copied into a final local because mRoom is set to null below, before the
        // leave callbacks can run.
        final String roomId = mRoom.getRoomId();
        SignalManager.getInstance().leaveRoom(roomId, mRoom.getRoomType(), mRoom.getClientSessionId(), new IRCRTCResultCallback() {
            @Override
            public void onFailed(RTCErrorCode errorCode) {
                ReportUtil.libErrorW(ReportUtil.TAG.RELEASEROOM, errorCode, "roomId", roomId);
                // callBack is null when this is reached from 9001 or 10000 and is passed on
                // unchanged.
                onFailedCallback(errorCode, callBack);
            }

            @Override
            public void onSuccess() {
                ReportUtil.libRes(ReportUtil.TAG.RELEASEROOM, roomId);
                onSuccessCallback(callBack);
            }
        });
        // Both this state and the engine drop their references, so no later code reaches the
        // released room through either one.
        mLocalUser = null;
        mEngine.mRoom = null;
        mRoom = null;
        FinLog.i(TAG, "releaseAll end");
        transitionTo(mEngine.mDisConnectingState);
    }


    /**
     * Scans every payload entry, so the error code and callback may sit at any index; if either
     * appears more than once, the last one wins. If either is missing, the caller hears nothing
     * and only an error log is written.
     */
    private void onPubSubFailed(Message msg, MsgObjectWraper obj) {
        RTCErrorCode errorCode = null;
        IRCRTCFailedCallback callback = null;
        Object[] data = (Object[]) obj.getData();
        for (Object v : data) {
            if (v instanceof RTCErrorCode) {
                errorCode = (RTCErrorCode) v;
            } else if (v instanceof IRCRTCFailedCallback) {
                callback = (IRCRTCFailedCallback) v;
            }
        }
        if (callback != null && errorCode != null) {
            callback.onFailed(errorCode);
        } else {
            FinLog.e(TAG,"onPubSubFailed: msg.what=" + msg.what
                    + " , callback=" + (callback == null ? "null" : callback.toString())
                    + " , errorCode=" + (errorCode != null ? errorCode.getValue() : "null"));
        }
    }

    /**
     * Removes streams from the published set. The core receives the remaining published streams,
     * the current subscriptions and the streams to drop, and the outcome returns as 3081 or 3082.
     * Unpublishing the default video stream also drops its tiny stream when one exists, and the
     * list passed in is changed in place.
     */
    public void unpublishedStreams(final List<RCRTCOutputStream> unpublishedStreams, final IRCRTCResultDataCallback callBack) {

        ReportUtil.libTask(ReportUtil.TAG.UNPUBLISHAVSTREAM, "roomId", getRoomId());
        for (RCRTCOutputStream unpublishedStream : unpublishedStreams) {
            if (unpublishedStream == mEngine.getDefaultVideoStream() && mEngine.mDefaultVideoStream.getTinyVideoOutStream() != null) {
                // The break right after add stops the for-each loop from reading the list again
                // after it was changed, which would throw ConcurrentModificationException.
                unpublishedStreams.add(mEngine.mDefaultVideoStream.getTinyVideoOutStream());
                break;
            }
        }

        List<RCRTCOutputStream> publishedStreams = mLocalUser.getStreamsForInternal();
        // removeAll runs after the tiny stream was appended, so that stream is also left out of
        // the remaining published set.
        publishedStreams.removeAll(unpublishedStreams);

        mEngine.mRTCCore.unpublishedStreams(mRoom.getRoomId(), mRoom.getClientSessionId(), mRoom.getRoomType(), publishedStreams,
                getAllSubscribedStreams(), unpublishedStreams, new IRCRTCResultDataCallback<List<MediaResourceInfo>>() {
                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.libError(ReportUtil.TAG.UNPUBLISHAVSTREAM, errorCode, "roomId", getRoomId());
                        sendMessage(3082,
                                errorCode, callBack);
                    }

                    @Override
                    public void onSuccess(List<MediaResourceInfo> mediaResourceInfos) {
                        ReportUtil.libRes(ReportUtil.TAG.UNPUBLISHAVSTREAM, getRoomId());
                        sendMessage(3081, unpublishedStreams,
                                mediaResourceInfos, callBack);
                    }
                });
    }

    /**
     * For each stream: stop it, then release it, or for the engine's default audio and video
     * streams clear its URI so the object can be published again, and finally remove it from the
     * local user's published list.
     */
    private void onUnpublishedStreamsSuccess(List<RCRTCOutputStream> unpublishedStreams, List<MediaResourceInfo> mediaResourceInfos, IRCRTCResultDataCallback callBack) {
        for (RCRTCOutputStream stream : unpublishedStreams) {

            ((RCOutputStreamImpl) stream).stop();
            if (stream != mEngine.getDefaultAudioStream() && stream != mEngine.getDefaultVideoStream()) {
                ((RCStreamImpl) stream).release();
                if(stream instanceof RCTinyVideoOutStream){
                    // Clearing the reference lets publishStreams create a fresh tiny stream the
                    // next time the default video stream is published.
                    mEngine.mDefaultVideoStream.setTinyVideoOutStream(null);
                }
            } else {
                ((RCOutputStreamImpl) stream).setUri(null);
            }

            mLocalUser.removePublishedStream(stream);
        }
        // Server resource infos are applied only after every stream was removed; callBack is
        // invoked with no null check, so it must be supplied.
        mLocalUser.updateMediaInfos(mediaResourceInfos);
        callBack.onSuccess(null);
    }

    /**
     * Adds streams to the publish set. When tiny streams are enabled and the default video stream
     * is in the request with no tiny stream yet, a new RCTinyVideoOutStream is created, attached
     * and appended to streams so it is published too. The core gets the combined list and the new
     * streams separately. The result returns as 3001 or 3002 carrying streams, which by then
     * includes any tiny stream.
     */
    public void publishStreams(final List streams, final IRCRTCResultDataCallback callBack) {
        ReportUtil.libTask(ReportUtil.TAG.PUBLISHAVSTREAM, "roomId", getRoomId());

        List<RCRTCOutputStream> pubList = mLocalUser.getStreamsForInternal();
        if (mEngine.mEnableTinyStream && streams.contains(mEngine.getDefaultVideoStream())) {
            RCTinyVideoOutStream tinyVideoOutStream = mEngine.mDefaultVideoStream.getTinyVideoOutStream();
            // An existing tiny stream is not appended again.
            if(tinyVideoOutStream == null){
                tinyVideoOutStream = new RCTinyVideoOutStream(mEngine.mUserId);
                mEngine.mDefaultVideoStream.setTinyVideoOutStream(tinyVideoOutStream);
                streams.add(tinyVideoOutStream);
            }
        }

        // pubList holds the already published streams plus the new ones for the core call.
        pubList.addAll(streams);
        mEngine.mRTCCore.publishStream(mRoom.getRoomId(), mRoom.getClientSessionId(), mRoom.getRoomType(), pubList, streams,
                getAllSubscribedStreams(), new IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>>() {
                    @Override
                    public void onSuccess(Pair<List<MediaResourceInfo>, RCRTCLiveInfo> pair) {
                        ReportUtil.libRes(ReportUtil.TAG.PUBLISHAVSTREAM, getRoomId());
                        sendMessage(3001, streams, pair.first, pair.second, callBack);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.libErrorW(ReportUtil.TAG.PUBLISHAVSTREAM, errorCode, "roomId", getRoomId());
                        sendMessage(3002, errorCode, streams, callBack);
                    }
                });
    }


    /**
     * Matches each published local stream to the first resource info with the same media type and
     * tag and applies it. Only streams from this publish are started; earlier ones just get
     * updated info. Example: publishing a video with tag T while audio T is already published
     * updates both, but starts only the video.
     */
    private void onPublishStreamsSuccess(List<RCRTCOutputStream> streams, List<MediaResourceInfo> mediaResourceInfos, RCRTCLiveInfo liveInfo, IRCRTCResultDataCallback callBack) {
        mLocalUser.addPublishedStream(streams); // add Published
        for (RCRTCOutputStream outputStream : mLocalUser.getStreamsForInternal()) {
            for (MediaResourceInfo info : mediaResourceInfos) {
                if ((info.getType() == outputStream.getMediaType()) && (info.getTag().equals(outputStream.getTag()))) {
                    ((RCOutputStreamImpl) outputStream).updateMediaInfo(info);
                    if (streams.contains(outputStream)) {
                        ((RCOutputStreamImpl) outputStream).start();
                    }
                    break;
                }
            }
        }
        callBack.onSuccess(liveInfo);
    }



    /**
     * Rejects the request before any core call when resourceNotExist reports a requested stream
     * missing from all remote users' streams. Otherwise the already subscribed streams plus the
     * new ones, without duplicates, are sent as the full subscription set.
     */
    public void subscribeStreams(List<? extends RCRTCInputStream> streams, IRCRTCResultDataCallback callBack) {
        ReportUtil.libTask(ReportUtil.TAG.ENGINESUBSCRIBESTREAMS, "roomId|streams", mRoom.getRoomId(),
                ReportUtil.resourceToString(streams));

        List<RCRTCInputStream> allInputStreams = new ArrayList<>();
        for (RCRTCRemoteUser remoteUser : mRoom.getRemoteUsers()) {
            allInputStreams.addAll(remoteUser.getStreams());
        }
        if (RongRTCUtils.resourceNotExist(allInputStreams, streams)) {
            ReportUtil.libErrorW(ReportUtil.TAG.ENGINESUBSCRIBESTREAMS, RTCErrorCode.RongRTCCodeSubscribeNotExistResources,
                    "roomId", mRoom.getRoomId());
            callBack.onFailed(RTCErrorCode.RongRTCCodeSubscribeNotExistResources);
            return;
        }
        List<IStreamResource> subscribedStreams = getAllSubscribedStreams();
        for (RCRTCInputStream stream : streams) {
            if (!subscribedStreams.contains(stream)) {
                subscribedStreams.add(stream);
            }
        }
        onSubScribeStreams(subscribedStreams, callBack, ReportUtil.TAG.ENGINESUBSCRIBESTREAMS);
    }


    /**
     * Sends the current subscription set unchanged through the same path as subscribeStreams.
     */
    public void resubscribeStreams(IRCRTCResultDataCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.RESUBSCRIBESTREAMS, "roomId", getRoomId());
        onSubScribeStreams(getAllSubscribedStreams(), callback, ReportUtil.TAG.RESUBSCRIBESTREAMS);
    }

    /**
     * Shared by both subscribe entry points; tag picks the report entry, and a null tag skips
     * reporting. Success posts 4001 with allSubStreams, and failure posts 4002 with the error code
     * and callback for onPubSubFailed.
     */
    private void onSubScribeStreams(final List<? extends IStreamResource> allSubStreams, final IRCRTCResultDataCallback callback, final ReportUtil.TAG tag) {
        mEngine.mRTCCore.subscribeStreams(mRoom.getRoomId(), mRoom.getClientSessionId(), mRoom.getRoomType(), mLocalUser.getStreamsForInternal(),
                allSubStreams, new IRCRTCResultCallback() {
                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        if (tag != null) {
                            ReportUtil.libErrorW(tag, errorCode, "roomId", getRoomId());
                        }
                        sendMessage(4002, errorCode, callback);

                    }

                    @Override
                    public void onSuccess() {
                        if (tag != null) {
                            ReportUtil.libRes(tag, getRoomId());
                        }
                        sendMessage(4001, allSubStreams, callback);
                    }
                });
    }


    /**
     * Marking a stream SUBSCRIBED is what makes getAllSubscribedStreams include it in later
     * requests.
     */
    private void onSubscribeStreamSuccess(List<? extends RCRTCInputStream> streams, IRCRTCResultDataCallback callback) {
        for (RCRTCInputStream stream : streams) {
            ((RCInputStreamImpl) stream).setSubscribeState(RCRTCSubscribeState.SUBSCRIBED);
        }
        callback.onSuccess(null);
    }

    /**
     * After the same existence check as subscribe, the core receives the subscription set minus
     * the requested streams, plus the requested streams themselves. Success posts 4041, whose
     * handler resets those streams to INIT so they drop out of later subscription sets.
     */
    public void unsubscribeStreams(final List<? extends RCRTCInputStream> streams, final IRCRTCResultDataCallback callback) {
        ReportUtil.libTask(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, "roomId|streams", getRoomId(), ReportUtil.resourceToString(streams));

        List<RCRTCInputStream> allInputStreams = new ArrayList<>();
        for (RCRTCRemoteUser remoteUser : mRoom.getRemoteUsers()) {
            allInputStreams.addAll(remoteUser.getStreams());
        }
        if (RongRTCUtils.resourceNotExist(allInputStreams, streams)) {
            ReportUtil.libErrorW(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, RTCErrorCode.RongRTCCodeUnsubscribeNotExistResources,
                    "roomId", mRoom.getRoomId());
            callback.onFailed(RTCErrorCode.RongRTCCodeUnsubscribeNotExistResources);
            return;
        }
        List<IStreamResource> subscribedStreams = getAllSubscribedStreams();
        subscribedStreams.removeAll(streams);
        mEngine.mRTCCore.unsubscribeStreams(mRoom.getRoomId(), mRoom.getClientSessionId(),
                mRoom.getRoomType(), mLocalUser.getStreamsForInternal(), subscribedStreams, streams,
                new IRCRTCResultCallback() {
                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.libErrorW(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, errorCode, getRoomId());
                        sendMessage(4042, errorCode, callback);
                    }

                    @Override
                    public void onSuccess() {
                        ReportUtil.libRes(ReportUtil.TAG.UNSUBSCRIBEAVSTREAM, getRoomId());
                        sendMessage(4041, streams, callback);
                    }
                });
    }

    private String getRoomId() {
        return mEngine.getRoomId();
    }

    /**
     * INIT streams are skipped by getAllSubscribedStreams, so these streams stop being sent in
     * later requests.
     */
    private void onUnsubscribeResourcesSuccess(List<? extends RCRTCInputStream> streams, IRCRTCResultDataCallback callback) {
        for (RCRTCInputStream stream : streams) {
            ((RCInputStreamImpl) stream).setSubscribeState(RCRTCSubscribeState.INIT);
        }
        callback.onSuccess(null);
    }

    /**
     * Sets the requested type on each stream before the request so the subscribe call carries the
     * new type, and adds streams not yet subscribed to the set. Success posts 3091, which marks
     * the streams SUBSCRIBED; failure posts 3092, whose handler sets the opposite type. The cast
     * requires every stream to be a video input stream.
     */
    public void switchStream(final boolean isTiny, final List<RCRTCInputStream> streams, final IRCRTCResultDataCallback callback) {

        ReportUtil.libTask(ReportUtil.TAG.SWITCHSTREAMTINYORNORMAL, "roomId|isTiny", getRoomId(), isTiny);
        for (RCRTCStream stream : streams) {
            ((RCVideoInputStreamImpl) stream).setStreamType(isTiny ? RCRTCStreamType.TINY : RCRTCStreamType.NORMAL);
        }

        List<IStreamResource> subStreams = getAllSubscribedStreams();
        for (RCRTCInputStream stream : streams) {
            if (!subStreams.contains(stream)) {
                subStreams.add(stream);
            }
        }
        mEngine.mRTCCore.subscribeStreams(mRoom.getRoomId(), mRoom.getClientSessionId(), mRoom.getRoomType(), mLocalUser.getStreamsForInternal(),
                subStreams, new IRCRTCResultCallback() {
                    @Override
                    public void onSuccess() {
                        ReportUtil.libRes(ReportUtil.TAG.SWITCHSTREAMTINYORNORMAL, "code", ReportUtil.CODE_SUCCESS);
                        sendMessage(3091, streams, callback);
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.libError(ReportUtil.TAG.SWITCHSTREAMTINYORNORMAL, "code|desc", errorCode.getValue(), errorCode.getReason());
                        sendMessage(3092, isTiny, streams, errorCode, callback);
                    }
                });
    }

    /**
     * Sets the type opposite to the requested one; for example, isTiny true means TINY was set, so
     * failure sets NORMAL.
     */
    private void onSwitchStreamFailed(boolean isTiny, List<RCRTCStream> streams) {
        for (RCRTCStream stream : streams) {
            ((RCVideoInputStreamImpl) stream).setStreamType(isTiny ? RCRTCStreamType.NORMAL : RCRTCStreamType.TINY);
        }
    }

    /**
     * Sends the current published and subscribed sets to the core; both outcomes post 3051 with
     * the callback at index 1.
     */
    public void exchangeVideoSize(final IRCRTCResultDataCallback callback) {

        ReportUtil.libTask(ReportUtil.TAG.EXCHANGEVIDEOSIZE, "roomId", getRoomId());

        mEngine.mRTCCore.exchangeVideoSize(mRoom.getRoomId(), mRoom.getClientSessionId(),
                mRoom.getRoomType(), getAllPubStreams(), getAllSubscribedStreams(), new IRCRTCResultCallback() {
                    @Override
                    public void onSuccess() {
                        ReportUtil.libRes(ReportUtil.TAG.EXCHANGEVIDEOSIZE, "code", ReportUtil.CODE_SUCCESS);
                        sendMessage(3051, null, callback);
                    }


                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.libError(ReportUtil.TAG.EXCHANGEVIDEOSIZE, "code|desc", errorCode.getValue(), errorCode.getReason());
                        sendMessage(3051, errorCode, callback);
                    }
                });
    }

    /**
     * Returns a new list, so callers can change it without touching the local user's list.
     */
    private List<IStreamResource> getAllPubStreams() {
        ArrayList<IStreamResource> pubList = new ArrayList<>();
        pubList.addAll(mLocalUser.getStreamsForInternal());
        return pubList;
    }

    /**
     * Builds a new list on every call from each remote user's streams in the SUBSCRIBED state, so
     * callers can add or remove entries to form a request without changing room state. With no
     * remote users it returns an empty list.
     */
    private List<IStreamResource> getAllSubscribedStreams() {
        List<RCRTCRemoteUser> remoteUsers = mRoom.getRemoteUsers();
        ArrayList<IStreamResource> subList = new ArrayList<>();
        for (RCRTCRemoteUser remoteUser : remoteUsers) {
            for (RCRTCInputStream stream : remoteUser.getStreams()) {
                RCInputStreamImpl inputStream = (RCInputStreamImpl) stream;
                if (inputStream.getSubscribeState() == RCRTCSubscribeState.SUBSCRIBED) {
                    subList.add(inputStream);
                }
            }
        }
        return subList;
    }

    /**
     * Exchanges SDP again with the current published and subscribed sets after a remote user
     * leaves; both callbacks are empty, so the outcome is not reported.
     */
    public void userLeft(RCRTCRemoteUser remoteUser) {
        mEngine.mRTCCore.exchangeRemoteSDP(false, mRoom.getRoomId(), mRoom.getClientSessionId(),
                mRoom.getRoomType(), mLocalUser.getStreamsForInternal(), getAllSubscribedStreams(), new IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, JSONObject>>() {
                    @Override
                    public void onSuccess(Pair<List<MediaResourceInfo>, JSONObject> listJSONObjectPair) {

                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {

                    }
                });
    }

    /**
     * Exposes the same queue that handleMessage offers publish and subscribe actions to.
     */
    public PubSubActionQueue getPubSubQueue() {
        return mActionQueue;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
