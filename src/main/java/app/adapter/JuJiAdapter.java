package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;

import app.listener.ItemEventListener;

/**
 * The episode grid of the detail screen: the episodes of one page, from startIndex, numbered from 1;
 * the selected episode (the one being played) is shown selected.
 */
public class JuJiAdapter extends BaseItemAdapter<JuJiAdapter.Holder> {

    public Context context;
    /** The absolute index of the page's first episode. */
    public int startIndex;
    public int count;
    /** The absolute index of the selected episode, -1 = none. */
    public int selection = -1;
    /** The page-local position to focus when the grid takes the focus. */
    public int focusPos;

    public JuJiAdapter(Context context) {
        super(null);
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** Shows the episodes start to end (exclusive), selects one (absolute, -1 none), focuses it if asked. */
    public void loadDatas(int start, int end, int selected, boolean focus) {
        startIndex = start;
        count = end - start;
        selection = selected;
        focusPos = selected < 0 ? 0 : selected - start;
        notifyDataSetChanged();
        if (focus) {
            requestItemFocus(focusPos);
        }
    }

    public void clearSelection() {
        setSelection(-1);
    }

    public void setSelection(int index) {
        selection = index;
        notifyDataSetChanged();
    }

    /** Selects the episode at a position of the page; refresh() shows it. */
    public void setSelectedIndex(int position) {
        selection = startIndex + position;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void requestItemFocus(int position) {
        scrollTo(position);
    }

    /** Focuses the episode with this absolute index. */
    public void focusPlayPos(int index) {
        focusPos = index - startIndex;
        requestItemFocus(focusPos);
    }

    public void delVodKindListener(ItemEventListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void clean() {
        release();
        context = null;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_juji_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bindItem(holder);
        holder.titleView.setText(String.valueOf(startIndex + position + 1));
        holder.itemView.setSelected(startIndex + position == selection);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public static class Holder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public Holder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView;
        }
    }
}
