/*
 * Drives WebRTC publish, unpublish, subscribe, unsubscribe, live-subscribe and resolution updates
 * for one local user over a single RTCConnectionHolder. Each public asynchronous method wraps its
 * synchronous counterpart in a PubSubTask built with the caller's callback and hands it to the
 * shared task queue. The synchronous paths follow one order. They check that the connection is
 * usable, then change local streams on it, then negotiate SDP through SignalManager, and for
 * publish and unpublish they finally send the user resource signal. syncExchangeRemoteSDP is the
 * negotiation core reused by most paths. release() stops the queue, drops the connection inside
 * the queue's stop callback and nulls the queue, after which no further task is accepted.
 */
package cn.rongcloud.rtc.webrtc;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.report.RTCStatusReportManager;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.base.DataResult;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.stream.RCRTCLiveInfoImpl;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.core.VideoTrack;
import cn.rongcloud.rtc.proxy.ReConnectTool;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.stat.RongRtcStatMagr;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.RTCSDPTools;
import cn.rongcloud.rtc.utils.ResourceTools;
import cn.rongcloud.rtc.webrtc.task.PubSubTask;
import cn.rongcloud.rtc.webrtc.task.PubSubTaskQueue;

import io.rong.imlib.model.RTCStatusDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WebRTC 层的发布订阅处理管理类
 **/
public class RTCPubSubManager {
    private static final String TAG = "RTCPubSubManager";

    /**
     * Connection every operation acts on; it becomes null only in release's stop callback, and
     * isAllowPubSub treats null as unusable.
     */
    private RTCConnectionHolder mRTCConnection;
    /**
     * Creates local MediaStreams and binds resource tracks; a null value also makes isAllowPubSub
     * fail.
     */
    private PeerConnectionFactoryHolder mFactoryManager;
    /**
     * Receives every asynchronous task; it is set to null by release, after which offerTask and
     * clearTask do nothing.
     */
    private PubSubTaskQueue mTaskQueue;
    /**
     * Upper bound on published streams checked in syncPublishStreams; a resource whose stream id
     * is already on the connection is not refused by it.
     */
    private int mMaxStreamCount;
    /**
     * Local user id, used as the owner in live info and as the key of report entries.
     */
    private String mUserId;
    /**
     * Holds one report entry per published track; entries are added in syncPublishStreams and
     * removed by track id in removeStreams.
     */
    private RTCStatusReportManager mReportManager;

    /**
     * Stores the collaborators as given and creates the one task queue that all asynchronous calls
     * share.
     */
    protected RTCPubSubManager(
            RTCConnectionHolder connection,
            String userId,
            PeerConnectionFactoryHolder factoryManager,
            int maxStreamCount,
            RTCStatusReportManager reportManager
    ) throws NullPointerException {
        mRTCConnection = connection;
        mUserId = userId;
        mFactoryManager = factoryManager;
        mMaxStreamCount = maxStreamCount;
        mTaskQueue = new PubSubTaskQueue();
        mReportManager = reportManager;
    }

    /**
     * 发布资源
     * 添加待发布资源到连接
     * 进行 SDP 交换
     * 发送 IM 信息
     * 回调可用的媒体流信息和直播信息（仅直播房间需要）
     */
    public void publishStreams(
            final String roomId,
            final String clientSessionId,
            final RCRTCRoomType roomType,
            final List<? extends IStreamResource> allPubStreams,
            final List<? extends IStreamResource> pubStreams,
            final List<? extends IStreamResource> allSubStreams,
            final IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> callBack
    ) {
        // The queued task publishes without an ICE restart; its DataResult is what the task built
        // with the callback carries.
        offerTask(new PubSubTask<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>>(callBack) {
            @Override
            protected DataResult<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> handleTask() {
                return syncPublishStreams(
                        false,
                        roomId, clientSessionId,
                        roomType,
                        allPubStreams, pubStreams,
                        allSubStreams
                );
            }
        });
    }

    /**
     * 发布资源
     * 添加待发布资源到连接
     * 进行 SDP 交换
     * 发送 IM 信息
     */
    public DataResult<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> syncPublishStreams(boolean restartICE,
                                                                                String roomId, String clientSessionId,
                                                                                RCRTCRoomType roomType,
                                                                                List<? extends IStreamResource> allPubStreams,
                                                                                List<? extends IStreamResource> pubStreams,
                                                                                List<? extends IStreamResource> allSubStreams
    ) {
        if (!isAllowPubSub()) {
            return DataResult.create(RTCErrorCode.RongRTCCodeRTCConnectionIsNull).getResult();
        }

        // A null or empty pubStreams list is rejected before the connection is touched, so nothing
        // needs cleaning up.
        if (isEmpty(pubStreams)) {
            return DataResult.create(RTCErrorCode.RongRTCCodeParameterError).getResult();
        }
        // 将待发布资源添加到连接
        for (IStreamResource resource : pubStreams) {
            // Compares the count already on the connection before each add: a new stream id is
            // refused once the maximum is reached. Returning here leaves the resources added
            // earlier in this loop on the connection.
            if (mRTCConnection.getPublishedStreamSize() >= mMaxStreamCount
                    && mRTCConnection.getMediaStream(resource.getStreamId()) == null) {
                return DataResult.create(RTCErrorCode.RongRTCCodePublishStreamsHasReachedMaxCount).getResult();
            }
            // Reuses the stream already on the connection for this id, or creates one, so
            // resources sharing a stream id end up as tracks of one MediaStream.
            MediaStream stream = getAndCreateLocalMediaStream(resource.getStreamId());
            // The factory binds the resource's track first, and getTrack is read only after this
            // call.
            mFactoryManager.bindingTrack(resource);
            // A refused addStream returns directly rather than through onPublishFailed, so
            // resources added earlier in this loop stay on the connection.
            if (!mRTCConnection.addStream(stream)) {
                return DataResult.create(RTCErrorCode.ConnectionAddStreamFailed).getResult();
            }
            // Preserved local video tracks go through addPreservedTrack, every other track through
            // addTrack.
            if (resource instanceof ILocalVideoStreamResource && ((ILocalVideoStreamResource) resource).isPreserved()) {
                VideoTrack track = (VideoTrack) resource.getTrack();
                stream.addPreservedTrack(track);
            } else {
                stream.addTrack(resource.getTrack());
            }
            mRTCConnection.bindStreamEncryption(resource.getTrack());
            // The report entry is keyed by user, stream and track id; removeStreams later removes
            // it by the track id alone.
            mReportManager.addReport(mUserId, stream.getId(), resource.getTrack().id());
        }

        // SDP 交换
        DataResult<Pair<List<MediaResourceInfo>, JSONObject>> result = syncExchangeRemoteSDP(restartICE, roomId, clientSessionId, allPubStreams, allSubStreams, roomType);
        if (result.isFailed()) {
            // From here on a failure goes through onPublishFailed, which removes this call's
            // tracks again while the connection is still usable.
            return onPublishFailed(roomId, result.getErrorCode(), pubStreams);
        }

        List<MediaResourceInfo> publishMediaInfoList = result.getData().first;
        FinLog.i(TAG, "publish-exchangeRemoteSDP success");
        // IM 信令
        DataResult sendIMResult = syncSendIMSignal(roomId, allPubStreams, pubStreams, publishMediaInfoList);
        if (sendIMResult.isFailed()) {
            return onPublishFailed(roomId, sendIMResult.getErrorCode(), pubStreams);
        }
        // The publish statistic is reported only after both the SDP exchange and the signal
        // succeed.
        RongRtcStatMagr.instance.reportPublish(true, pubStreams);
        return getExchangeSDPDataResult(roomId, roomType, result, publishMediaInfoList);
    }

    /**
     * Meeting rooms get a null live info and the JSON is ignored; other room types need it. A
     * missing JSON gives LiveInfoIsNull and a parse exception gives JsonParseError with no data.
     * For example {"liveUrl":"u"} yields a live info with url u, and configUrl takes optString's
     * default because the key is absent.
     */
    private DataResult<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> getExchangeSDPDataResult(String roomId,
                                                                                              RCRTCRoomType roomType,
                                                                                              DataResult<Pair<List<MediaResourceInfo>, JSONObject>> result,
                                                                                              List<MediaResourceInfo> publishMediaInfoList) {
        DataResult.DataResultInternal<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> internal = DataResult.create();
        if (roomType != RCRTCRoomType.MEETING) {
            JSONObject jsonObject = result.getData().second;
            if (jsonObject != null) {
                try {
                    // liveUrl stays null when the key is absent, while configUrl below falls back
                    // to optString's default; the two keys are treated differently.
                    String liveUrl = jsonObject.has("liveUrl") ? jsonObject.getString("liveUrl") : null;
                    RCRTCLiveInfo liveRoom = new RCRTCLiveInfoImpl(roomId, liveUrl, mUserId, jsonObject.optString("configUrl"));
                    internal.data = Pair.create(publishMediaInfoList, liveRoom);
                } catch (Exception e) {
                    FinLog.e(TAG, e.getMessage());
                    internal.errorCode = RTCErrorCode.JsonParseError;
                }
            } else {
                internal.errorCode = RTCErrorCode.LiveInfoIsNull;
            }
        } else {
            internal.data = Pair.create(publishMediaInfoList, null);
        }

        return internal.getResult();
    }

    /**
     * Builds the user resource update. kv carries the whole negotiated list as JSON under
     * KEY_URIS. content carries a publish entry with only this call's resources, preceded by an
     * unpublish entry when getUnpubJSON reports streams to drop. The signal's DataResult is
     * returned as is.
     */
    private DataResult syncSendIMSignal(String roomId, List<? extends IStreamResource> allPubStreams, List<? extends IStreamResource> pubStreams, List<MediaResourceInfo> publishMediaInfoList) {
        ResourceTools.RepublishInfo republishInfo = ResourceTools.getUnpubJSON(publishMediaInfoList, allPubStreams);
        String publish = mediaResourceInfoListToJson(publishMediaInfoList);
        ArrayList<MediaResourceInfo> mediaResourceInfos = new ArrayList<>();
        // Each newly published resource contributes the first negotiated info with the same media
        // type and tag; a resource with no match is left out of the publish entry.
        if (!isEmpty(pubStreams)) {
            for (IStreamResource localAvStream : pubStreams) {
                for (MediaResourceInfo mediaResourceInfo : publishMediaInfoList) {
                    if (localAvStream.getMediaType() == mediaResourceInfo.getType() && TextUtils.equals(localAvStream.getTag(), mediaResourceInfo.getTag())) {
                        mediaResourceInfos.add(mediaResourceInfo);
                        break;
                    }
                }
            }
        }

        RTCStatusDate[] kv = {ResourceTools.getStatusDate(ResourceTools.KEY_URIS, publish)};
        RTCStatusDate[] content;
        // With republish info, content holds two entries in fixed order: the unpublish entry at
        // index 0, then the publish entry at index 1.
        if (republishInfo != null) {
            FinLog.e(TAG, "publishResource()->needUnpub:" + republishInfo.getUnpub_JSON());
            content = new RTCStatusDate[]{ResourceTools.getStatusDate(ResourceTools.OBJ_NAME_UNPUBLISH, republishInfo.getUnpub_JSON()),
                    null};
            // Republished resources are appended after this call's resources, so one publish entry
            // announces both.
            if (republishInfo.getRepubList().size() > 0) {
                mediaResourceInfos.addAll(republishInfo.getRepubList());
            }
            content[1] = ResourceTools.getStatusDate(ResourceTools.OBJ_NAME_PUBLISH,
                    ResourceTools.getURIS(mediaResourceInfos, true, ""));
        } else {
            content = new RTCStatusDate[]{ResourceTools.getStatusDate(ResourceTools.OBJ_NAME_PUBLISH,
                    ResourceTools.getURIS(mediaResourceInfos, true, ""))};
        }
        return SignalManager.getInstance().syncRTCSetUserResource(roomId, kv, ResourceTools.OBJ_NAME_TOTAL_CONTENT, content);
    }

    /**
     * 断网重连，重新连接，重发Media 数据，
     */
    public void reConnected(final String roomId,
                            final String clientSessionId,
                            final RCRTCRoomType roomType,
                            final boolean forceSendSignal,
                            final List<? extends IStreamResource> allPubStreams,
                            final List<? extends IStreamResource> allSubStreams,
                            final IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> callback
    ) {
        // Queues syncReConnected; forceSendSignal is passed through to ReConnectTool unchanged.
        offerTask(new PubSubTask<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>>(callback) {
            @Override
            protected DataResult<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> handleTask() {
                return syncReConnected(roomId, clientSessionId, roomType, forceSendSignal, allPubStreams, allSubStreams);
            }
        });
    }

    /**
     * Renegotiates with an ICE restart for the full stream lists, then resends the resource
     * message through ReConnectTool. Unlike publishing, a failure here removes no streams. The
     * usable-connection check is left to syncExchangeRemoteSDP.
     */
    private DataResult<Pair<List<MediaResourceInfo>, RCRTCLiveInfo>> syncReConnected(
            final String roomId,
            final String clientSessionId,
            final RCRTCRoomType roomType,
            final boolean forceSendSignal,
            final List<? extends IStreamResource> allPubStreams,
            final List<? extends IStreamResource> allSubStreams
    ) {
        DataResult<Pair<List<MediaResourceInfo>, JSONObject>> result =
                syncExchangeRemoteSDP(true, roomId, clientSessionId, allPubStreams, allSubStreams, roomType);
        if (result.isFailed()) {
            return DataResult.convert(result);
        }
        List<MediaResourceInfo> publishMediaInfoList = result.getData().first;
        // Sent only after a successful exchange, because the message is built from the negotiated
        // list.
        DataResult resSourceSignal = ReConnectTool.sendSourceMessage(roomId, forceSendSignal, publishMediaInfoList, allPubStreams);
        if (resSourceSignal.isFailed()) {
            return DataResult.convert(resSourceSignal);
        }
        return getExchangeSDPDataResult(roomId, roomType, result, publishMediaInfoList);
    }

    /**
     * 交换 sdp 信息
     */
    public void exchangeRemoteSDP(final boolean restartICE,
                                  final String roomId,
                                  final String clientSessionId,
                                  final RCRTCRoomType roomType,
                                  final List<? extends IStreamResource> allPubStreams,
                                  final List<? extends IStreamResource> allSubStreams,
                                  final IRCRTCResultDataCallback<Pair<List<MediaResourceInfo>, JSONObject>> callback
    ) {
        // Unlike publishStreams, this returns the raw live info JSON in the pair instead of an
        // RCRTCLiveInfo.
        offerTask(new PubSubTask<Pair<List<MediaResourceInfo>, JSONObject>>(callback) {
            @Override
            protected DataResult<Pair<List<MediaResourceInfo>, JSONObject>> handleTask() {
                return syncExchangeRemoteSDP(
                        restartICE,
                        roomId, clientSessionId,
                        allPubStreams, allSubStreams,
                        roomType
                );
            }
        });
    }

    /**
     * Creates and sets a local offer, sends it through SignalManager, and sets the returned answer
     * as the remote description. It then copies the caller's resource states onto the negotiated
     * infos. The maximum bitrate from allPubStreams caps both the offer and the remote
     * description, while the minimum is applied only to the remote description.
     */
    private DataResult<Pair<List<MediaResourceInfo>, JSONObject>> syncExchangeRemoteSDP(final boolean restartICE,
                                                                                       final String roomId,
                                                                                       final String clientSessionId,
                                                                                       final List<? extends IStreamResource> allPubStreams,
                                                                                       final List<? extends IStreamResource> allSubStreams,
                                                                                       final RCRTCRoomType roomType
    ) {
        // The field is read once, so every later step uses the same holder even if the field
        // changes meanwhile; the isAllowPubSub checks below still read the field itself.
        final RTCConnectionHolder peerConnectionClient = mRTCConnection;

        if (!isAllowPubSub()) {
            return DataResult.create(RTCErrorCode.RongRTCCodeRTCConnectionIsNull).getResult();
        }

        int totalMaxBitRate = RTCSDPTools.getTotalMaxBitRate(allPubStreams);
        DataResult<SessionDescription> createOfferResult = peerConnectionClient.syncCreateAndSetOffer(roomId, restartICE, totalMaxBitRate);
        if (createOfferResult.isFailed()) {
            return DataResult.convert(createOfferResult);
        }

        // The data array holds the answer at index 0, the negotiated MediaResourceInfo list at
        // index 1 and, when present, the live info JSON at index 2, as the casts below rely on.
        DataResult<Object[]> sdpResult = SignalManager.getInstance().syncSendSDPOffer(
                roomId,
                createOfferResult.getData(),
                clientSessionId,
                allPubStreams,
                allSubStreams,
                roomType
        );
        if (sdpResult.isFailed()) {
            return DataResult.convert(sdpResult);
        }
        // Checked again after the signalling round trip, so a connection that became unavailable
        // during the wait is not given the answer.
        if (!isAllowPubSub()) {
            return DataResult.create(RTCErrorCode.RongRTCCodeRTCConnectionIsNull).getResult();
        }

        SessionDescription sessionDescription = (SessionDescription) sdpResult.getData()[0];
        int totalMinBitRate = RTCSDPTools.getTotalMinBitRate(allPubStreams);
        DataResult setRemoteDescriptionResult = peerConnectionClient.syncSetRemoteDescription(sessionDescription, totalMaxBitRate, totalMinBitRate);
        if (setRemoteDescriptionResult.isFailed()) {
            return DataResult.convert(setRemoteDescriptionResult);
        }

        List<MediaResourceInfo> publishMediaInfoList = (List<MediaResourceInfo>) sdpResult.getData()[1];
        // 协商下来的值和请求参数一样则使用上一次的状态
        for (IStreamResource resource : allPubStreams) {
            for (MediaResourceInfo info : publishMediaInfoList) {
                if (TextUtils.equals(info.getTag(), resource.getTag()) && info.getType() == resource.getMediaType()) {
                    info.setRCRTCResourceState(resource.getResourceState());
                    break;
                }
            }
        }
        JSONObject liveInfoJson = null;
        // The live JSON is optional; a two-element array leaves it null, which
        // getExchangeSDPDataResult turns into LiveInfoIsNull for non-meeting rooms.
        if (sdpResult.getData().length > 2) {
            liveInfoJson = (JSONObject) sdpResult.getData()[2];
        }
        return DataResult.create(Pair.create(publishMediaInfoList, liveInfoJson)).getResult();
    }

    /**
     * Keeps the original error code; cleanup is skipped when the connection is no longer usable,
     * since it may already be null.
     */
    private DataResult onPublishFailed(String roomId, RTCErrorCode errorCode, List<? extends IStreamResource> pubStreamResources) {
        if (isAllowPubSub()) {
            removeStreams(pubStreamResources, mRTCConnection);
        }
        return DataResult.create(errorCode).getResult();
    }

    /**
     * For each resource, removes its track and report entry from the stream with its id. The
     * stream itself is removed from the connection and disposed only once it has no tracks left,
     * so a shared stream lasts until its last track goes. Resources whose stream id is not on the
     * connection are skipped.
     */
    private void removeStreams(List<? extends IStreamResource> streamResources, RTCConnectionHolder connectionClient) {
        for (IStreamResource resource : streamResources) {
            MediaStream mediaStream = connectionClient.getMediaStream(resource.getStreamId());
            MediaStreamTrack track = resource.getTrack();
            if (mediaStream != null) {
                if (track != null) {
                    mReportManager.removeReport(track.id());
                    mediaStream.removeTrack(track);
                }
                if (mediaStream.getAllTrackSize() == 0) {
                    connectionClient.removeStream(mediaStream);
                    mediaStream.dispose();
                }
            }
        }
    }

    /**
     * 取消发布
     */
    public void unpublishedStreams(
            final String roomId,
            final String clientSessionId,
            final RCRTCRoomType roomType,
            final List<? extends IStreamResource> allPubStreams,
            final List<? extends IStreamResource> allSubStreams,
            final List<? extends IStreamResource> unpublishedStreams,
            final IRCRTCResultDataCallback<List<MediaResourceInfo>> callback
    ) {
        // Queues syncUnpublishedStreams; the callback receives the negotiated resource list.
        offerTask(new PubSubTask<List<MediaResourceInfo>>(callback) {
            @Override
            protected DataResult<List<MediaResourceInfo>> handleTask() {
                return syncUnpublishedStreams(
                        roomId,
                        clientSessionId,
                        roomType,
                        allPubStreams,
                        allSubStreams,
                        unpublishedStreams
                );
            }
        });
    }

    /**
     * 取消发布
     */
    private DataResult<List<MediaResourceInfo>> syncUnpublishedStreams(
            final String roomId,
            final String clientSessionId,
            final RCRTCRoomType roomType,
            final List<? extends IStreamResource> allPubStreams,
            final List<? extends IStreamResource> allSubStreams,
            final List<? extends IStreamResource> unpublishedStreams
    ) {
        Log.i(TAG, "syncUnpublishedStreams");
        if (!isAllowPubSub()) {
            return DataResult.create(RTCErrorCode.RongRTCCodeRTCConnectionIsNull).getResult();
        }
        //从连接中移除流信息
        removeStreams(unpublishedStreams, mRTCConnection);
        //SDP交换
        DataResult<Pair<List<MediaResourceInfo>, JSONObject>> result
                = syncExchangeRemoteSDP(false, roomId, clientSessionId, allPubStreams, allSubStreams, roomType);
        if (result.isFailed()) {
            return DataResult.convert(result);
        }

        List<MediaResourceInfo> publishMediaInfoList = result.getData().first;
        // 发送 IM 信令
        String publish = mediaResourceInfoListToJson(publishMediaInfoList);
        FinLog.d(TAG, "publish = " + publish);
        // Computed from the negotiated list against allPubStreams; a non-null result adds the
        // streams to drop and to republish to the signal.
        ResourceTools.RepublishInfo republishInfo = ResourceTools.getUnpubJSON(publishMediaInfoList, allPubStreams);

        RTCStatusDate[] kv = {ResourceTools.getStatusDate(ResourceTools.KEY_URIS, publish)};
        //构建IM要发送的信息--需要去除的流
        List<MediaResourceInfo> unPublishResourceList = new ArrayList<>();
        //获取取消发布的流
        for (IStreamResource streamResource : unpublishedStreams) {
            // Unpublished entries are built directly from the resources, not looked up in the
            // negotiated list, since removed tracks no longer appear there.
            unPublishResourceList.add(new MediaResourceInfo(streamResource));
        }
        RTCStatusDate[] content;
        if (republishInfo != null) {
            // With republish info the unpublish entry stays at index 0 and the republish list
            // becomes the publish entry at index 1.
            content = new RTCStatusDate[]{null, null};
            //获取需要取消发布的流资源
            unPublishResourceList.addAll(republishInfo.getNeedUnpublist());
            content[0] = ResourceTools.getStatusDate(ResourceTools.OBJ_NAME_UNPUBLISH, ResourceTools.getURIS(unPublishResourceList, true, ""));
            content[1] = ResourceTools.getStatusDate(ResourceTools.OBJ_NAME_PUBLISH, ResourceTools.getURIS(republishInfo.getRepubList(), true, ""));
        } else {
            content = new RTCStatusDate[]{ResourceTools.getStatusDate(ResourceTools.OBJ_NAME_UNPUBLISH, ResourceTools.getURIS(unPublishResourceList, true, ""))};
        }

        DataResult rtcSetUserResourceResult = SignalManager.getInstance().syncRTCSetUserResource(roomId, kv, ResourceTools.OBJ_NAME_TOTAL_CONTENT, content);
        if (rtcSetUserResourceResult.isFailed()) {
            // A signalling failure is returned unchanged, and the unpublish statistic is reported
            // only on success.
            return rtcSetUserResourceResult;
        }
        RongRtcStatMagr.instance.reportPublish(false, unpublishedStreams);
        return DataResult.create(publishMediaInfoList).getResult();
    }

    /**
     * Returns the stream already on the connection for this id, and only otherwise asks the
     * factory for a new local stream.
     */
    private MediaStream getAndCreateLocalMediaStream(String streamId) {
        MediaStream mediaStream = mRTCConnection.getMediaStream(streamId);
        if (mediaStream != null) {
            return mediaStream;
        }
        return mFactoryManager.createLocalMediaStream(streamId);
    }

    /**
     * A null list gives the literal "[]", and otherwise each info's JSON object is appended in
     * list order; for example two infos give a two-element array.
     */
    private String mediaResourceInfoListToJson(List<MediaResourceInfo> mediaResourceInfoList) {
        String publishData = "[]";
        if (mediaResourceInfoList != null) {
            JSONArray jsonArray = new JSONArray();
            for (MediaResourceInfo mediaResourceInfo : mediaResourceInfoList) {
                jsonArray.put(mediaResourceInfo.getJsonObject());
            }
            publishData = jsonArray.toString();
        }
        return publishData;
    }

    /**
     * 订阅媒体资源
     */
    public void subscribeStreams(final String roomId,
                                 final String clientSessionId,
                                 final RCRTCRoomType roomType,
                                 final List<? extends IStreamResource> allPubStreams,
                                 final List<? extends IStreamResource> allSubStreams,
                                 final IRCRTCResultCallback callback) {
        // Queues syncSubscribeStreams with an untyped task, so the callback carries no data.
        offerTask(new PubSubTask(callback) {
            @Override
            protected DataResult handleTask() {
                return syncSubscribeStreams(
                        roomId,
                        clientSessionId,
                        roomType,
                        allPubStreams, allSubStreams
                );
            }
        });
    }

    /**
     * Adds only the connection check and timing logs around subscribeRemoteSDP; the elapsed time
     * is logged on success only.
     */
    private DataResult syncSubscribeStreams(final String roomId,
                                           final String clientSessionId,
                                           final RCRTCRoomType roomType,
                                           final List<? extends IStreamResource> allPubStreams,
                                           final List<? extends IStreamResource> allSubStreams
    ) {
        long startTime = System.currentTimeMillis();
        FinLog.d(TAG, "subscribeResources() run");
        if (!isAllowPubSub()) {
            return DataResult.create(RTCErrorCode.RongRTCCodeRTCConnectionIsNull).getResult();
        }
        DataResult result = subscribeRemoteSDP(roomId, clientSessionId, allPubStreams, allSubStreams, roomType);

        if (result.isFailed()) {
            FinLog.e(TAG, "subscribeResources onFailed() errorCode: " + result.getErrorCode());
        } else {
            long endTime = System.currentTimeMillis();
            FinLog.d(TAG, "subscribeResources onSuccess() costTime = " + (endTime - startTime));
        }
        return result;
    }

    /**
     * 用于订阅远端流时和交换 SDP 或发送流更新时刷新远端流信息
     */
    public DataResult subscribeRemoteSDP(final String roomId,
                                         final String clientSessionId,
                                         final List<? extends IStreamResource> allPubStreams,
                                         final List<? extends IStreamResource> allSubStreams,
                                         final RCRTCRoomType roomType
    ) {
        FinLog.i(TAG, "subscribeRemoteSDP");
        if (mRTCConnection.everOfferIsCreated()) {
            DataResult<SessionDescription> subscribeRes =
                    SignalManager.getInstance().syncSubscribeSDP(
                            roomId, roomType, clientSessionId,
                            allSubStreams,
                            allPubStreams
                    );
            if (subscribeRes.isFailed()) {
                FinLog.e(TAG, "subscribeSDP error: " + subscribeRes.getErrorCode());
                return subscribeRes;
            }

            // Checked only after the signalling round trip, when the connection may have become
            // unavailable during the wait.
            if (!isAllowPubSub()) {
                return DataResult.create(RTCErrorCode.RongRTCCodeRTCConnectionIsNull).getResult();
            }
            FinLog.i(TAG, "subscribeRemoteSDP subscribeSDP onSuccess");
            DataResult setRemoteDescriptionResult = mRTCConnection.syncSetRemoteDescription(
                    subscribeRes.getData(),
                    RTCSDPTools.getTotalMaxBitRate(allPubStreams),
                    RTCSDPTools.getTotalMinBitRate(allPubStreams)
            );
            if (setRemoteDescriptionResult.isFailed()) {
                FinLog.e(TAG, "setRemoteDescription error: " + setRemoteDescriptionResult.getErrorCode());
                return setRemoteDescriptionResult;
            }
            FinLog.i(TAG, "subscribeRemoteSDP subscribeSDP onRemoteSdpSetSuccess");

            return mRTCConnection.syncCreateAnswer(roomId);
        } else {
            // The first negotiation must go through a local offer, and its pair result is returned
            // here as an untyped DataResult.
            return syncExchangeRemoteSDP(false, roomId, clientSessionId, allPubStreams, allSubStreams, roomType);
        }
    }

    /**
     * 取消订阅
     */
    public void unsubscribeStreams(final String roomId,
                                   final String clientSessionId,
                                   final RCRTCRoomType roomType,
                                   final List<? extends IStreamResource> allPubStreams,
                                   final List<? extends IStreamResource> allSubStreams,
                                   final List<? extends IStreamResource> unSubStreams,
                                   final IRCRTCResultCallback callback) {
        // Queues syncUnsubscribeResources with an untyped task.
        offerTask(new PubSubTask(callback) {
            @Override
            protected DataResult handleTask() {
                return syncUnsubscribeResources(
                        roomId, clientSessionId,
                        roomType,
                        allPubStreams, allSubStreams,
                        unSubStreams
                );
            }
        });
    }

    /**
     * Renegotiates with allSubStreams, so that list decides which subscriptions remain;
     * unSubStreams is used only for the statistics report, which is sent on success.
     */
    public DataResult syncUnsubscribeResources(final String roomId,
                                               final String clientSessionId,
                                               final RCRTCRoomType roomType,
                                               final List<? extends IStreamResource> allPubStreams,
                                               final List<? extends IStreamResource> allSubStreams,
                                               final List<? extends IStreamResource> unSubStreams
    ) {
        FinLog.i(TAG, "syncUnsubscribeResources run()");
        if (!isAllowPubSub()) {
            FinLog.e(TAG, "PeerConnection Is Released");
            return DataResult.create(RTCErrorCode.RongRTCCodeRTCConnectionIsNull).getResult();
        }

        DataResult result = subscribeRemoteSDP(roomId, clientSessionId, allPubStreams, allSubStreams, roomType);
        if (result.isFailed()) {
            return result;
        }
        RongRtcStatMagr.instance.reportUnSubscribe(unSubStreams);
        return result;
    }

    /**
     * 订阅直播资源
     */
    public void subscribeLiveStream(final String liveUrl,
                                    final RCRTCAVStreamType avStreamType,
                                    final IRCRTCResultCallback callback) {
        // Queues syncSubscribeLiveStream; only the live URL and stream type are needed.
        offerTask(new PubSubTask(callback) {
            @Override
            protected DataResult handleTask() {
                return syncSubscribeLiveStream(liveUrl, avStreamType);
            }
        });
    }

    /**
     * 订阅直播资源
     */
    public DataResult syncSubscribeLiveStream(final String liveUrl,
                                              final RCRTCAVStreamType avStreamType) {
        // Subscribes through a live URL instead of a room. It creates and sets an offer with no
        // room id, no ICE restart and a zero bitrate, sends it with the URL, and sets the returned
        // SDP with zero bitrate limits. It does not consult everOfferIsCreated and returns the
        // remote description result.
        long start = System.currentTimeMillis();
        FinLog.i(TAG, "subscribeLiveResources() run -- " + liveUrl);
        if (!isAllowPubSub()) {
            FinLog.i(TAG, "subscribeLiveResources() run -- onFailed RongRTCCodeRTCConnectionIsNull");
            return DataResult.create(RTCErrorCode.RongRTCCodeRTCConnectionIsNull).getResult();
        }

        DataResult<SessionDescription> createOfferResult = mRTCConnection.syncCreateAndSetOffer("", false, 0);
        if (createOfferResult.isFailed()) {
            return createOfferResult;
        }
        FinLog.d(TAG, "subscribeLiveSDP onLocalSdpSetSuccess ");

        DataResult<SessionDescription> subscribeLiveResult = SignalManager.getInstance().syncSubscribeLive(
                createOfferResult.getData(),
                liveUrl,
                avStreamType
        );
        if (subscribeLiveResult.isFailed()) {
            return subscribeLiveResult;
        }
        DataResult setRemoteDescriptionResult = mRTCConnection.syncSetRemoteDescription(subscribeLiveResult.getData(), 0, 0);
        if (setRemoteDescriptionResult.isFailed()) {
            return setRemoteDescriptionResult;
        }
        long end = System.currentTimeMillis();
        FinLog.i(TAG, "subscribeLiveSDP onSuccess() costTime = " + (end - start));
        return setRemoteDescriptionResult;
    }

    /**
     * 交互分辨率
     */
    public void exchangeVideoSize(final String roomId,
                                  final String clientSessionId,
                                  final RCRTCRoomType roomType,
                                  final List<? extends IStreamResource> allPublishResources,
                                  final List<IStreamResource> allSubscribeResources,
                                  final IRCRTCResultCallback callback
    ) {

        // Queues syncExchangeVideoSize with an untyped task.
        offerTask(new PubSubTask(callback) {
            @Override
            protected DataResult handleTask() {
                return syncExchangeVideoSize(
                        roomId, clientSessionId,
                        roomType,
                        allPublishResources,
                        allSubscribeResources
                );
            }
        });
    }

    /**
     * 交互分辨率
     */
    private DataResult syncExchangeVideoSize(final String roomId,
                                             final String clientSessionId,
                                             final RCRTCRoomType roomType,
                                             final List<? extends IStreamResource> allPublishResources,
                                             final List<IStreamResource> allSubscribeResources) {

        DataResult<Pair<List<MediaResourceInfo>, JSONObject>> result
                = syncExchangeRemoteSDP(false, roomId, clientSessionId, allPublishResources, allSubscribeResources, roomType);
        if (result.isFailed()) {
            return result;
        }

        return SignalManager.getInstance().syncResolutionChanged(roomId, roomType, clientSessionId, allPublishResources);
    }


    /**
     * The field is read once, so the null check and isAvailable apply to the same object even if
     * release clears the field concurrently.
     */
    private boolean isAllowPubSub() {
        RTCConnectionHolder connection = mRTCConnection;
        return connection != null && connection.isAvailable() && mFactoryManager != null;
    }

    private boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Reads the queue once; after release it is null and the task is dropped without running.
     */
    public void offerTask(PubSubTask task) {
        PubSubTaskQueue taskQueue = mTaskQueue;
        if (taskQueue != null) {
            taskQueue.offerTask(task);
        }
    }

    /**
     * Delegates clearing to the queue and does nothing after release.
     */
    public void clearTask() {
        PubSubTaskQueue taskQueue = mTaskQueue;
        if (taskQueue != null) {
            taskQueue.clearTask();
        }
    }

    /**
     * Hands the queue a callback that releases and clears the connection, then nulls the queue at
     * once, so later offerTask calls drop their tasks. A second call would read the already-null
     * queue, so release is meant to be called once.
     */
    public void release() {
        mTaskQueue.stop(new Runnable() {
            @Override
            public void run() {
                mRTCConnection.release();
                mRTCConnection = null;
            }
        });
        mTaskQueue = null;
    }
}
