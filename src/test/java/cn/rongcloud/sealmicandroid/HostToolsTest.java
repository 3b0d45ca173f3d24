/*
 * Drives the host and member tools of a chat room through its UI, while other members act by
 * writing room attributes and sending messages through im, then checks the attributes and the
 * screen. Each test first enters a room created either by this user (me) or by u2. The top-bar
 * entries are found by child index, and the buttons inside dialog rows are found by the name each
 * row displays. The app reacts on the main looper and on background threads, so every outcome is
 * polled with await rather than asserted at once.
 */
package cn.rongcloud.sealmicandroid;

import static cn.rongcloud.sealmicandroid.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.sealmicandroid.im.message.HandOverHostMessage;
import cn.rongcloud.sealmicandroid.im.message.RoomMessage;
import cn.rongcloud.sealmicandroid.im.message.TakeOverHostMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The host's tools, with second members acting through the IM server and media server stand-ins. */
public class HostToolsTest extends ChatRoomTestBase {

    public HostToolsTest() {
        super("13600000001");
    }

    /** Enters a room of creator with members u2 and u3 (Bob and Cat) in it. */
    private void enter(String creator) throws Exception {
        enter(creator, "Bob", "Cat");
        // Three online means me plus Bob and Cat, so both joins have reached the app before a test
        // acts.
        await(() -> bar(1).getText().toString().equals("3 online"));
    }

    private Map<String, String> attributes() {
        // Reads the room-type attributes as u2 sees them; tests look in this map for keys such as
        // seat4, req_u3, ban_u2 and user_<me>.
        return im.getOuterData(roomId, "u2", RCAttributeType.ROOM.getValue(), null);
    }

    private void send(String from, MessageContent message) {
        // Posts into the room's RTC_ROOM conversation as user from, so the message reaches the app
        // as if another member had sent it.
        im.sendMessage(from, Conversation.ConversationType.RTC_ROOM, roomId, message);
    }

    /** Waits for a dialog that a message opens. */
    private AlertDialog newDialog() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null);
        // The cast means a message that opens any other kind of Dialog fails here with
        // ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static ViewGroup rows(Dialog d) {
        // Climbs two parents from the first name TextView found, reaching the group that holds one
        // child per user row; with no rows, findViewById gives null and this throws.
        return (ViewGroup) d.findViewById(R.id.tv_online_name).getParent().getParent();
    }

    /** Taps a button in the dialog's row of the named user. */
    private static void tap(Dialog d, String name, int button) {
        // Only the first row whose displayed name matches is clicked, so duplicate names always
        // hit the earliest row.
        for (int i = 0; i < rows(d).getChildCount(); i++) {
            View row = rows(d).getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_online_name)).getText().toString().equals(name)) {
                row.findViewById(button).performClick();
                return;
            }
        }
        // Fails with the missing name instead of letting the test go on with nothing tapped.
        throw new AssertionError(name);
    }

    /** The top bar's row: back, online, line-up, manager, notice. */
    private TextView bar(int child) {
        // Indexes count from 0 in the order listed above; for example, bar(2) is the line-up
        // entry, which reads "Line-up 3" while three requests are pending.
        return (TextView) ((ViewGroup) room.chatRoomTopBar.getChildAt(1)).getChildAt(child);
    }

    @Test
    public void lineUpPutsOnSeatRefusesAndDropsUsersWhoLeft() throws Exception {
        enter(me);
        // A req_<user> key holding a seat number is a seat request: u2 asks for seat 4 and u3 for
        // seat 5.
        TestUtil.put(roomId, "u2", "req_u2", "4");
        TestUtil.put(roomId, "u3", "req_u3", "5");
        // u4 joins the RTC room without being entered as a member, so that it can leave below.
        im.joinRTCRoom(roomId, "u4", null);
        TestUtil.put(roomId, "u4", "req_u4", "6");
        await(() -> bar(2).getText().toString().equals("Line-up 3"));
        // When u4 leaves, the count drops from 3 to 2, although the test never deletes req_u4.
        im.exitRTCRoom(roomId, "u4");
        await(() -> bar(2).getText().toString().equals("Line-up 2"));
        bar(2).performClick();
        Dialog d = dialog();
        // Only the two users still in the room are listed.
        assertEquals(2, rows(d).getChildCount());
        tap(d, "Bob", R.id.tv_go_mic);
        // Approving Bob moves his request into seat4 and deletes req_u2.
        await(() -> "u2".equals(attributes().get("seat4")) && !attributes().containsKey("req_u2"));
        await(() -> bar(2).getText().toString().equals("Line-up 1"));
        bar(2).performClick();
        // Refusing Cat deletes req_u3 and leaves seat5 unassigned.
        tap(dialog(), "Cat", R.id.tv_refuse);
        await(() -> !attributes().containsKey("req_u3"));
        assertNull(attributes().get("seat5"));
    }

    @Test
    public void memberAsksForSeatAndGoesOnItWhenTheHostAgrees() throws Exception {
        // u2 created the room, so this user is an ordinary member.
        enter("u2");
        TestUtil.put(roomId, "u2", "seat0", "u2");
        // A member tapping empty seat 7 files a request, stored as req_<me> = "7".
        room.chatroomMpMic7.performClick();
        await(() -> "7".equals(attributes().get("req_" + me)));
        // While the request is pending, the line-up entry shows only a toast.
        bar(2).performClick();
        assertEquals("Your seat request is pending", ShadowToast.getTextOfLatestToast());
        // The host grants the seat by writing seat7 = me; once seated, the app publishes its
        // microphone as the resource <me>_RongCloudRTC.
        TestUtil.put(roomId, "u2", "seat7", me);
        await(() -> media.getResources(roomId, me).contains(me + "_RongCloudRTC"));
        room.chatroomMpMic7.performClick();
        // Item 0 of the seat menu leaves the seat: seat7 is cleared and the published resources
        // read "[]".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> !attributes().containsKey("seat7") && media.getResources(roomId, me).equals("[]"));
    }

    @Test
    public void roomManagerBansConnectsKicksAndUnlocks() throws Exception {
        enter(me);
        // bar(3) is the manager entry; its dialog lists users with ban, connect and kick buttons.
        bar(3).performClick();
        tap(dialog(), "Bob", R.id.tv_ban);
        await(() -> attributes().containsKey("ban_u2"));
        bar(3).performClick();
        tap(dialog(), "Bob", R.id.tv_connect);
        await(() -> "u2".equals(attributes().get("seat1")));
        bar(3).performClick();
        tap(dialog(), "Bob", R.id.tv_kick);
        // Asserted without await, because the kick line is already in the chat list when
        // performClick returns.
        assertEquals("removed Bob from the room", TestUtil.lastLine(room));

        // The manager dialog's neutral button opens a second dialog of banned users; Bob is its
        // only row, and unlocking him deletes ban_u2.
        bar(3).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Dialog unlock = dialog();
        assertEquals("Bob", ((TextView) unlock.findViewById(R.id.tv_online_name)).getText().toString());
        unlock.findViewById(R.id.tv_unlock_mic).performClick();
        await(() -> !attributes().containsKey("ban_u2"));
    }

    @Test
    public void hostBansTheMicAndRemovesTheUser() throws Exception {
        enter("u2");
        // A ban_<me> key, whatever its value, disables this user's microphone on the engine's
        // default audio stream.
        TestUtil.put(roomId, "u2", "ban_" + me, "me");
        await(() -> RCRTCEngine.getInstance().getDefaultAudioStream().isMicrophoneDisable());
        im.deleteOuterData(roomId, "u2", RCAttributeType.ROOM.getValue(), new String[]{"ban_" + me}, "SM:RoomMsg", "{}");
        await(() -> !RCRTCEngine.getInstance().getDefaultAudioStream().isMicrophoneDisable());
        // A RoomMessage addressed to me with "removed you" makes the app leave: it returns to the
        // room list, shows a toast and drops the user_<me> attribute.
        send("u2", new RoomMessage("u2", "Bob", "removed you", me));
        await(() -> activity.findViewById(R.id.main_chatroom_rv) != null);
        assertEquals("You were removed from the room", ShadowToast.getTextOfLatestToast());
        await(() -> !attributes().containsKey("user_" + me));
    }

    @Test
    public void noticeShowsTheRoomsNotice() throws Exception {
        enter("u2");
        bar(4).performClick();
        // The notice appears in the standard AlertDialog message view.
        TextView notice = dialog().findViewById(android.R.id.message);
        assertTrue(notice.getText().toString().startsWith("Welcome to Room!"));
    }

    @Test
    public void hostHandsOverAndTheUserAgrees() throws Exception {
        enter("u2");
        TestUtil.put(roomId, "u2", "seat0", "u2");
        // This user sits on seat2 under the default name "User 0001".
        TestUtil.put(roomId, "u2", "seat2", me);
        await(() -> room.chatroomMicname2.getText().toString().equals("User 0001"));
        // u2 hands the host role to me; accepting swaps the seats, so me moves to seat0 and u2 to
        // seat2, and the manager entry appears for the new host.
        send("u2", new HandOverHostMessage("u2", "Bob", me));
        newDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> me.equals(attributes().get("seat0")) && "u2".equals(attributes().get("seat2")));
        await(() -> bar(3).isShown());
    }

    @Test
    public void hostAgreesToTakeOver() throws Exception {
        enter(me);
        TestUtil.put(roomId, "u2", "seat1", "u2");
        await(() -> room.chatroomMicname1.getText().toString().equals("Bob"));
        // Here u2 asks to take over from the host; accepting swaps seat0 and seat1 the other way
        // round.
        send("u2", new TakeOverHostMessage("u2", "Bob", me));
        newDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "u2".equals(attributes().get("seat0")) && me.equals(attributes().get("seat1")));
    }

    @Test
    public void onlineMembersFollowUsersComingAndGoing() throws Exception {
        enter(me);
        bar(1).performClick();
        RecyclerView list = dialog().findViewById(R.id.rv_room_member);
        // The list follows the room while the dialog stays open: it shows 3 users, then 2 after u3
        // leaves.
        await(() -> list.getAdapter().getItemCount() == 3);
        im.exitRTCRoom(roomId, "u3");
        await(() -> list.getAdapter().getItemCount() == 2);
    }
}
