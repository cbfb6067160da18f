package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;

import app.listener.ItemEventListener;

/**
 * The year list of the filter dialog, yearCount entries: "all" at position 0, then the years from
 * currentYear down; marks its selection like the kind lists.
 */
public class YearWheel extends PrimaryKindAdapter {

    public ItemEventListener yearListener;
    public int currentYear;
    public int yearCount;

    public YearWheel(RecyclerView recyclerView) {
        super(recyclerView);
    }

    /** The text at the position: the string "all", or the year. */
    public String getYear(int position) {
        // Needs recyclerView to be set. Position 1 is currentYear and position 3 is currentYear -
        // 2. Zero and negative positions give "all".
        return position <= 0 ? recyclerView.getContext().getString(R.string.all) : String.valueOf(currentYear - position + 1);
    }

    @Override
    public int getItemCount() {
        return yearCount;
    }

    @Override
    public void onBindViewHolder(TextHolder holder, int position) {
        // On every bind the listener is replaced by yearListener, so a listener set through
        // addRvItemListener lasts only until the next bind.
        listener = yearListener;
        bindItem(holder);
        holder.titleView.setText(getYear(position));
        holder.itemView.setSelected(position == selectedPosition);
    }
}
