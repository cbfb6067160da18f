package app.vod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;
import com.datas.VODKind;

import java.util.List;

import app.adapter.BaseItemAdapter;

/**
 * The kind list of the favourites/history screen (one title row per kind); the shown kind's title
 * takes selectedColor while the focus is in another pane.
 */
public class KindAdapter extends BaseItemAdapter<KindAdapter.Holder> {

    public List<VODKind> datas;
    /**
     * This, not datas.size(), is the row count. It must not exceed datas.size(), or binding a row
     * goes past the end of the list.
     */
    public int count;
    public int selectedColor;

    public KindAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView);
        // The null theme resolves the colour without a theme. This overload needs API 23.
        selectedColor = context.getResources().getColor(R.color.text_tips, null);
    }

    /**
     * selectedPosition has to be within datas, otherwise get throws.
     */
    public VODKind getCurrentKind() {
        return datas.get(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kind_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.titleView.setText(datas.get(position).getName());
        bindItem(holder);
    }

    /** A title row; the page column's rows use it too. */
    public static class Holder extends BaseItemAdapter.TextHolder {

        public Holder(View itemView) {
            super(itemView);
        }

        /** Marks the row as the pane's current one and gives it the focus; false only unmarks it. */
        public void setSelectedState(boolean selected) {
            itemView.setSelected(selected);
            if (selected) {
                itemView.requestFocus();
            }
        }
    }
}
