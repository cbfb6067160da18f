package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;

/**
 * The search screen's on-screen keys: one item per entry of keys, the full keyboard or the T9
 * one (taller keys).
 */
public class KeyAdapter extends BaseItemAdapter<KeyAdapter.Holder> {

    public String[] keys;
    public boolean fullKeys;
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
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_key_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.itemView.getLayoutParams().height = (int) holder.itemView.getResources()
                .getDimension(fullKeys ? R.dimen.search_key_height_full : R.dimen.search_key_height_t9);
        holder.keyView.setText(keys[position]);
        bindItem(holder);
    }

    @Override
    public int getItemCount() {
        return keyCount;
    }

    public static class Holder extends RecyclerView.ViewHolder {

        public TextView keyView;

        public Holder(View itemView) {
            super(itemView);
            keyView = (TextView) itemView;
        }
    }
}
