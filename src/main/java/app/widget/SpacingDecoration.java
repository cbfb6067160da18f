/*
 * Splits the spacing between columns so every cell gives up the same total width and no gap sits
 * at the grid's outer edges; every row after the first gets the spacing above it.
 */
package app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;

/**
 * Even gaps between the cells of a grid of spanCount columns, and between its rows.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spanCount;
    public final int spacing;

    public SpacingDecoration(Context context, int spanCount) {
        this.spanCount = spanCount;
        this.spacing = (int) context.getResources().getDimension(R.dimen.grid_item_spacing);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // With spanCount 3 and spacing 30: column 0 gets left 0 and right 20, column 1 gets 10 and
        // 10, column 2 gets 20 and 0.
        outRect.left = spacing * column / spanCount;
        outRect.right = spacing - spacing * (column + 1) / spanCount;
        outRect.top = position >= spanCount ? spacing : 0;
    }
}
