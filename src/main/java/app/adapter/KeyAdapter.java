package app.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;

/**
 * The search screen's on-screen keys: one item per entry of keys, the full keyboard or the T9
 * one (taller keys).
 */
public class KeyAdapter extends BaseItemAdapter<BaseItemAdapter.TextHolder> {

    public String[] keys;
    public boolean fullKeys;
    /**
     * The item count comes from keyCount, not from keys.length, and binding reads keys[position],
     * so keyCount must not exceed keys.length.
     */
    public int keyCount;
    public int selectedIndex;

    public KeyAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    /** Scrolls to the key and gives it the focus. */
    public void selectItem(int position) {
        scrollTo(position);
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_key_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TextHolder holder, int position) {
        // The height is set on every bind, so views made for the other keyboard are resized when
        // fullKeys changes and the list is refreshed.
        holder.itemView.getLayoutParams().height = (int) holder.itemView.getResources()
                .getDimension(fullKeys ? R.dimen.search_key_height_full : R.dimen.search_key_height_t9);
        holder.titleView.setText(keys[position]);
        bindItem(holder);
    }

    @Override
    public int getItemCount() {
        return keyCount;
    }
}
