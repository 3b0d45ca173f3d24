/*
 * Checks the create-room form's name and asks the app server to create the room. When the server
 * answers with data, the form leaves the back stack and the chat room for the returned room opens
 * in its place.
 */
package cn.rongcloud.sealmicandroid.ui.room;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.bean.repo.RoomListRepo;
import cn.rongcloud.sealmicandroid.common.net.AppServerApi;

/**
 * State of the create-room form: the app server creates the room, then its chat room opens.
 */
public class CreateRoomViewModel extends ViewModel {

    private final MutableLiveData<String> roomName = new MutableLiveData<>();

    public MutableLiveData<String> getRoomName() {
        return roomName;
    }

    /**
     * An empty or null name only shows the hint toast and sends no request.
     */
    public void createRoom(View view, String roomName) {
        if (TextUtils.isEmpty(roomName)) {
            Toast.makeText(view.getContext(), R.string.room_name_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // Resolved before the request starts, so the callback works with this same manager.
        FragmentManager fragmentManager = FragmentManager.findFragment(view).getParentFragmentManager();
        AppServerApi.post(view.getContext(), "room/create", data -> {
            if (data != null) {
                // the chat room takes the form's place: back returns to the room list
                fragmentManager.popBackStack();
                // The reply is turned back into JSON text with toString, parsed into a RoomsBean
                // and handed to ChatRoomFragment.open.
                ChatRoomFragment.open(fragmentManager, new Gson().fromJson(data.toString(), RoomListRepo.RoomsBean.class));
            }
        }, "roomName", roomName);
    }
}
