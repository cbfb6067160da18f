package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.android.cr.vod.R;

/**
 * The episode grid of the detail screen: the episodes of one page, from startIndex, numbered from 1;
 * the selected episode (the one being played) is shown selected.
 */
public class JuJiAdapter extends BaseItemAdapter<BaseItemAdapter.TextHolder> {

    /** The absolute index of the page's first episode. */
    public int startIndex;
    public int count;
    /** The absolute index of the selected episode, -1 = none. */
    public int selection = -1;
    /** The page-local position to focus when the grid takes the focus. */
    public int focusPos;

    public JuJiAdapter(Context context) {
        super(null);
        // stable ids let a refresh rebind the items in place, so the focused one keeps the focus
        setHasStableIds(true);
    }

    /**
     * The id is the absolute episode index, so ids differ from page to page. For example, the page
     * from 40 has ids 40 to 79.
     */
    @Override
    public long getItemId(int position) {
        return startIndex + position;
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

    /** Focuses the episode with this absolute index. */
    public void focusPlayPos(int index) {
        // An index outside the page is ignored by scrollTo().
        focusPos = index - startIndex;
        requestItemFocus(focusPos);
    }

    @NonNull
    @Override
    public TextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_juji_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TextHolder holder, int position) {
        bindItem(holder);
        // Labels are 1-based: position 0 of the page from 40 shows "41".
        holder.titleView.setText(String.valueOf(startIndex + position + 1));
        holder.itemView.setSelected(startIndex + position == selection);
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
