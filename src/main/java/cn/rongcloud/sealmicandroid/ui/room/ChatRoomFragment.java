package cn.rongcloud.sealmicandroid.ui.room;

import androidx.fragment.app.Fragment;

/**
 * The voice chat room (fragment_chat_room); it comes with the chat room issues.
 */
public class ChatRoomFragment extends Fragment {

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
