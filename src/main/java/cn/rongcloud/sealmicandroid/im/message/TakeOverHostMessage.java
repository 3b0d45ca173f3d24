/*
 * Like HandOverHostMessage, carries no content: the JSON holds the sender, name and target,
 * written and read by RoomMessage.
 */
package cn.rongcloud.sealmicandroid.im.message;

import io.rong.imlib.MessageTag;

/**
 * A user (userId) asks the host (targetId) for the host seat.
 */
@MessageTag(value = "SM:TakeOverHost", flag = 0)
public class TakeOverHostMessage extends RoomMessage {

    public TakeOverHostMessage(String userId, String userName, String targetId) {
        super(userId, userName, null, targetId);
    }

    public TakeOverHostMessage(byte[] data) {
        super(data);
    }
}
