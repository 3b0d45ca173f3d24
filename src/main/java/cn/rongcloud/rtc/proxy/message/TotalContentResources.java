/*
 * Carries a user's complete list of media resources plus an optional extra string, with no ignore
 * flag, as UTF-8 JSON and as a Parcel. The byte constructor first reports the raw JSON text
 * through ReportUtil, then parses the "uris" array into MediaResourceInfo entries. encode writes
 * extra and uris back. The Parcel form holds extra, then the list.
 */
package cn.rongcloud.rtc.proxy.message;

import android.os.Parcel;
import android.os.Parcelable;

import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RCRTC:TotalContentResources",
        flag = 16)
public class TotalContentResources extends MessageContent {
    private static final String TAG = "TotalContentResources";

    private List<MediaResourceInfo> uris = new ArrayList<>();
    private String extra;

    /**
     * Stores the caller's list itself instead of filling the default empty list.
     */
    public TotalContentResources(List<MediaResourceInfo> mediaResourceInfoList) {
        uris = mediaResourceInfoList;
    }

    public TotalContentResources(byte[] data) {
        super(data);
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
            // The decoded text is reported before parsing, so the report is made even when the
            // JSON later fails to parse.
            ReportUtil.report("L-" ,ReportUtil.TAG.REMOTEUSERTOTALCONTENTTAG ,"-S" ,"TotalContent" ,jsonStr);
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // A payload without "uris" leaves the list empty and extra null, even if an "extra"
            // key is present.
            if (jsonObj.has("uris")) {

                if (jsonObj.has("extra")) {
                    extra = jsonObj.getString("extra");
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
            // Parse failures are only logged. Entries added before the failure remain in the list.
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

            // putOpt skips a null extra, so only uris is written when extra was never set.
            jsonObj.putOpt("extra", extra);
            jsonObj.putOpt("uris", jsonArray);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException, " + e.getMessage());
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Null comes back only when UTF-8 is unavailable. A JSON error above just drops the
            // keys not yet added.
            return null;
        }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written without an ignore byte, and read back in the same order by the Parcel
        // constructor.
        dest.writeString(extra);
        dest.writeList(uris);
    }

    public static final Parcelable.Creator<TotalContentResources> CREATOR = new Parcelable.Creator<TotalContentResources>() {
        public TotalContentResources createFromParcel(Parcel source) {
            return new TotalContentResources(source);
        }

        public TotalContentResources[] newArray(int size) {
            return new TotalContentResources[size];
        }
    };

    private TotalContentResources(Parcel in) {
        extra = in.readString();
        // Fills the empty list created by the field initializer, using this class's loader for the
        // entries.
        in.readList(uris, getClass().getClassLoader());
    }

    public List<MediaResourceInfo> getMediaResourceInfo() {
        return uris;
    }
}
