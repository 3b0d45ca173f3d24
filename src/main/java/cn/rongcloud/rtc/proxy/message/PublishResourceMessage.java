/*
 * Carries a list of published media resources, an optional extra string and an ignore flag, as
 * UTF-8 JSON for sending and as a Parcel. The byte constructor reads extra, ignore and the "uris"
 * array only when "uris" is present, and logs the array size. encode writes all three back. Parcel
 * writing and reading share one order: extra, then the ignore byte, then the list.
 */
package cn.rongcloud.rtc.proxy.message;

import android.os.Parcel;
import android.os.Parcelable;

import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.utils.FinLog;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RCRTC:PublishResource",
        flag = 16)
public class PublishResourceMessage extends MessageContent {
    private static final String TAG = "PublishResourceMessage";

    private boolean ignore;
    private List<MediaResourceInfo> uris = new ArrayList<>();
    private String extra;

    /**
     * Keeps the caller's list itself, so later changes to that list show up in encode.
     */
    public PublishResourceMessage(List<MediaResourceInfo> data) { uris = data; }

    public PublishResourceMessage(List<MediaResourceInfo> data, boolean ignore) {
        uris = data;
        this.ignore = ignore;
    }

    public PublishResourceMessage(byte[] data) {
        super(data);
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Without "uris" the message keeps an empty list, a null extra and ignore set to
            // false.
            if (jsonObj.has("uris")) {

                if (jsonObj.has("extra")) {
                    extra = jsonObj.getString("extra");
                }

                if (jsonObj.has("ignore")) {
                    ignore = jsonObj.getBoolean("ignore");
                }

                JSONArray _list = null;
                if (jsonObj.has("uris")) {
                    _list = jsonObj.getJSONArray("uris");
                }

                uris = new ArrayList<>();
                if (_list != null) {
                    FinLog.d(TAG, TAG + " size() =  " + _list.length());
                    for (int i = 0; i < _list.length(); i++) {
                        uris.add(new MediaResourceInfo((JSONObject) _list.get(i), ""));
                    }
                }
            }
        } catch (JSONException e) {
            // A parse error is only logged. Fields set before it keep their values, and the rest
            // stay at their defaults.
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {

        JSONObject jsonObj = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            for (MediaResourceInfo info : uris) {
                jsonArray.put(info.getJsonObject());
            }

            // putOpt leaves out a null extra, so a message built from a list alone encodes only
            // ignore and uris.
            jsonObj.putOpt("extra", extra);
            jsonObj.putOpt("ignore", ignore);
            jsonObj.putOpt("uris", jsonArray);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException, " + e.getMessage());
        }

        try {
            // Null is returned only when UTF-8 encoding is unavailable.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(extra);
        // Uses the same order the Parcel constructor reads in. Changing one side alone misreads
        // every field after the change.
        dest.writeByte(ignore ? (byte) 1 : (byte) 0);
        dest.writeList(uris);
    }

    public static final Parcelable.Creator<PublishResourceMessage> CREATOR = new Parcelable.Creator<PublishResourceMessage>() {
        public PublishResourceMessage createFromParcel(Parcel source) {
            return new PublishResourceMessage(source);
        }

        public PublishResourceMessage[] newArray(int size) {
            return new PublishResourceMessage[size];
        }
    };

    private PublishResourceMessage(Parcel in) {
        extra = in.readString();
        ignore = in.readByte() != 0;
        // Appends into the field's initial empty list, resolving entry classes with this class's
        // loader.
        in.readList(uris, getClass().getClassLoader());
    }

    public List<MediaResourceInfo> getPublishResource() {
        return uris;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isIgnore() {
        return ignore;
    }
}
