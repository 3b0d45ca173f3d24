/*
 * Checks gifts, background music, the microphone and room-sound switches and the debug panel, with
 * u2 acting through im and media. Played audio is watched through a ShadowAudioTrack listener,
 * registered before each test and removed after it. The listener queues the first byte of every
 * buffer written into played, and lastPlayed drains that queue. hostHearsBob sets up the two-way
 * audio that the sound and debug tests need: this user publishes from the host seat, u2's
 * published URIs are stored as its resource, and the test waits until u2's audio stream has a
 * track.
 */
package cn.rongcloud.sealmicandroid;

import static cn.rongcloud.rtc.engine.EngineTestBase.steadyPcmFile;
import static cn.rongcloud.rtc.engine.EngineTestBase.uris;
import static cn.rongcloud.sealmicandroid.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.rtc.api.RCRTCAudioMixer;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.sealmicandroid.im.message.RoomMessage;
import io.rong.imlib.model.Conversation;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSystemClock;

/** Gifts, background music, audio switches and the debug panel, with "u2" acting through the stand-ins. */
public class RoomExtrasTest extends ChatRoomTestBase {

    /**
     * Holds one entry per written buffer, its first byte; a buffer of tone bytes adds 7.
     */
    private final BlockingQueue<Byte> played = new LinkedBlockingQueue<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.add(data[0]);
    /**
     * Keeps the last byte seen across lastPlayed calls, so an empty queue repeats the previous
     * value, starting at 0.
     */
    private int last;

    public RoomExtrasTest() {
        super("13500000001");
    }

    @Before
    public void setUpSpeaker() {
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void tearDownSpeaker() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    /** The app on the host seat publishes; u2 publishes its microphone and the app subscribes. */
    private void hostHearsBob() throws Exception {
        enter(me, "Bob");
        await(() -> media.getResources(roomId, me).contains(me + "_RongCloudRTC"));
        // u2 publishes its microphone on media; the returned URIs are stored as u2's "uris"
        // resource together with the RCRTC:TotalContentResources notice.
        im.setUserResource(roomId, "u2", Collections.singletonMap("uris",
                media.publish(roomId, "u2", "RongCloudRTC", 0)), "RCRTC:TotalContentResources", null);
        await(() -> bobsAudio() != null && bobsAudio().getTrack() != null);
    }

    private RCRTCInputStream bobsAudio() {
        RCRTCRemoteUser bob = RCRTCEngine.getInstance().getRoom().getRemoteUser("u2");
        // Null until the engine's room knows u2.
        return bob == null ? null : bob.getStream("RongCloudRTC", RCRTCMediaType.AUDIO);
    }

    /** Opens the music list and returns its rows. */
    private ViewGroup music() {
        room.chatroomVoice.performClick();
        // The rows are the siblings of the first music row, so the group returned has one child
        // per file.
        return (ViewGroup) dialog().findViewById(R.id.item_bg_audio).getParent();
    }

    private static String text(View row) {
        // Each row is itself a TextView; a row of any other type would throw ClassCastException.
        return ((TextView) row).getText().toString();
    }

    @Test
    public void giftsShowWhoSentWhatToWhom() throws Exception {
        enter("u2", "Bob");
        TestUtil.put(roomId, "u2", "seat0", "u2");
        // Bob in the room manager label shows the app has seen u2 on seat0 before the gift dialog
        // picks its recipient.
        await(() -> room.chatroomRoomManagerTv.getText().toString().equals("Bob"));
        room.chatroomGift.performClick();
        Dialog d = dialog();
        assertEquals("To Bob", ((TextView) d.findViewById(R.id.tv_user_name)).getText().toString());
        RecyclerView grid = d.findViewById(R.id.rv_chat_room_gift);
        // Four gifts are laid out, and child 1 is the Cake.
        assertEquals(4, grid.getChildCount());
        grid.getChildAt(1).performClick();
        d.findViewById(R.id.tv_send_gift).performClick();
        // Sending puts the full sentence, with the sender's name, in the broadcast banner, and
        // only the action in the chat list.
        assertEquals("User 0001 sent Cake to Bob", room.chatroomBroadcastGiftmessage.getText().toString());
        assertEquals("sent Cake to Bob", TestUtil.lastLine(room));

        RoomMessage gift = new RoomMessage("u2", "Bob", "sent Rose to User 0001", null);
        // A RoomMessage that carries a gift name gives the same banner and chat line as a gift
        // sent locally.
        gift.setGift("Rose");
        im.sendMessage("u2", Conversation.ConversationType.RTC_ROOM, roomId, gift);
        await(() -> room.chatroomBroadcastGiftmessage.getText().toString().equals("Bob sent Rose to User 0001"));
        assertEquals("sent Rose to User 0001", TestUtil.lastLine(room));
    }

    @Test
    public void musicNeedsASeatThenMixesSwitchesAndStops() throws Exception {
        // u9 creates the room, so this user starts without a seat.
        enter("u9", "Bob");
        ViewGroup rows = music();
        // Without a seat the list opens with this title, yet both files are still listed.
        assertEquals("Go on a seat to play music", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(2, rows.getChildCount());
        // Once seated, the app publishes its microphone before any music is played.
        TestUtil.put(roomId, "u2", "seat3", me);
        await(() -> media.getResources(roomId, me).contains(me + "_RongCloudRTC"));

        // Any file decodes to one second of 8 kHz mono PCM, 20 ms of work per 100 ms of audio.
        steadyPcmFile(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1600);
        RCRTCAudioMixer mixer = RCRTCAudioMixer.getInstance();
        music().getChildAt(0).performClick();
        // The first tap starts the mix at once, and its duration is the one second the decoder was
        // set to produce.
        assertEquals(1000, mixer.getDurationMillis());
        await(() -> played.contains((byte) 3));
        rows = music();
        // The playing row gets a " (playing)" suffix.
        assertEquals("tone_440.wav (playing)", text(rows.getChildAt(0)));
        // Tapping another file switches to it, and only that row stays marked.
        rows.getChildAt(1).performClick();
        rows = music();
        assertEquals("tone_440.wav", text(rows.getChildAt(0)));
        assertEquals("tone_660.wav (playing)", text(rows.getChildAt(1)));
        // Tapping the playing file again stops the mix: the duration reads 0 and the suffix goes.
        rows.getChildAt(1).performClick();
        assertEquals(0, mixer.getDurationMillis());
        assertEquals("tone_660.wav", text(music().getChildAt(1)));
    }

    @Test
    public void microphoneAndRoomSoundSwitchOffAndOn() throws Exception {
        hostHearsBob();
        room.chatroomMute.performClick();
        // Item 0 of the mute menu toggles the microphone: off publishes state 1 in this user's
        // URIs and shows the voice-in indicator, and on sets state 0 and hides it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> uris(roomId, me).contains("\"state\":1") && room.chatroomVoiceIn.isShown());
        room.chatroomMute.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> uris(roomId, me).contains("\"state\":0") && !room.chatroomVoiceIn.isShown());

        // Bob's microphone hears a tone of bytes 7; room sound off plays silence.
        byte[] tone = new byte[960];
        Arrays.fill(tone, (byte) 7);
        // Every remote frame is replaced by this 960-byte buffer, so while room sound is on, the
        // played buffers start with 7.
        RCRTCEngine.getInstance().getRoom().setRemoteAudioDataListener(frame -> tone);
        await(() -> lastPlayed() == 7);
        room.chatroomMute.performClick();
        // Item 1 toggles room sound: off plays buffers that start with 0 and shows the voice-out
        // indicator, and on brings the 7s back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        await(() -> lastPlayed() == 0 && room.chatroomVoiceOut.isShown());
        room.chatroomMute.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        await(() -> lastPlayed() == 7 && !room.chatroomVoiceOut.isShown());
    }

    @Test
    public void debugPanelShowsTheStatusReports() throws Exception {
        hostHearsBob();
        // A long press on the top bar opens the debug panel.
        room.chatRoomTopBar.performLongClick();
        View panel = room.debugLayout.getRoot();
        assertTrue(panel.isShown());
        ListView streams = room.debugLayout.debugInfoList;
        // Reports follow Robolectric's clock, one a second.
        for (int i = 0; i < 50 && streams.getCount() < 2; i++) {
            // Each step moves the clock one second, gives background threads 50 ms and runs the
            // main looper, for at most 50 steps or until two stream rows exist.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("User " + me, room.debugLayout.debugInfoUid.getText().toString());
        assertTrue(room.debugLayout.debugInfoBitrateSend.getText().toString().startsWith("Send "));
        // Row 1 is u2's received audio; row 0 is not checked.
        assertTrue(text(streams.getAdapter().getView(1, null, streams)).startsWith("Receive u2 audio: "));
        // A tap on the panel hides it as GONE.
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** The first byte of the last buffer played. */
    private int lastPlayed() {
        // Drains the whole queue, so the result is the newest buffer's byte.
        for (Byte b = played.poll(); b != null; b = played.poll()) {
            last = b;
        }
        return last;
    }
}
