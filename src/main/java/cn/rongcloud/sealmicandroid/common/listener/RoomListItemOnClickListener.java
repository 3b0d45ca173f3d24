/*
 * Room list callbacks: a tapped room with its RoomsBean data and position, or a separate
 * create-room action with no arguments.
 */
package cn.rongcloud.sealmicandroid.common.listener;

import android.view.View;

import cn.rongcloud.sealmicandroid.bean.repo.RoomListRepo;

public interface RoomListItemOnClickListener {
    void onClick(View view, RoomListRepo.RoomsBean room,int position);
    void onClickCreateRoom();
}
