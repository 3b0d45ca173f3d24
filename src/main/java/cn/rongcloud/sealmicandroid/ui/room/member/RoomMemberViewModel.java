package cn.rongcloud.sealmicandroid.ui.room.member;

import androidx.lifecycle.ViewModel;

/**
 * State of the online member list.
 */
public class RoomMemberViewModel extends ViewModel {
}
