/*
 * Spaces the on-screen keys by giving each key half the gap on all four sides, so two neighbours
 * together make one full gap.
 */
package app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;

/**
 * Gaps around the on-screen keys: narrow on the full keyboard, wider on the T9 one.
 */
public class KeyDecoration extends RecyclerView.ItemDecoration {

    /**
     * Read on each layout pass, so after switching keyboards the list needs a new layout before
     * the new gap shows.
     */
    public boolean fullKeys;
    public int spaceFull;
    public int spaceT9;

    public KeyDecoration(Context context) {
        spaceFull = (int) context.getResources().getDimension(R.dimen.search_key_space_full);
        spaceT9 = (int) context.getResources().getDimension(R.dimen.search_key_space_t9);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = (fullKeys ? spaceFull : spaceT9) / 2;
        outRect.set(half, half, half, half);
    }
}
