package app.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The secondary kinds of the browse screen's selected primary kind (a list of kind names like the
 * primary one).
 */
public class SecondaryKindAdapter extends PrimaryKindAdapter {

    /**
     * Behaves exactly like PrimaryKindAdapter over the list it is given.
     */
    public SecondaryKindAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView);
    }
}
