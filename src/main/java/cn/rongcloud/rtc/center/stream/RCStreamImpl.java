/*
 * Base stream that holds the id, media type, tag, URI, features, owner and resource state, and
 * keeps the mute flag in step with an optional media track. mute stores the flag in enable and
 * applies it to the track if there is one. setTrack copies the stored flag onto a newly attached
 * track, so a mute set before the track exists still takes effect. isMute trusts the track while
 * one is attached. release drops the track reference on the engine thread.
 */
package cn.rongcloud.rtc.center.stream;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.webrtc.IStreamResource;

public class RCStreamImpl implements RCRTCStream, IStreamResource {
    private String uri;
    private RCRTCMediaType type;
    protected String streamId;
    //资源状态
    private RCRTCResourceState resourceState = RCRTCResourceState.NORMAL;
    //资源是否启用，默认启用
    // track存在时变量enable无效，track不存在时说明底层实例还未构造完成，此时需要使用
    // enable变量控制静音状态
    private boolean enable = true;
    //tag
    private String tag;
    //特性值
    private String features;

    private String userId;

    //流对应的Track
    protected MediaStreamTrack track;

    /**
     * The URI, user id and features start as null until their setters run; the mute flag starts as
     * not muted.
     */
    public RCStreamImpl(String tag, RCRTCMediaType type, String streamId) {
        this.tag = tag;
        this.type = type;
        this.streamId = streamId;
    }

    @Override
    public String getStreamId() {
        return streamId;
    }

    @Override
    public RCRTCMediaType getMediaType() {
        return type;
    }

    public void setType(RCRTCMediaType type) {
        this.type = type;
    }

    @Override
    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    /**
     * 获取资源状态
     */
    @Override
    public RCRTCResourceState getResourceState() {
        return resourceState;
    }

    @Override
    synchronized public void mute(boolean mute) {
        enable = !mute;
        if (track != null) {
            track.setEnabled(enable);
        }
    }

    @Override
    public boolean isMute() {
        // Copies the field into a local first, so a release that clears it between the null check
        // and the call can't cause a null dereference.
        MediaStreamTrack track = this.track;
        if (track != null) {
            return !track.enabled();
        }
        return !enable;
    }

    /**
     * 设置流对应的 Track
     */
    @Override
    public void setTrack(MediaStreamTrack track) {
        // A null track is ignored, so setTrack cannot detach a track; release is what clears it.
        if (track == null) {
            return;
        }
        this.track = track;
        // Applies the mute state stored earlier to the new track.
        this.track.setEnabled(enable);
    }

    /**
     * 获取流对应的Track
     */
    @Override
    public MediaStreamTrack getTrack() {
        return track;
    }

    public String getUserId() {
        return userId;
    }

    protected void setUserId(String userId) {
        this.userId = userId;
    }

    public void setResourceState(RCRTCResourceState resourceState) {
        this.resourceState = resourceState;
    }

    /**
     * 获取tag
     */
    @Override
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void release() {
        // Checks that this runs on the engine thread before the track reference is dropped.
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        track = null;
    }

    public static String makeStreamId(String userId, String tag) {
        // For example, user "u1" and tag "RongCloudRTC" give "u1_RongCloudRTC". A null part prints
        // as "null".
        return String.format("%s_%s", userId, tag);
    }

    @Override
    public String toString() {
        return "RCStreamImpl{" +
                "streamId='" + streamId + '\'' +
                ", type=" + type +
                ", uri='" + uri + '\'' +
                ", tag='" + tag + '\'' +
                ", userId='" + userId + '\'' +
                ", resourceState=" + resourceState +
                ", enable=" + enable +
                '}';
    }
}
