/*
 * Message content carrying a list of user states in three forms: parsed from JSON bytes by the
 * byte[] constructor, written back to JSON by encode(), and passed through a Parcel with
 * writeToParcel and CREATOR. getUserStates returns the live list itself, so callers see and can
 * change it.
 */
package cn.rongcloud.rtc.proxy.message;

import android.os.Parcel;
import android.os.Parcelable;

import cn.rongcloud.rtc.proxy.message.messagebeans.UserState;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sent to a room when users join, leave or go offline. JSON: {"users":[{"userId":"u1","state":0}]},
 * with the state values of UserState.State (0 join, 1 left, 2 offline).
 */
@MessageTag(value = "RCRTC:RoomUserState", flag = 16)
public class RoomUserStateMessage extends MessageContent {
    private static final String TAG = "RoomUserStateMessage";

    /**
     * Initialised here so that the Parcel constructor can fill it and a failed parse leaves an
     * empty list rather than null.
     */
    private List<UserState> users = new ArrayList<>();

    public RoomUserStateMessage(byte[] data) {
        super(data);
        try {
            // A missing key, a wrong type or bad JSON throws JSONException, which is logged and
            // ends the parse. Users read before the fault stay, so a bad third entry leaves two.
            JSONArray array = new JSONObject(new String(data, StandardCharsets.UTF_8)).getJSONArray("users");
            for (int i = 0; i < array.length(); i++) {
                JSONObject user = array.getJSONObject(i);
                users.add(new UserState(user.getString("userId"), UserState.State.valueOf(user.getInt("state"))));
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * Reads the users in the order writeToParcel wrote them; the parcel holds nothing else.
     */
    private RoomUserStateMessage(Parcel in) {
        in.readTypedList(users, UserState.CREATOR);
    }

    public List<UserState> getUserStates() {
        return users;
    }

    @Override
    public byte[] encode() {
        JSONArray array = new JSONArray();
        try {
            for (UserState user : users) {
                // The state goes out as its numeric value, the same form the byte[] constructor
                // reads back.
                array.put(new JSONObject().put("userId", user.getUserId()).put("state", user.getState().getValue()));
            }
            return new JSONObject().put("users", array).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the list is written; no data from the MessageContent base goes into the parcel.
        dest.writeTypedList(users);
    }

    public static final Parcelable.Creator<RoomUserStateMessage> CREATOR = new Parcelable.Creator<RoomUserStateMessage>() {
        @Override
        public RoomUserStateMessage createFromParcel(Parcel source) {
            return new RoomUserStateMessage(source);
        }

        @Override
        public RoomUserStateMessage[] newArray(int size) {
            return new RoomUserStateMessage[size];
        }
    };
}
