/*
 * Tests the room list and the create-room form. beforeStart makes two rooms on the server, so the
 * list's first load already has them. Rows are read through their name TextViews. The fragment in
 * R.id.container shows which screen is open, and its arguments show which room was opened.
 */
package cn.rongcloud.sealmicandroid;

import static cn.rongcloud.sealmicandroid.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.sealmicandroid.common.UserCache;
import cn.rongcloud.sealmicandroid.databinding.FragmentCreateRoomBinding;
import cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment;
import cn.rongcloud.sealmicandroid.ui.room.CreateRoomFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The room list; the rooms it opens join through the IM server and media server stand-ins. */
public class RoomListTest extends ChatRoomTestBase {

    public RoomListTest() {
        super("13900000001");
    }

    @Override
    protected void beforeStart() throws Exception {
        // Runs before the app starts, so the first load shows Room A and Room B.
        server.createRoom("host-a", "Room A");
        server.createRoom("host-b", "Room B");
    }

    @Test
    public void listShowsServerRoomsAndOpensOne() throws Exception {
        await(() -> names().size() == 2);
        // The room created last comes first, so Room B is row 0.
        assertEquals(Arrays.asList("Room B", "Room A"), names());
        // Row 1 is Room A, and its creator host-a is passed to the chat room.
        list().getChildAt(1).performClick();
        await(() -> shown() instanceof ChatRoomFragment);
        assertEquals("host-a", shown().requireArguments().getString(ChatRoomFragment.ROOM_CREATOR));
    }

    @Test
    public void pullDownAtTheTopShowsNewRooms() throws Exception {
        await(() -> names().size() == 2);
        server.createRoom("host-c", "Room C");
        long t = SystemClock.uptimeMillis();
        // Pressing at y 20 and moving down in 40-pixel steps to 220 while the list is at its top
        // is a pull-down, which reloads the list, and Room C, the newest, comes first.
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 220; y += 40) {
            list().dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 220, 0));
        await(() -> names().size() == 3);
        assertEquals("Room C", names().get(0));
    }

    @Test
    public void createdRoomOpensAndIsListed() throws Exception {
        FragmentCreateRoomBinding form = openCreateRoom();
        form.roomNameEdit.setText("My room");
        form.createRoomButton.performClick();
        await(() -> shown() instanceof ChatRoomFragment);
        assertEquals("My room", shown().requireArguments().getString(ChatRoomFragment.ROOM_NAME));
        // The generated id has 1 to 64 characters, each a letter, a digit, +, =, - or _.
        assertTrue(shown().requireArguments().getString(ChatRoomFragment.ROOM_ID).matches("^[A-Za-z0-9+=\\-_]{1,64}$"));
        // The creator is the logged-in user.
        assertEquals(UserCache.get(activity, UserCache.USER_ID),
                shown().requireArguments().getString(ChatRoomFragment.ROOM_CREATOR));

        // Back on the list, the reload has three rooms, with the new one first.
        activity.getSupportFragmentManager().popBackStack();
        await(() -> names().size() == 3);
        assertEquals("My room", names().get(0));
    }

    @Test
    public void emptyNameCreatesNothing() throws Exception {
        FragmentCreateRoomBinding form = openCreateRoom();
        // An empty name shows only a toast, and the list still holds two rooms afterwards.
        form.createRoomButton.performClick();
        assertEquals("Enter a room name", ShadowToast.getTextOfLatestToast());
        activity.getSupportFragmentManager().popBackStack();
        await(() -> names().size() == 2);
    }

    private FragmentCreateRoomBinding openCreateRoom() throws Exception {
        // The title bar's right-hand button opens the create-room form.
        activity.findViewById(R.id.tv_right_title).performClick();
        await(() -> shown() instanceof CreateRoomFragment);
        // The form's binding is recovered from the fragment's root view.
        return DataBindingUtil.getBinding(shown().requireView());
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.main_chatroom_rv);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        // Gives an empty list while the RecyclerView is absent; only laid-out children are read,
        // so rows scrolled off screen are not counted.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.chatroomlist_tv_name)).getText().toString());
        }
        return names;
    }
}
