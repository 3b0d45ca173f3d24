/*
 * Keeps the room list and a loading flag for MainFragment and fetches pages of PAGE_SIZE rooms
 * from room/list. A refresh starts at page 0 and replaces the list; a load-more asks for nextPage
 * and appends. Every result is published as a new list, and loading guards against overlapping
 * requests.
 */
package cn.rongcloud.sealmicandroid.ui.main;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.sealmicandroid.bean.repo.RoomListRepo;
import cn.rongcloud.sealmicandroid.common.net.AppServerApi;

/**
 * State of the room list screen (main_fragment): the rooms loaded page by page, and whether a load runs.
 */
public class MainViewModel extends AndroidViewModel {

    /**
     * Sent as the size parameter with every request.
     */
    private static final int PAGE_SIZE = 10;
    private final MutableLiveData<List<RoomListRepo.RoomsBean>> rooms = new MutableLiveData<>(new ArrayList<>());
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    /**
     * The page a load-more asks for; it starts at 0 and moves on only after a successful load.
     */
    private int nextPage;

    public MainViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<RoomListRepo.RoomsBean>> getRooms() {
        return rooms;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    /** Loads the first page again (refresh) or the next page (load more); one load at a time. */
    public void loadRooms(boolean refresh) {
        // loading starts as false, so getValue is never null here. A call made during a load,
        // refresh or not, is simply dropped.
        if (loading.getValue()) {
            return;
        }
        // page is captured now so that the callback's nextPage update uses the page that was
        // actually requested.
        int page = refresh ? 0 : nextPage;
        loading.setValue(true);
        AppServerApi.post(getApplication(), "room/list", data -> {
            // Cleared before the data check, so a failed request also ends the loading state.
            loading.setValue(false);
            if (data != null) {
                List<RoomListRepo.RoomsBean> list = new ArrayList<>();
                if (!refresh) {
                    // A load-more copies the current rooms first, then the new page is appended
                    // after them.
                    list.addAll(rooms.getValue());
                }
                list.addAll(new Gson().fromJson(data.toString(), RoomListRepo.class).getRooms());
                // Example: a refresh loads page 0 and sets nextPage to 1; a load-more then asks
                // for page 1, appends it and sets nextPage to 2. A failed load leaves nextPage as
                // it was.
                nextPage = page + 1;
                rooms.setValue(list);
            }
        }, "page", String.valueOf(page), "size", String.valueOf(PAGE_SIZE));
    }
}
