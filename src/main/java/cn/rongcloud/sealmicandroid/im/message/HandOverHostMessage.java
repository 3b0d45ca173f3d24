/*
 * Carries no content: only the sender's id and name and the target go into the JSON that
 * RoomMessage writes. The byte constructor reads that JSON back through RoomMessage.
 */
package cn.rongcloud.sealmicandroid.im.message;

import io.rong.imlib.MessageTag;

/**
 * The host (userId) offers the host seat to a user on a seat (targetId).
 */
@MessageTag(value = "SM:HandOverHost", flag = 0)
public class HandOverHostMessage extends RoomMessage {

    public HandOverHostMessage(String userId, String userName, String targetId) {
        super(userId, userName, null, targetId);
    }

    public HandOverHostMessage(byte[] data) {
        super(data);
    }
}
