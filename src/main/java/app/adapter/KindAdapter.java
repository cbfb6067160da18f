package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.android.cr.vod.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The episode-page strip of the detail screen, one title per page of 40 episodes. The marked page holds
 * the episode being played (its title is coloured); the selected page is the one the episode grid shows.
 */
public class KindAdapter extends BaseItemAdapter<BaseItemAdapter.TextHolder> {

    public List<String> pageTitles = new ArrayList<>();
    public int pageCount;
    /** The page the grid shows, -1 = none. */
    public int selectedPage = -1;
    /** The page of the play position, -1 = none. */
    public int markedPage = -1;
    public TextHolder markedHolder;

    public KindAdapter(Context context) {
        super(null);
        // stable ids let a refresh rebind the items in place, so the focused one keeps the focus
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, since each position is one page of the current title list.
        return position;
    }

    public void setPageTitles(List<String> titles) {
        pageTitles = titles;
        // The count is taken when the list is set. The list is kept as given, so later changes to
        // it are not counted until the next call.
        pageCount = titles.size();
        notifyDataSetChanged();
    }

    public void markPage(int page) {
        markedPage = page;
        notifyDataSetChanged();
    }

    public void selectPage(int page) {
        selectedPage = page;
        notifyDataSetChanged();
    }

    @Override
    public void clean() {
        // Also drops the held holder, so the adapter keeps no item view after cleaning.
        super.clean();
        markedHolder = null;
    }

    @NonNull
    @Override
    public TextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_kind_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TextHolder holder, int position) {
        bindItem(holder);
        holder.titleView.setText(pageTitles.get(position));
        holder.itemView.setSelected(position == selectedPage);
        // markedHolder follows the holder bound at markedPage. It is cleared when that holder is
        // rebound to another page, so it never points at a view showing a different page.
        if (position == markedPage) {
            markedHolder = holder;
        } else if (markedHolder == holder) {
            markedHolder = null;
        }
        // The colour is set on every bind, so a recycled view does not keep the marked colour.
        holder.titleView.setTextColor(position == markedPage
                ? holder.itemView.getResources().getColor(R.color.text_tips, null) : Color.WHITE);
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }
}
