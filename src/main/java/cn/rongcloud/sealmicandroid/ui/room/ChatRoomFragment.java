package cn.rongcloud.sealmicandroid.ui.room;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.bean.repo.RoomListRepo;

/**
 * The voice chat room (fragment_chat_room); it comes with the chat room issues.
 */
public class ChatRoomFragment extends Fragment {

    /** Argument keys: the room shown. */
    public static final String ROOM_ID = "roomId";
    public static final String ROOM_NAME = "roomName";
    public static final String ROOM_CREATOR = "roomCreator";

    /** Shows the room's chat room in place of the current screen, which back returns to. */
    public static void open(FragmentManager fragmentManager, RoomListRepo.RoomsBean room) {
        Bundle args = new Bundle();
        args.putString(ROOM_ID, room.getRoomId());
        args.putString(ROOM_NAME, room.getRoomName());
        args.putString(ROOM_CREATOR, room.getCreateUserId());
        ChatRoomFragment fragment = new ChatRoomFragment();
        fragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /**
     * Targets of the layout's bound clicks.
     */
    public class ClickProxy {
        public void hide() {
        }

        public void micManager() {
        }

        public void mic1() {
        }

        public void mic2() {
        }

        public void mic3() {
        }

        public void mic4() {
        }

        public void mic5() {
        }

        public void mic6() {
        }

        public void mic7() {
        }

        public void mic8() {
        }

        public void popupEditText() {
        }

        public void showChangeAudioDialog() {
        }

        public void showBgAudioDialog() {
        }

        public void showGiftDialog() {
        }
    }
}
