/*
 * Describes one media resource (stream id, media type code, uri, feature string, state and tag)
 * and converts it between JSON, an Android Parcel and getters. JSON input is read key by key,
 * keeping current values for absent keys, and getJsonObject writes the same keys back. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must change
 * together.
 */
package cn.rongcloud.rtc.base;

import android.os.Parcel;
import android.os.Parcelable;

import cn.rongcloud.rtc.center.stream.RCOutputStreamImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体资源信息
 *
 */
public class RCRTCMediaResourceInfo implements Parcelable {

    /**
     * Defaults to the class's simple name until a constructor or valueFromJson sets it.
     */
    private String tag = RCRTCMediaResourceInfo.class.getSimpleName();
    //资源状态默认为有效
    private RCRTCResourceState state = RCRTCResourceState.NORMAL;
    private String streamId;
    private int type;
    private String uri;
    private String features;

    public RCRTCMediaResourceInfo() {
    }

    /**
     * Order must mirror writeToParcel: tag, streamId, type, uri, features, then state as an int.
     */
    protected RCRTCMediaResourceInfo(Parcel in) {
        tag = in.readString();
        streamId = in.readString();
        type = in.readInt();
        uri = in.readString();
        features = in.readString();
        state = RCRTCResourceState.valueOf(in.readInt());
    }

    public RCRTCMediaResourceInfo(RCOutputStreamImpl outputStream) {
    }

    /**
     * A null string leaves all defaults; on malformed JSON the exception is printed and any fields
     * read before the error keep their new values.
     */
    public RCRTCMediaResourceInfo(String json) {
        if (json == null) return;

        try {
            JSONObject jsonObject = new JSONObject(json);
            valueFromJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public RCRTCMediaResourceInfo(String tag, String streamId, int type, String uri, String features) {
        this.tag = tag;
        this.streamId = streamId;
        this.type = type;
        this.uri = uri;
        this.features = features;
    }

    public RCRTCMediaResourceInfo(JSONObject jsonObject) {
        try {
            valueFromJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing tag key sets tag to empty, but a known streamId then overrides tag with the text
     * after its last underscore, so the JSON tag only survives when no stream id is known.
     */
    public void valueFromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("tag")) {
            this.tag = jsonObject.getString("tag");
        } else {
            this.tag = "";
        }
        if (jsonObject.has("msid")) {
            this.streamId = jsonObject.getString("msid");
        }
        try {
            // tag 取自 streamId 中最后一个 '_' 之后的部分
            if(this.streamId != null){
                int position = streamId.lastIndexOf('_');
                // Example: msid "u1_main" gives tag "main"; "u1main", which has no underscore,
                // gives the class simple name.
                tag = position !=-1 ? streamId.substring(position+1) : RCRTCMediaResourceInfo.class.getSimpleName();
            }
        }catch (Exception e){
            
        }
        if (jsonObject.has("mediaType")) {
            this.type = jsonObject.getInt("mediaType");
        }
        if (jsonObject.has("uri")) {
            this.uri = jsonObject.getString("uri");
        }
        if (jsonObject.has("features")) {
            this.features = jsonObject.getString("features");
        }
        if (jsonObject.has("state")) {
            this.state = RCRTCResourceState.valueOf(jsonObject.getInt("state"));
        }
    }

    /**
     * Android creator that rebuilds instances through the Parcel constructor.
     */
    public static final Creator<RCRTCMediaResourceInfo> CREATOR = new Creator<RCRTCMediaResourceInfo>() {
        @Override
        public RCRTCMediaResourceInfo createFromParcel(Parcel in) {
            return new RCRTCMediaResourceInfo(in);
        }

        @Override
        public RCRTCMediaResourceInfo[] newArray(int size) {
            return new RCRTCMediaResourceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tag);
        dest.writeString(this.streamId);
        dest.writeInt(this.type);
        dest.writeString(this.uri);
        dest.writeString(this.features);
        dest.writeInt(this.state.getValue());
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("tag", this.tag);
            jsonObject.putOpt("msid", this.streamId);
            // The media type goes out as its int code; getType maps it back through
            // RCRTCMediaType.
            jsonObject.putOpt("mediaType", this.type);
            jsonObject.putOpt("uri", this.uri);
            jsonObject.putOpt("features", this.features);
            jsonObject.putOpt("state", this.state.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public RCRTCMediaType getType() {
        return RCRTCMediaType.getMediaType(type);
    }

    public void setType(RCRTCMediaType mediaType) {
        // Stores the enum's int value so the JSON and Parcel forms carry a plain number.
        this.type = mediaType.getValue();
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * 是否支持小流
     */
    public boolean isSupportTiny() {
        // True only when features is non-null and contains the substring simulcast anywhere.
        return !(features == null) && features.contains("simulcast");
    }

    /**
     * 获取资源状态
     */
    public RCRTCResourceState getResourceState() {
        return state;
    }

    /**
     * 设置资源状态
     */
    public void setResourceState(RCRTCResourceState resourceState) {
        this.state = resourceState;
    }

    @Override
    public String toString() {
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
