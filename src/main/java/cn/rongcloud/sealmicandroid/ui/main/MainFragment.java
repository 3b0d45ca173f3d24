/*
 * Shows the rooms from MainViewModel in a two-column XRecyclerView. Pull to refresh asks for page
 * 0, and reaching the end asks for the next page. Every new list from the model replaces the
 * adapter's list. When loading turns false, the progress bar hides and both of the list's
 * indicators stop. Taps on a card open ChatRoomFragment; the title bar's right text opens
 * CreateRoomFragment.
 */
package cn.rongcloud.sealmicandroid.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.bean.repo.RoomListRepo;
import cn.rongcloud.sealmicandroid.common.divider.GridItemDecoration;
import cn.rongcloud.sealmicandroid.common.listener.RoomListItemOnClickListener;
import cn.rongcloud.sealmicandroid.databinding.MainFragmentBinding;
import cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment;
import cn.rongcloud.sealmicandroid.ui.room.CreateRoomFragment;

/**
 * The room list (main_fragment): a grid of rooms, pull to refresh, load more at the end; a tap opens a
 * room's chat room, the title bar's button the create-room screen.
 */
public class MainFragment extends Fragment implements RoomListItemOnClickListener {

    private static final int COLUMNS = 2;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainFragmentBinding binding = MainFragmentBinding.inflate(inflater, container, false);
        MainViewModel model = new ViewModelProvider(this).get(MainViewModel.class);
        binding.setMainViewModel(model);
        // The title bar's right text is the create-room button and routes to onClickCreateRoom.
        binding.mainTitle.setRightTitle(getString(R.string.create_room), v -> onClickCreateRoom());
        RoomListAdapter adapter = new RoomListAdapter(this);
        XRecyclerView list = binding.mainChatroomRv;
        list.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
        // The gap is 8 dp in pixels; at density 2.0 that is (int)(8 * 2.0) = 16 px.
        list.addItemDecoration(new GridItemDecoration(COLUMNS, (int) (8 * getResources().getDisplayMetrics().density)));
        list.setAdapter(adapter);
        // onRefresh reloads from page 0 and replaces the list; onLoadMore appends the next page.
        list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                model.loadRooms(true);
            }

            @Override
            public void onLoadMore() {
                model.loadRooms(false);
            }
        });
        // Each emission is a whole new list, which the adapter takes as it is.
        model.getRooms().observe(getViewLifecycleOwner(), adapter::setRooms);
        model.getLoading().observe(getViewLifecycleOwner(), loading -> {
            binding.mainProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            // Loading ends on success or failure alike. Both indicators are stopped because the
            // fragment does not track which kind of load ran.
            if (!loading) {
                list.refreshComplete();
                list.loadMoreComplete();
            }
        });
        // Starts the first load through onRefresh each time the view is created; the model ignores
        // it if a load is already running.
        list.refresh();
        return binding.getRoot();
    }

    @Override
    public void onClick(View view, RoomListRepo.RoomsBean room, int position) {
        // The room screen replaces this one and goes on the back stack.
        ChatRoomFragment.open(getParentFragmentManager(), room);
    }

    @Override
    public void onClickCreateRoom() {
        // The back stack entry lets back return to the room list.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.container, new CreateRoomFragment()).addToBackStack(null).commit();
    }
}
