/*
 * Moves one room line between clients as UTF-8 JSON. encode writes the five fields, and the byte
 * constructor reads them back. writeToParcel passes the same encoded bytes, so every path goes
 * through encode. Subclasses reuse both directions and differ only in their MessageTag and
 * constructors.
 */
package cn.rongcloud.sealmicandroid.im.message;

import android.os.Parcel;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A line of the chat room from a user: chat text or a room event (content; none for a bare change
 * notice), or an action for one user (targetId: that user is removed from the room); a gift line names
 * the gift. Encoded as JSON.
 */
@MessageTag(value = "SM:RoomMsg", flag = 3)
public class RoomMessage extends MessageContent {

    private static final String TAG = "RoomMessage";
    private String userId;
    private String userName;
    private String content;
    private String targetId;
    private String gift;

    public RoomMessage(String userId, String userName, String content, String targetId) {
        this.userId = userId;
        this.userName = userName;
        this.content = content;
        this.targetId = targetId;
    }

    public RoomMessage(byte[] data) {
        try {
            // optString returns "" for missing keys, so content, targetId and the others come back
            // as "" rather than null. Gift alone defaults to null; for example, a
            // HandOverHostMessage sent with null content decodes with content "".
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            userId = json.optString("userId");
            userName = json.optString("userName");
            content = json.optString("content");
            targetId = json.optString("targetId");
            gift = json.optString("gift", null);
        } catch (JSONException e) {
            // On malformed JSON the error is logged and the message is still built, with the
            // fields left as read so far, possibly all null.
            Log.e(TAG, "decode", e);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // null values leave their keys out
            json.put("userId", userId).put("userName", userName).put("content", content).put("targetId", targetId)
                    .put("gift", gift);
        } catch (JSONException e) {
            Log.e(TAG, "encode", e);
        }
        // Returns bytes even after an encode error, holding whatever keys were put before it.
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries exactly the JSON bytes that the byte constructor decodes.
        dest.writeByteArray(encode());
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getGift() {
        return gift;
    }

    /**
     * The gift is not a constructor argument, so it must be set before encode for it to be sent.
     */
    public void setGift(String gift) {
        this.gift = gift;
    }
}
