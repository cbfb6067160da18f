package app.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;
import com.datas.VODKind;

import java.util.List;

/**
 * A list of kind names: the primary kinds of the browse screen, and (through SecondaryKindAdapter
 * and the filter dialog) the secondary kinds and filter choices. The selected kind stays marked
 * while the focus is elsewhere.
 */
public class PrimaryKindAdapter extends BaseItemAdapter<BaseItemAdapter.TextHolder> {

    public List<VODKind> kinds;

    public PrimaryKindAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    public void setData(List<VODKind> kinds) {
        this.kinds = kinds;
        notifyDataSetChanged();
    }

    /** The kinds, with the one at selected marked. */
    public void setData(List<VODKind> kinds, int selected) {
        // Stored before the notify, so the rebind already marks the new selection.
        selectedPosition = selected;
        setData(kinds);
    }

    /** The kind at the position, null when there is none. */
    public VODKind getKind(int position) {
        return position >= 0 && position < getItemCount() ? kinds.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return kinds == null ? 0 : kinds.size();
    }

    @Override
    public void setSelectedPosition(int position) {
        // Unlike MovieAdapter, the new position is always marked; there is no switch to turn
        // marking off.
        mark(selectedPosition, false);
        super.setSelectedPosition(position);
        mark(position, true);
    }

    /** Gives the focus to the selected kind (once the list may take it). */
    public void focusSelected() {
        // Does nothing when the selection is out of range, for example -1 or an empty list.
        scrollTo(selectedPosition);
    }

    /** Keeps the selected kind marked as the focus leaves the list. */
    public void unfocusSelected() {
        mark(selectedPosition, true);
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kind_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TextHolder holder, int position) {
        bindItem(holder);
        holder.titleView.setText(kinds.get(position).getName());
        holder.itemView.setSelected(position == selectedPosition);
    }
}
