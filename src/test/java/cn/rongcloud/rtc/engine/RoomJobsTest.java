/*
 * Runs everyday room work end to end against the IM and media servers. It covers join and leave,
 * publishing the local mic and camera, seeing and subscribing u2's streams, and mute and leave
 * events. It also covers attributes, roles, room messages and failures that must reach the caller.
 * u2 acts by calling the servers directly, and each step then waits for the matching event or
 * result on the base class queues. Note is a small message type that u1 sends and u2 answers with.
 */
package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCSubscribeState;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.stream.RCInputStreamImpl;
import cn.rongcloud.rtc.proxy.message.PublishResourceMessage;

import io.rong.imlib.IMServer;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
/** Room jobs through RCRTCEngine (setup and helpers in EngineTestBase). */
public class RoomJobsTest extends EngineTestBase {
    @Test
    public void joinPublishMicSeeRemoteStreamSubscribeItAndLeave() throws Exception {
        RCRTCRoom room = join();
        room.getLocalUser().publishStream(engine.getDefaultAudioStream(), done());
        assertEquals("ok", next());
        // getResources returns the server's list as JSON text, so finding the resource id in it is
        // enough.
        assertTrue(media.getResources(roomId, "u1").contains("u1_RongCloudRTC"));

        IMServer.getInstance().joinRTCRoom(roomId, "u2", null);
        // The joined event shows that u2 is known before its publish is announced.
        assertEquals("joined", nextEvent()[0]);
        List<RCRTCInputStream> streams = publishRemote("RongCloudRTC", 0);
        room.getLocalUser().subscribeStreams(streams, done());
        assertEquals("ok", next());
        // The subscribe callback can come before the remote track is attached, hence the wait.
        awaitTrack(streams.get(0), "u2_RongCloudRTC_0");

        RCRTCEngine.getInstance().leaveRoom(done());
        assertEquals("ok", next());
        // After u1 leaves, only u2 remains at the IM server.
        assertEquals(1, IMServer.getInstance().getRTCUsers(roomId).size());
        // Removal at the media server may finish after the leave callback, so it is awaited until
        // the list reads [].
        await("u1's resources gone", () -> media.getResources(roomId, "u1").equals("[]"));
    }

    @Test
    public void publishAndUnpublishMicAndCamera() throws Exception {
        RCRTCRoom room = join();
        room.getLocalUser().publishStream(engine.getDefaultAudioStream(), done());
        assertEquals("ok", next());
        room.getLocalUser().publishStream(engine.getDefaultVideoStream(), done());
        assertEquals("ok", next());
        String uris = uris(roomId, "u1");
        // Both announced resources carry their media type: 0 for the mic and 1 for the camera.
        assertTrue(uris, uris.contains("\"mediaType\":0") && uris.contains("\"mediaType\":1"));
        // The announced list and the media server's list must hold the same number of resources.
        assertEquals(new JSONArray(uris).length(), new JSONArray(media.getResources(roomId, "u1")).length());

        room.getLocalUser().unpublishStream(engine.getDefaultVideoStream(), done());
        assertEquals("ok", next());
        room.getLocalUser().unpublishStream(engine.getDefaultAudioStream(), done());
        assertEquals("ok", next());
        // After both unpublishes, both the announcement and the media server hold an empty JSON
        // array.
        assertEquals("[]", uris(roomId, "u1"));
        assertEquals("[]", media.getResources(roomId, "u1"));
    }

    @Test
    public void subscribeAndUnsubscribeRemoteStreams() throws Exception {
        IMServer.getInstance().joinRTCRoom(roomId, "u2", null);
        // The audio is published at the media server but not announced, so the first announcement,
        // made by publishRemote, reports both streams at once.
        media.publish(roomId, "u2", "RongCloudRTC", 0);
        RCRTCRoom room = join();
        List<RCRTCInputStream> streams = publishRemote("RongCloudRTC", 1);
        assertEquals(2, streams.size());
        room.getLocalUser().subscribeStreams(streams, done());
        assertEquals("ok", next());
        RCRTCInputStream audio = room.getRemoteUser("u2").getStream("RongCloudRTC", RCRTCMediaType.AUDIO);
        RCRTCInputStream video = room.getRemoteUser("u2").getStream("RongCloudRTC", RCRTCMediaType.VIDEO);
        awaitTrack(audio, "u2_RongCloudRTC_0");
        awaitTrack(video, "u2_RongCloudRTC_1");

        room.getLocalUser().unsubscribeStream(video, done());
        assertEquals("ok", next());
        // Unsubscribing one stream resets only that stream to INIT; the audio stays SUBSCRIBED.
        assertEquals(RCRTCSubscribeState.INIT, ((RCInputStreamImpl) video).getSubscribeState());
        assertEquals(RCRTCSubscribeState.SUBSCRIBED, ((RCInputStreamImpl) audio).getSubscribeState());

        // Removing the video at the media server and announcing what remains leads to an unpublish
        // event that names only the video.
        String uris = media.unpublish(roomId, "u2", "RongCloudRTC", 1);
        IMServer.getInstance().setUserResource(roomId, "u2", Collections.singletonMap("uris", uris),
                "RCRTC:TotalContentResources", null);
        Object[] event = nextEvent();
        assertEquals("unpublished", event[0]);
        assertEquals(Collections.singletonList(video), event[2]);
        // The audio can still be unsubscribed after its sibling has been unpublished.
        room.getLocalUser().unsubscribeStream(audio, done());
        assertEquals("ok", next());
    }

    @Test
    public void aPublishMessageReportsOnlyTheResourcesNotKnownYet() throws Exception {
        RCRTCRoom room = join();
        IMServer.getInstance().joinRTCRoom(roomId, "u2", null);
        nextEvent();
        publishRemote("RongCloudRTC", 0);
        // The message carries u2's full uris, audio as well as the new video.
        String uris = media.publish(roomId, "u2", "RongCloudRTC", 1);
        IMServer.getInstance().sendMessage("u2", Conversation.ConversationType.RTC_ROOM, roomId,
                new PublishResourceMessage(("{\"uris\":" + uris + "}").getBytes(StandardCharsets.UTF_8)));
        Object[] event = nextEvent();
        assertEquals("published", event[0]);
        // Only the video, which the room did not know yet, is reported, although the message
        // carried both resources.
        assertEquals(Collections.singletonList(room.getRemoteUser("u2").getStream("RongCloudRTC", RCRTCMediaType.VIDEO)), event[2]);
        assertEquals(2, room.getRemoteUser("u2").getStreams().size());
    }

    @Test
    public void remoteMembersJoinMuteAndLeave() throws Exception {
        RCRTCRoom room = join();
        IMServer.getInstance().joinRTCRoom(roomId, "u2", null);
        Object[] event = nextEvent();
        assertEquals("joined", event[0]);
        assertEquals("u2", ((RCRTCRemoteUser) event[1]).getUserId());
        publishRemote("RongCloudRTC", 0);
        publishRemote("RongCloudRTC", 1);

        // Muting and then unmuting both streams reports muted true, then false, for each kind.
        String normal = media.getResources(roomId, "u2");
        for (boolean muted : new boolean[]{true, false}) {
            // For the muted round, every state 0 in the JSON text becomes 1; the unmuted round
            // announces the unchanged list.
            String uris = muted ? normal.replace("\"state\":0", "\"state\":1") : normal;
            IMServer.getInstance().setUserResource(roomId, "u2", Collections.singletonMap("uris", uris),
                    "RCRTC:TotalContentResources", null);
            Map<Object, Object> mutes = new HashMap<>();
            // The two mute events may come in either order, so they are gathered into a map keyed
            // by event name, with the flag as value.
            for (int i = 0; i < 2; i++) {
                event = nextEvent();
                mutes.put(event[0], event[2]);
            }
            Map<Object, Object> expected = new HashMap<>();
            expected.put("muteAudio", muted);
            expected.put("muteVideo", muted);
            assertEquals(expected, mutes);
        }

        IMServer.getInstance().exitRTCRoom(roomId, "u2");
        event = nextEvent();
        assertEquals("left", event[0]);
        assertEquals("u2", ((RCRTCRemoteUser) event[1]).getUserId());
        // u2's remote user is already removed by the time the left event is delivered.
        assertTrue(room.getRemoteUsers().isEmpty());
        // The room renegotiates after a member leaves; the room's next media job queues behind it.
        room.getLocalUser().publishStream(engine.getDefaultAudioStream(), done());
        assertEquals("ok", next());
    }

    @Test
    public void attributesRoleAndRoomMessages() throws Exception {
        RCRTCRoom room = join();
        room.setRoomAttribute("topic", "music", null, done());
        assertEquals("ok", next());
        room.getLocalUser().setAttributeValue("seat", "3", null, done());
        assertEquals("ok", next());
        room.getRoomAttributes(Collections.singletonList("topic"), dataResult());
        // Reading back asks for one key and gets a map with only that key.
        assertEquals(Collections.singletonMap("topic", "music"), next());
        room.getLocalUser().getAttributes(null, dataResult());
        assertEquals(Collections.singletonMap("seat", "3"), next());
        room.deleteRoomAttributes(Collections.singletonList("topic"), null, done());
        assertEquals("ok", next());
        room.getRoomAttributes(Collections.singletonList("topic"), dataResult());
        // A deleted key is simply absent, giving an empty map rather than an error.
        assertEquals(Collections.emptyMap(), next());

        room.getLocalUser().setRole("host", done());
        assertEquals("ok", next());
        // The role lands in u1's member data at the IM server; get(0) is u1, the only member at
        // this point.
        assertEquals("host", IMServer.getInstance().getRTCUsers(roomId).get(0).getData().get("role"));

        // u2 joins before the send so the room has a recipient; its joined event is consumed.
        IMServer.getInstance().joinRTCRoom(roomId, "u2", null);
        nextEvent();
        room.sendMessage(new Note("hello"), new IRongCallback.ISendMessageCallback() {
            @Override
            public void onSuccess(Message message) {
                results.add("sent");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                results.add(errorCode);
            }
        });
        assertEquals("sent", next());
        // Registered before u2 sends, so the incoming message can be turned back into a Note.
        RongIMClient.registerMessageType(Note.class);
        IMServer.getInstance().sendMessage("u2", Conversation.ConversationType.RTC_ROOM, roomId, new Note("hi"));
        Object[] event = nextEvent();
        assertEquals("message", event[0]);
        assertEquals("hi", ((Note) ((Message) event[1]).getContent()).text);
    }

    @Test
    public void mediaServerFailureReachesTheCaller() throws Exception {
        RCRTCRoom room = join();
        RCRTCEngine.getInstance().setMediaServerUrl("http://127.0.0.1:1");
        try {
            room.getLocalUser().publishStream(engine.getDefaultAudioStream(), done());
            // Nothing listens on port 1, and the failure reaches the publish callback as an HTTP
            // response error.
            assertEquals(RTCErrorCode.RongRTCCodeHttpResponseError, next());
        } finally {
            RCRTCEngine.getInstance().setMediaServerUrl(null);
        }
        // The same publish succeeds once the URL is reset with null, so the failed request left
        // the room usable.
        room.getLocalUser().publishStream(engine.getDefaultAudioStream(), done());
        assertEquals("ok", next());
    }

    @Test
    public void joinWorksAfterAFailedJoin() throws Exception {
        RongIMClient.getInstance().disconnect();
        // The engine still believes IM is connected, so the join reaches the IM client and fails there.
        engine.onIMConnectChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        RCRTCEngine.getInstance().joinRoom(roomId, dataResult());
        // The IM client's error value comes back converted into the RTCErrorCode of the same
        // value.
        assertEquals(RTCErrorCode.valueOf(RongIMClient.ErrorCode.RC_NET_CHANNEL_INVALID.getValue()), next());
        connect();
        // After logging in again the join must succeed; join fails the test if its result is not a
        // room.
        join();
    }

    /** An app's own message. */
    @MessageTag(value = "Test:Note", flag = 3)
    public static class Note extends MessageContent {
        final String text;

        /**
         * Package-private, used to build outgoing notes.
         */
        Note(String text) {
            this.text = text;
        }

        public Note(byte[] data) {
            text = new String(data, StandardCharsets.UTF_8);
        }

        @Override
        public byte[] encode() {
            return text.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
        }
    }
}
