/*
 * Runs the chat room screen with the app logged in as 13700000001 and a second member u2 driven
 * from the test thread through the IM server and media server. The first test has the app create
 * the room, so its user takes seat0 and publishes the microphone; u2 then publishes audio and
 * takes seat3, and the app must show u2's name and subscribe to its audio. The second has u9
 * create the room, exchanges chat messages both ways, then leaves with the back button.
 */
package cn.rongcloud.sealmicandroid;

import static cn.rongcloud.sealmicandroid.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.sealmicandroid.databinding.FragmentChatRoomBinding;
import cn.rongcloud.sealmicandroid.im.message.RoomMessage;
import io.rong.imlib.model.Conversation;

import java.util.Collections;
import org.junit.Test;

/** The chat room with a second member "u2" acting through the IM server and media server stand-ins. */
public class ChatRoomTest extends ChatRoomTestBase {

    public ChatRoomTest() {
        super("13700000001");
    }

    @Test
    public void hostSeatPublishesMicAndMemberOnSeatIsSubscribed() throws Exception {
        String roomId = TestUtil.enter(activity, server, me);
        FragmentChatRoomBinding room = TestUtil.room(activity);
        assertEquals("Room", ((TextView) room.chatRoomTopBar.getChildAt(0)).getText().toString());
        im.joinRTCRoom(roomId, "u2", null);
        // Entering as creator puts me into seat0 of the room attributes; the microphone stream
        // me_RongCloudRTC then shows among my resources at the media server.
        await(() -> me.equals(im.getOuterData(roomId, "u2", RCAttributeType.ROOM.getValue(), null).get("seat0")));
        await(() -> media.getResources(roomId, me).contains(me + "_RongCloudRTC"));
        // The manager label ends in the same four digits as the phone number passed to the
        // constructor.
        assertEquals("User 0001", room.chatroomRoomManagerTv.getText().toString());

        // u2's stream is registered both at the media server and as u2's resource at the IM
        // server; the name and seat3 attributes then make the app show Bob on mic 3 and subscribe,
        // giving the remote audio stream a track.
        im.setUserResource(roomId, "u2", Collections.singletonMap("uris", media.publish(roomId, "u2", "RongCloudRTC", 0)),
                "RCRTC:TotalContentResources", null);
        TestUtil.put(roomId, "u2", "user_u2", "Bob");
        TestUtil.put(roomId, "u2", "seat3", "u2");
        await(() -> room.chatroomMicname3.getText().toString().equals("Bob"));
        RCRTCInputStream audio = RCRTCEngine.getInstance().getRoom().getRemoteUser("u2")
                .getStream("RongCloudRTC", RCRTCMediaType.AUDIO);
        await(() -> audio.getTrack() != null);
    }

    @Test
    public void chatReachesTheOtherMemberAndBackLeavesBothRooms() throws Exception {
        // Created by u9, so the app's user is a plain member and takes no seat, as the null seat0
        // check below shows.
        String roomId = TestUtil.enter(activity, server, "u9");
        FragmentChatRoomBinding room = TestUtil.room(activity);
        im.joinChatRoom(roomId, "u2");
        im.sendMessage("u2", Conversation.ConversationType.CHATROOM, roomId, new RoomMessage("u2", "Bob", "hi", null));
        await(() -> "hi".equals(TestUtil.lastLine(room)));
        // The message button opens the input bar, whose first child is the text field and second
        // the send button.
        room.chatroomMessage.performClick();
        ((EditText) room.rcExtension.getChildAt(0)).setText("hello");
        room.rcExtension.getChildAt(1).performClick();
        await(() -> "hello".equals(TestUtil.lastLine(room)));
        assertNull(im.getOuterData(roomId, me, RCAttributeType.ROOM.getValue(), null).get("seat0"));

        ((ViewGroup) room.chatRoomTopBar.getChildAt(1)).getChildAt(0).performClick();
        // The back button returns to the room list and the app leaves the RTC room, emptying its
        // users; sending to the chat room as me still gets a non-null result.
        await(() -> activity.findViewById(R.id.main_chatroom_rv) != null);
        await(() -> im.getRTCUsers(roomId).isEmpty());
        assertTrue(im.sendMessage(me, Conversation.ConversationType.CHATROOM, roomId, new RoomMessage(me, "", "x", null)) != null);
    }
}
