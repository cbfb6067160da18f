/*
 * Puts the grid spacing dimension to the right of every item, the last one included, and no offset
 * on the other sides.
 */
package app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;

/**
 * A gap after each item of a horizontal list.
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;

    public ListItemDecoration(Context context) {
        spacing = (int) context.getResources().getDimension(R.dimen.grid_item_spacing);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // The last item gets the gap too, leaving that space at the end of the list.
        outRect.set(0, 0, spacing, 0);
    }
}
