/*
 * Binds a list of VODMovie to grid items, loading each poster through Glide from the cr_host
 * string plus the movie's image path, with a placeholder until it arrives. Selection is drawn on
 * two paths that must agree: onBindViewHolder sets the selected state of items bound later, and
 * mark changes items already laid out, so a change reaches both visible and scrolled-in items. The
 * mark shows only while selectionEnabled is true.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;
import com.bumptech.glide.Glide;
import com.datas.VODMovie;

import java.util.List;

/**
 * The movie grid of the browse, search and favourites screens: one page of movies, each with its
 * poster and title.
 */
public class MovieAdapter extends BaseItemAdapter<MovieAdapter.Holder> {

    /** Told when the grid gives up the focus (false) or takes it (true). */
    public interface FocusListener {
        void onFocusChanged(MovieAdapter adapter, boolean hasFocus);
    }

    /**
     * Held as given; null counts as an empty grid.
     */
    public List<VODMovie> movies;
    public FocusListener focusListener;
    // whether the selected movie is marked
    public boolean selectionEnabled;

    public MovieAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    public void setData(List<VODMovie> movies) {
        this.movies = movies;
        notifyDataSetChanged();
    }

    /** The movie at the position, null when there is none. */
    public VODMovie getMovie(int position) {
        // Checked against getItemCount, so a null list or a position of -1 gives null rather than
        // an exception.
        return position >= 0 && position < getItemCount() ? movies.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return movies == null ? 0 : movies.size();
    }

    /** The grid's columns. */
    public int getSpanCount() {
        RecyclerView.LayoutManager manager = recyclerView == null ? null : recyclerView.getLayoutManager();
        // Falls back to 1 when the list is detached or its layout manager is not a grid, such as a
        // LinearLayoutManager.
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
        mark(selectedPosition, enabled);
    }

    @Override
    public void setSelectedPosition(int position) {
        // The old item is unmarked first, then the new one marked only when marking is on; moving
        // from 3 to 4 clears item 3 and, when enabled, marks item 4.
        mark(selectedPosition, false);
        super.setSelectedPosition(position);
        mark(position, selectionEnabled);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bindItem(holder);
        // movies is non-null here, since getItemCount gives 0 for null and no item is then bound.
        VODMovie movie = movies.get(position);
        holder.titleView.setText(movie.getTitle());
        holder.itemView.setSelected(selectionEnabled && position == selectedPosition);
        // Glide.with(view) ties the load to the view's lifecycle, and into() drops the earlier
        // load of a recycled holder.
        Glide.with(holder.posterView).load(holder.itemView.getContext().getString(R.string.cr_host) + movie.getImgUrl())
                .placeholder(R.drawable.linkvod).into(holder.posterView);
    }

    public static class Holder extends RecyclerView.ViewHolder {

        public ImageView posterView;
        public TextView titleView;

        public Holder(View itemView) {
            super(itemView);
            posterView = itemView.findViewById(R.id.movie_item_poster_v);
            titleView = itemView.findViewById(R.id.movie_item_title_v);
        }
    }
}
