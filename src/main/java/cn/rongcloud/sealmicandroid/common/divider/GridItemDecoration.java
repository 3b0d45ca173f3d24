/*
 * Insets each RecyclerView grid cell so the column gaps come out evenly spaced. The column index
 * is the adapter position modulo column, and it sets the left and right insets; every row after
 * the first also gets space above it.
 */
package cn.rongcloud.sealmicandroid.common.divider;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int column;

    private int space;

    public GridItemDecoration(int column, int space) {
        this.column = column;
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        int colSpace = column + 1;

        // Each cell's share of the horizontal gaps, truncated to int. For example, with column 3
        // and space 10 this gives decoration 13, so columns 0, 1 and 2 get left/right insets of
        // 10/3, 7/6 and 4/9.
        int decoration = space * colSpace / column;

        outRect.left = (int)(space * (1.0 + position % column) - decoration * (position % column));
        outRect.right = (int)(decoration * (1.0 + position % column) - space * (1.0 + position % column));

        if (position >= column) {
            outRect.top = space;
        }
    }
}
