package app.vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;

import java.util.List;

import app.adapter.BaseItemAdapter;

/**
 * The page column of the favourites/history screen: text rows, a click on one offers to empty the
 * shown kind.
 */
public class PageAdapter extends BaseItemAdapter<KindAdapter.Holder> {

    /** The same list as recyclerView, under the name the fragment uses. */
    public RecyclerView listView;
    public List<String> datas;
    /**
     * Like KindAdapter.count, it must not exceed datas.size().
     */
    public int count;

    public PageAdapter(Context context, RecyclerView listView) {
        super(listView);
        this.listView = listView;
    }

    /** Gives the selected row the focus once the pane lets it in (posted). */
    public void focus() {
        scrollTo(selectedPosition);
    }

    /** Unmarks the selected row as the focus leaves the column. */
    public void unfocus() {
        // The cast holds because onCreateViewHolder only makes KindAdapter.Holder. The result is
        // null when the row is not laid out, and then nothing is unmarked.
        KindAdapter.Holder holder = (KindAdapter.Holder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (holder != null) {
            holder.setSelectedState(false);
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public KindAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares the kind list's row layout and holder, so both columns look alike and unfocus can
        // use setSelectedState.
        return new KindAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kind_item, parent, false));
    }

    @Override
    public void onBindViewHolder(KindAdapter.Holder holder, int position) {
        holder.titleView.setText(datas.get(position));
        bindItem(holder);
    }
}
