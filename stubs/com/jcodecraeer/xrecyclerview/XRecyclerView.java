// Stand-in for the XRecyclerView library (com.jcodecraeer:xrecyclerview): a list with refresh and load-more.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * No refresh header or loading footer is shown here, unlike the library, which adds both views.
 */
public class XRecyclerView extends RecyclerView {

    private LoadingListener loadingListener;
    private boolean refreshing;
    private boolean loadingMore;
    private float pullY;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /** Starts a refresh, as pulling the list down does. */
    public void refresh() {
        if (loadingListener != null && !refreshing) {
            refreshing = true;
            loadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // A drag down that starts at the top refreshes on release
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pullY = canScrollVertically(-1) ? Float.NaN : e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP
                && e.getY() - pullY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            refresh();
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Scrolled to the end: ask for more, once until loadMoreComplete
        if (state == SCROLL_STATE_IDLE && loadingListener != null && !loadingMore && !refreshing
                && !canScrollVertically(1)) {
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
