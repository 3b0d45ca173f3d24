package cn.rongcloud.sealmicandroid.ui.room;

import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State of the create-room form. Creating the room comes with the room list issue.
 */
public class CreateRoomViewModel extends ViewModel {

    private final MutableLiveData<String> roomName = new MutableLiveData<>();

    public MutableLiveData<String> getRoomName() {
        return roomName;
    }

    public void createRoom(View view, String roomName) {
    }
}
