package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;

import java.util.ArrayList;
import java.util.List;

import app.listener.ItemEventListener;

/**
 * The episode-page strip of the detail screen, one title per page of 40 episodes. The marked page holds
 * the episode being played (its title is coloured); the selected page is the one the episode grid shows.
 */
public class KindAdapter extends BaseItemAdapter<KindAdapter.Holder> {

    public Context context;
    public List<String> pageTitles = new ArrayList<>();
    public int pageCount;
    /** The page the grid shows, -1 = none. */
    public int selectedPage = -1;
    /** The page of the play position, -1 = none. */
    public int markedPage = -1;
    public Holder markedHolder;

    public KindAdapter(Context context) {
        super(null);
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setPageTitles(List<String> titles) {
        pageTitles = titles;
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

    public void requestItemFocus(int position) {
        scrollTo(position);
    }

    public void delVodKindListener(ItemEventListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void clean() {
        release();
        markedHolder = null;
        context = null;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_kind_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bindItem(holder);
        holder.titleView.setText(pageTitles.get(position));
        holder.itemView.setSelected(position == selectedPage);
        if (position == markedPage) {
            markedHolder = holder;
        } else if (markedHolder == holder) {
            markedHolder = null;
        }
        holder.titleView.setTextColor(position == markedPage
                ? holder.itemView.getResources().getColor(R.color.text_tips, null) : Color.WHITE);
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    public static class Holder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public Holder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView;
        }
    }
}
