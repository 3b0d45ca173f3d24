package cn.rongcloud.sealmicandroid.ui.room;

import androidx.lifecycle.ViewModel;

/**
 * State of the chat room screen.
 */
public class ChatRoomViewModel extends ViewModel {
}
