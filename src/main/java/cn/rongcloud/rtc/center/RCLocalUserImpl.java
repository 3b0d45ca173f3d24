/*
 * Tracks the local user's published output streams in one list and forwards publish, subscribe and
 * user-attribute calls to the RTCEngineImpl singleton. Every method here that changes or updates
 * the list first calls checkIsOnEngineThread, while the getters hand out copies. The public
 * getStreams hides the tiny video stream, whereas getStreamsForInternal keeps it. The publish and
 * unpublish methods only forward to the engine and do not touch the list themselves; the list
 * changes through addPublishedStream, removePublishedStream and release.
 */
package cn.rongcloud.rtc.center;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.stream.RCOutputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCStreamImpl;
import cn.rongcloud.rtc.center.stream.RCTinyVideoOutStream;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Description：当前用户
 */
public class RCLocalUserImpl extends RCUserImpl implements RCRTCLocalUser {

    private final static String TAG = "RCLocalUserImpl";

    /**
     * Published streams, tiny stream included. Each method in this class that changes it first
     * calls checkIsOnEngineThread.
     */
    protected List<RCRTCOutputStream> mPublishStreams = new ArrayList<>();


    public RCLocalUserImpl(String userId, String userData) {
        super(userId, userData);
    }

    /**
     * Works on a copy, so removing the tiny stream never alters mPublishStreams. Only the first
     * RCTinyVideoOutStream found is dropped. For example, [mic, camera, tiny] yields [mic,
     * camera].
     */
    @Override
    public List<RCRTCOutputStream> getStreams() {
        // 仅向外暴露除 tiny 流以外的 stream
        ArrayList<RCRTCOutputStream> outputStreams = new ArrayList<>(mPublishStreams);
        // Returns the fresh empty copy without scanning.
        if (outputStreams.isEmpty()) {
            return outputStreams;
        }
        RCRTCOutputStream outputStream = null;
        for (RCRTCOutputStream s : outputStreams) {
            if (s instanceof RCTinyVideoOutStream) {
                // 移去 tiny 流, 如果有的话
                outputStream = s;
                break;
            }
        }

        if (outputStream != null) {
            outputStreams.remove(outputStream);
        }
        return outputStreams;
    }


    // 对内方法, 包含 tiny 流
    public List<RCRTCOutputStream> getStreamsForInternal() {
        // Returning a copy lets callers iterate while the engine thread adds or removes streams.
        return new ArrayList<>(mPublishStreams);
    }

    /**
     * Ignores null and any stream already present according to equals.
     */
    public void addPublishedStream(RCRTCOutputStream stream) {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        if (stream != null && !mPublishStreams.contains(stream)) {
            mPublishStreams.add(stream);
        }
    }

    /**
     * Returns early when RongRTCUtils.isEmpty reports the list empty. Elements are only checked
     * for duplicates, not for null.
     */
    public void addPublishedStream(List<RCRTCOutputStream> outputStreams) {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        if(RongRTCUtils.isEmpty(outputStreams)) {
            return;
        }
        for (RCRTCOutputStream stream:outputStreams) {
            if(!mPublishStreams.contains(stream)){
                mPublishStreams.add(stream);
            }
        }
    }

    /**
     * A null stream is a no-op.
     */
    public void removePublishedStream(RCRTCOutputStream stream) {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        if (stream == null) {
            return;
        }

        // Because TextUtils.equals(null, null) is true, two streams of the same media type that
        // both have null tags also count as a match.
        Iterator<RCRTCOutputStream> iterator = mPublishStreams.iterator();

        while (iterator.hasNext()) {
            RCRTCOutputStream pubStream = iterator.next();
            // A stream matches if it is the same instance, or has the same media type and the same
            // stream id or tag (audio and video of one tag share the stream id). Only the first
            // match is removed.
            if (pubStream == stream
                    || ((TextUtils.equals(pubStream.getStreamId(), stream.getStreamId())
                    || TextUtils.equals(stream.getTag(), pubStream.getTag()))
                    && pubStream.getMediaType() == stream.getMediaType())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Uses the same matching rule as removePublishedStream, but checks getStreams(), so the tiny
     * stream is never reported as contained. A null stream returns false.
     */
    @Override
    public boolean containsStream(RCRTCOutputStream stream) {
        if (stream == null) {
            return false;
        }
        List<RCRTCOutputStream> streams = getStreams();
        for (RCRTCOutputStream s : streams) {
            if (s == stream
                    || ((TextUtils.equals(s.getStreamId(), stream.getStreamId())
                    || TextUtils.equals(stream.getTag(), s.getTag()))
                     && s.getMediaType() == stream.getMediaType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the stream in a one-element list without a null check, so a null element reaches the
     * engine as is.
     */
    @Override
    public void subscribeStream(RCRTCInputStream inputStream,
                                IRCRTCResultCallback callBack) {
        List<RCRTCInputStream> inputStreams = new ArrayList<>();
        inputStreams.add(inputStream);
        this.subscribeStreams(inputStreams, callBack);
    }

    @Override
    public void unpublishDefaultStreams(IRCRTCResultCallback callback) {
        unpublishStreams(getDefaultStreams() ,callback);
    }

    /**
     * 获取默认流集合
     */
    private ArrayList<RCRTCOutputStream> getDefaultStreams() {
        ArrayList<RCRTCOutputStream> outputStreams = new ArrayList<>();
        outputStreams.add(getDefaultAudioStream());
        outputStreams.add(getDefaultVideoStream());
        return outputStreams;
    }

    /**
     * Forwards directly to the engine. mPublishStreams is not updated here.
     */
    @Override
    public void publishStreams(List<? extends RCRTCOutputStream> outputStreams,
                               IRCRTCResultCallback callBack) {
        RTCEngineImpl.getInstance().publishStreams(outputStreams, callBack);
    }

    @Override
    public void unpublishStreams(List<RCRTCOutputStream> output, IRCRTCResultCallback callback) {
        RTCEngineImpl.getInstance().unpublishStreams(output, callback);
    }

    @Override
    public void publishDefaultStreams(final IRCRTCResultCallback callback) {
        publishStreams(getDefaultStreams(),callback);
    }

    @Override
    public void publishStream(RCRTCOutputStream publishStream,
                              IRCRTCResultCallback callback) {
        // A null stream fails with PublishMediaStreamIsNull without reaching the engine. The
        // callback itself may be null.
        if (null == publishStream){
            if (callback != null){
                callback.onFailed(RTCErrorCode.PublishMediaStreamIsNull);
            }
            return;
        }
        ArrayList<RCRTCOutputStream> outputStreams = new ArrayList<>();
        outputStreams.add(publishStream);
        this.publishStreams(outputStreams, callback);
    }

    @Override
    public void unpublishStream(RCRTCOutputStream outputStream,
                                IRCRTCResultCallback callBack) {
        // Unlike publishStream, a null stream here fails with RongRTCCodeParameterError.
        if (outputStream == null){
            if (callBack != null){
                callBack.onFailed(RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        ArrayList<RCRTCOutputStream> outputStreams = new ArrayList<>();
        outputStreams.add(outputStream);
        this.unpublishStreams(outputStreams, callBack);
    }

    @Override
    public void publishDefaultLiveStreams(IRCRTCResultDataCallback<RCRTCLiveInfo> callBack) {
        publishLiveStreams(getDefaultStreams(),callBack);
    }

    /**
     * 发布直播流
     * @param streams 发布的直播流
     */
    private void publishLiveStreams(ArrayList<RCRTCOutputStream> streams,
                                    IRCRTCResultDataCallback<RCRTCLiveInfo> callBack) {
        RTCEngineImpl.getInstance().publishLiveStreams(streams, callBack);
    }

    @Override
    public void publishLiveStream(RCRTCOutputStream stream,
                                  IRCRTCResultDataCallback<RCRTCLiveInfo> callBack) {
        // Same null handling as publishStream: PublishMediaStreamIsNull, and the engine is not
        // called.
        if (null == stream){
            if (callBack != null){
                callBack.onFailed(RTCErrorCode.PublishMediaStreamIsNull);
            }
            return;
        }
        ArrayList<RCRTCOutputStream> outputStreams = new ArrayList<>();
        outputStreams.add(stream);
        this.publishLiveStreams(outputStreams, callBack);
    }

    @Override
    public void unsubscribeStream(RCRTCInputStream inputStream,
                                  IRCRTCResultCallback callBack) {
        // No null check; a null stream is passed on inside the list.
        List<RCRTCInputStream> inputStreams = new ArrayList<>();
        inputStreams.add(inputStream);
        this.unsubscribeStreams(inputStreams, callBack);
    }

    @Override
    public void subscribeStreams(List<? extends RCRTCInputStream> inputStreams,
                                 IRCRTCResultCallback callBack) {
        RTCEngineImpl.getInstance().subscribeStreams(inputStreams, callBack);
    }

    @Override
    public void unsubscribeStreams(List<? extends RCRTCInputStream> inputStreams,
                                   IRCRTCResultCallback callBack) {
        RTCEngineImpl.getInstance().unsubscribeStreams(inputStreams, callBack);
    }

    @Override
    public void setAttributeValue(String key, String value, MessageContent message,
                                  IRCRTCResultCallback callback) {
        // Scoped to RCAttributeType.USER, so the key/value pair belongs to this user rather than
        // to the room.
        RTCEngineImpl.getInstance().setAttributeValue(
                RCAttributeType.USER, key, value, message, callback);
    }

    @Override
    public void deleteAttributes(List<String> keys, MessageContent message,
                                 IRCRTCResultCallback callback) {
        RTCEngineImpl.getInstance().deleteAttributes(
                RCAttributeType.USER, keys, message, callback);
    }

    @Override
    public void getAttributes(List<String> keys,
                              IRCRTCResultDataCallback<Map<String, String>> callback) {
        RTCEngineImpl.getInstance().getAttributes(RCAttributeType.USER, keys, callback);
    }

    @Override
    public void setRole(String roleName, IRCRTCResultCallback callback) {
        // The role is stored under the fixed key "role" through putInnerData, with no accompanying
        // message.
        RTCEngineImpl.getInstance().putInnerData(RCAttributeType.USER,
                "role", roleName, null, callback);
    }

    @Override
    public RCRTCCameraOutputStream getDefaultVideoStream() {
        return RCRTCEngine.getInstance().getDefaultVideoStream();
    }

    @Override
    public RCRTCMicOutputStream getDefaultAudioStream() {
        return RCRTCEngine.getInstance().getDefaultAudioStream();
    }

    /**
     * Each element must be an RCStreamImpl, or the cast throws. Streams tagged "RongCloudRTC" only
     * have their uri cleared, so the default streams stay usable for later publishes; all other
     * streams are released.
     */
    public void release() {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        for (RCRTCOutputStream stream : mPublishStreams) {
            // 默认 tag 的流只清除 uri, 其余流释放
            if(!TextUtils.equals(stream.getTag(),"RongCloudRTC")){
                ((RCStreamImpl)stream).release();
            }else{
                ((RCStreamImpl)stream).setUri(null);
            }

        }
        // The list is cleared after the loop rather than inside it, because removing during a
        // for-each over the same list would throw ConcurrentModificationException.
        mPublishStreams.clear();
    }

    /**
     * Each published stream takes the first MediaResourceInfo whose media type and tag both match;
     * streams without a match are left unchanged. Each element must be an RCOutputStreamImpl for
     * the cast to succeed.
     */
    public void updateMediaInfos(List<MediaResourceInfo> mediaResourceInfos){
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        for(RCRTCOutputStream stream:mPublishStreams){
            for(MediaResourceInfo mediaResourceInfo:mediaResourceInfos){
                if(mediaResourceInfo.getType() == stream.getMediaType()&&
                        mediaResourceInfo.getTag().equals(stream.getTag())){
                    ((RCOutputStreamImpl)stream).updateMediaInfo(mediaResourceInfo);
                    break;
                }
            }
        }
    }

}
