/*
 * Carries a list of media resources being unpublished, an optional extra string and an ignore
 * flag, encoded as UTF-8 JSON for the message channel and as a Parcel. Decoding reads these fields
 * only when a "uris" array is present, and converts each array element to a MediaResourceInfo.
 * encode produces the same three keys. Parcel writing and reading follow one order: extra, then
 * the ignore byte, then the list.
 */
package cn.rongcloud.rtc.proxy.message;

import android.os.Parcel;
import android.os.Parcelable;

import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RCRTC:UnpublishResource",
        flag = 16)
public class UnPublishResourceMessage extends MessageContent {
    private static final String TAG = "UnPublishResourceMessage";

    private boolean ignore;
    private List<MediaResourceInfo> uris = new ArrayList<>();
    private String extra;

    /**
     * Keeps a reference to the caller's list, replacing the default empty list.
     */
    public UnPublishResourceMessage(List<MediaResourceInfo> data) { uris = data; }

    public UnPublishResourceMessage(List<MediaResourceInfo> data, boolean ignore) {
        uris = data;
        this.ignore = ignore;
    }

    public UnPublishResourceMessage(byte[] data) {
        super(data);
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // When "uris" is missing, extra and ignore are not read either. The message then
            // decodes to an empty list, a null extra and ignore set to false.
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
                    for (int i = 0; i < _list.length(); i++) {
                        // Elements are taken in array order, so the list keeps the sender's order.
                        uris.add(new MediaResourceInfo((JSONObject) _list.get(i), ""));
                    }
                }
            }
        } catch (JSONException e) {
            // Only logged. Whatever was assigned before the error stays.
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

            // putOpt omits a null extra. ignore and uris are written whenever no error occurs
            // first.
            jsonObj.putOpt("extra", extra);
            jsonObj.putOpt("ignore", ignore);
            jsonObj.putOpt("uris", jsonArray);

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException, " + e.getMessage());
        }

        try {
            // Null results only from an unsupported UTF-8 charset.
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
        // Parcel fields are positional, so this order must match the Parcel constructor exactly.
        dest.writeByte(ignore ? (byte) 1 : (byte) 0);
        dest.writeList(uris);
    }

    public static final Parcelable.Creator<UnPublishResourceMessage> CREATOR = new Parcelable.Creator<UnPublishResourceMessage>() {
        public UnPublishResourceMessage createFromParcel(Parcel source) {
            return new UnPublishResourceMessage(source);
        }

        public UnPublishResourceMessage[] newArray(int size) {
            return new UnPublishResourceMessage[size];
        }
    };

    private UnPublishResourceMessage(Parcel in) {
        extra = in.readString();
        ignore = in.readByte() != 0;
        // Reads into the list created by the field initializer, which runs before this constructor
        // body.
        in.readList(uris, getClass().getClassLoader());
    }

    public List<MediaResourceInfo> getUnPublishResource() {
        return uris;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isIgnore() {
        return ignore;
    }
}
