/*
 * Carries a list of modified media resources, an optional extra string and an ignore flag, both as
 * a JSON message and as an Android Parcel. Incoming bytes are decoded as UTF-8 JSON, and the
 * "uris" array is turned into MediaResourceInfo entries. encode and toString build the same JSON
 * back from the fields. The Parcel form writes and reads the fields in a fixed order: extra, then
 * ignore as one byte, then the list.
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

@MessageTag(value = "RCRTC:ModifyResource",
        flag = 16)
public class ModifyResourceMessage extends MessageContent {
    private static final String TAG = "ModifyResourceMessage";

    private boolean ignore;
    /**
     * Starts empty so the Parcel constructor has a list to read into. The list constructors
     * replace it with the caller's list itself.
     */
    private List<MediaResourceInfo> uris = new ArrayList<>();
    private String extra;

    public ModifyResourceMessage(List<MediaResourceInfo> data) {
        uris = data;
    }

    public ModifyResourceMessage(List<MediaResourceInfo> data, boolean ignore) {
        uris = data;
        this.ignore = ignore;
    }

    public ModifyResourceMessage(byte[] data) {
        super(data);
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Extra and ignore are read only when "uris" is present. A payload without it leaves
            // the list empty, extra null and ignore false.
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
                        uris.add(new MediaResourceInfo((JSONObject) _list.get(i), ""));
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed payload is only logged. Fields set before the failure keep their values.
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

            // putOpt skips a null value, so extra is left out of the JSON when it was never set.
            jsonObj.putOpt("extra", extra);
            jsonObj.putOpt("ignore", ignore);
            jsonObj.putOpt("uris", jsonArray);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException, " + e.getMessage());
        }

        try {
            // Returns null only if UTF-8 is unsupported. A JSON error above only drops the keys
            // not yet added.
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
        // Must stay in the same order the Parcel constructor reads, because Parcel fields carry no
        // names.
        dest.writeByte(ignore ? (byte) 1 : 0);
        dest.writeList(uris);
    }

    public static final Parcelable.Creator<ModifyResourceMessage> CREATOR = new Parcelable.Creator<ModifyResourceMessage>() {
        public ModifyResourceMessage createFromParcel(Parcel source) {
            return new ModifyResourceMessage(source);
        }

        public ModifyResourceMessage[] newArray(int size) {
            return new ModifyResourceMessage[size];
        }
    };

    private ModifyResourceMessage(Parcel in) {
        extra = in.readString();
        ignore = in.readByte() != 0;
        // Reads into the field's initial empty list, using this class's loader to rebuild the
        // entries.
        in.readList(uris, getClass().getClassLoader());
    }

    @Override
    public String toString() {
        JSONObject jsonObj = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();
            for (MediaResourceInfo info : uris) {
                jsonArray.put(info.getJsonObject());
            }

            jsonObj.putOpt("extra", extra);
            jsonObj.putOpt("ignore", ignore);
            jsonObj.putOpt("uris", jsonArray);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException, " + e.getMessage());
            // Unlike encode, a JSON error here yields an empty string instead of partial JSON.
            return "";
        }
        return jsonObj.toString();
    }

    public List<MediaResourceInfo> getModifyResource() {
        return uris;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isIgnore() {
        return ignore;
    }
}
