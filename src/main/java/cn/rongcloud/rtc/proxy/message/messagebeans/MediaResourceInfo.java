/*
 * Describes one audio/video stream resource and converts it between a Parcel, a JSONObject, an
 * IStreamResource and explicit field values. The Parcel constructor reads fields in the same order
 * writeToParcel writes them. getJsonObject emits the same keys the JSON constructor reads, but
 * that constructor may rewrite tag from the stream id. The media type is kept as a raw int and
 * converted to RCRTCMediaType only in getType and setType. The state stays NORMAL unless a source
 * supplies one.
 */
package cn.rongcloud.rtc.proxy.message.messagebeans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音视频流资源描述类
 */
public class MediaResourceInfo implements Parcelable {
    /**
     * Used as-is by the no-argument constructor and as the fallback tag when a stream id holds no
     * underscore; the JSON constructor sets it to an empty string when the tag key is absent.
     */
    private String tag = "RongCloudRTC";
    /**
     * 资源唯一标识，全局唯一
     * 由 userId_tag 组合
     */
    private String streamId;
    /**
     * Raw numeric code of an RCRTCMediaType; Parcel and JSON carry this int unchanged, and only
     * the getter and setter convert it.
     */
    private int type;
    private String uri;
    /**
     * Free-form feature text; isSupportTiny only checks whether it contains "simulcast". The
     * IStreamResource constructor leaves it null.
     */
    private String features;
    /**
     * Starts as NORMAL, so the no-argument and five-argument constructors yield a NORMAL resource;
     * writeToParcel and getJsonObject call getValue on it, so it must not be set to null.
     */
    private RCRTCResourceState state = RCRTCResourceState.NORMAL;

    public MediaResourceInfo() {
    }

    /**
     * Reads tag, streamId, type, uri, features and the state code in exactly the order
     * writeToParcel writes them; changing one side without the other shifts every later field.
     */
    protected MediaResourceInfo(Parcel in) {
        tag = in.readString();
        streamId = in.readString();
        type = in.readInt();
        uri = in.readString();
        features = in.readString();
        state = RCRTCResourceState.valueOf(in.readInt());
    }

    /**
     * Copies tag, id, type code, uri and state from the stream resource; features stays null, so
     * isSupportTiny reports false for objects built this way.
     */
    public MediaResourceInfo(IStreamResource resource) {
        tag = resource.getTag();
        streamId = resource.getStreamId();
        type = resource.getMediaType().getValue();
        uri = resource.getUri();
        state = resource.getResourceState();
    }

    public MediaResourceInfo(String tag, String streamId, int type, String uri,
                             String features) {
        this.tag = tag;
        this.streamId = streamId;
        this.type = type;
        this.uri = uri;
        this.features = features;
    }

    /**
     * A missing key leaves its field at the default, except tag, which becomes empty. If a present
     * value cannot be read as the expected kind, the JSONException ends the block, so later keys
     * are skipped while fields already read are kept.
     */
    public MediaResourceInfo(JSONObject jsonObject, String localUserId) {
        try {
            if (jsonObject.has("tag")) {
                tag = jsonObject.getString("tag");
            } else {
                tag = "";
            }
            if (jsonObject.has("msid")) {
                streamId = jsonObject.getString("msid");
            }
            // When streamId contains localUserId as a substring, tag is taken from streamId
            // instead of the tag key: with localUserId "u1" and msid "u1_video", the last
            // underscore is at index 2 and tag becomes "video"; with no underscore it becomes
            // "RongCloudRTC". Exceptions here are swallowed so the remaining keys are still read.
            try {
                // 容错处理，保证从 streamId 中取出 tag
                if (!TextUtils.isEmpty(localUserId) && streamId != null && streamId.contains(localUserId)) {
                    int index = streamId.lastIndexOf('_');
                    tag = index != -1 ? streamId.substring(index + 1) : "RongCloudRTC";
                }
            } catch (Exception e) {

            }
            if (jsonObject.has("mediaType")) {
                type = jsonObject.getInt("mediaType");
            }
            if (jsonObject.has("uri")) {
                uri = jsonObject.getString("uri");
            }
            if (jsonObject.has("features")) {
                features = jsonObject.getString("features");
            }
            if (jsonObject.has("state")) {
                // The state key carries the int code, turned back into the enum through
                // RCRTCResourceState.valueOf.
                this.state = RCRTCResourceState.valueOf(jsonObject.getInt("state"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeString(streamId);
        dest.writeInt(type);
        dest.writeString(uri);
        dest.writeString(features);
        // The state goes out as its int code, matching the valueOf read in the Parcel constructor.
        dest.writeInt(state.getValue());
    }

    public static final Parcelable.Creator<MediaResourceInfo> CREATOR = new Parcelable.Creator<MediaResourceInfo>() {
        @Override
        public MediaResourceInfo createFromParcel(Parcel in) {
            return new MediaResourceInfo(in);
        }

        @Override
        public MediaResourceInfo[] newArray(int size) {
            return new MediaResourceInfo[size];
        }
    };

    /**
     * RCJsonObject
     *
     * @return 对象实体
     */
    public JSONObject getJsonObject() {
        // putOpt skips null values, so a null field produces no key at all; the stream id is
        // stored under msid, the name the JSON constructor reads.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("tag", tag);
            jsonObject.putOpt("msid", streamId);
            jsonObject.putOpt("mediaType", type);
            jsonObject.putOpt("uri", uri);
            jsonObject.putOpt("features", features);
            jsonObject.putOpt("state", state.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * get stream Tag
     *
     * @return stream Tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * set stream Tag
     *
     * @param tag Tag
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * get stream Id
     *
     * @return stream Id
     */
    public String getStreamId() {
        return streamId;
    }

    /**
     * set stream Id
     *
     * @param streamId param
     */
    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    /**
     * get media type
     *
     * @return media type
     */
    public RCRTCMediaType getType() {
        // Converts the stored int code through RCRTCMediaType.getMediaType on every call.
        return RCRTCMediaType.getMediaType(type);
    }

    /**
     * set media type
     *
     * @param mediaType media type
     */
    public void setType(RCRTCMediaType mediaType) {
        this.type = mediaType.getValue();
    }

    /**
     * get stream uri
     *
     * @return stream uri
     */
    public String getUri() {
        return uri;
    }

    /**
     * set stream uri
     *
     * @param uri uri
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * is support tiny stream
     *
     * @return BOOL
     */
    public boolean isSupportTiny() {
        // True only for non-null features containing "simulcast" anywhere, for example "simulcast"
        // or a longer text that includes it; null or empty features give false.
        return features != null && features.contains("simulcast");
    }

    /**
     * get stream state
     */
    public RCRTCResourceState getRCRTCResourceState() {
        return state;
    }

    /**
     * set stream state
     */
    public void setRCRTCResourceState(RCRTCResourceState state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Prints the raw int type and labels the state field as resourceState.
        return "MediaResourceInfo{" +
                "tag='" + tag + '\'' +
                ", streamId='" + streamId + '\'' +
                ", type=" + type +
                ", uri='" + uri + '\'' +
                ", features='" + features + '\'' +
                ", resourceState=" + state +
                '}';
    }
}
