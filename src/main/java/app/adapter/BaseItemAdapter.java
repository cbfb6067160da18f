package app.adapter;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemEventListener;

/**
 * Shared base of the list adapters: turns each item's click, focus gain and key press into
 * ItemEventListener calls, and keeps the selected position.
 */
public abstract class BaseItemAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Null until the adapter is attached and again after release(). mark() and scrollTo() check
     * for that.
     */
    public RecyclerView recyclerView;
    public ItemEventListener listener;
    public int selectedPosition;

    public BaseItemAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Holds one listener; adding a listener replaces the one before it.
     */
    public void addRvItemListener(ItemEventListener listener) {
        this.listener = listener;
    }

    public void delRvItemListener(ItemEventListener listener) {
        // Only the current listener is removed, so a late remove of an old listener cannot drop a
        // newer one.
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /** Wires an item view to the listener; call it from onBindViewHolder. */
    public void bindItem(RecyclerView.ViewHolder holder) {
        // Runs on every bind, replacing the listeners of a recycled view. Positions are read when
        // each event happens, not when the view is bound.
        ItemEvents events = new ItemEvents(this, holder);
        holder.itemView.setFocusable(true);
        holder.itemView.setOnClickListener(events);
        holder.itemView.setOnFocusChangeListener(events);
        holder.itemView.setOnKeyListener(events);
    }

    /** Shows the item at the position as selected or not, when it is laid out. */
    public void mark(int position, boolean selected) {
        // Items that are not laid out have no holder. onBindViewHolder must apply their selected
        // state when they are bound.
        RecyclerView.ViewHolder holder = recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.setSelected(selected);
        }
    }

    /** Scrolls to the position and gives its item the focus once it is laid out. */
    public void scrollTo(final int position) {
        // Out-of-range positions, -1 included, are ignored.
        if (recyclerView == null || position < 0 || position >= getItemCount()) {
            return;
        }
        recyclerView.scrollToPosition(position);
        // Posted so the focus is requested after the scroll has laid the item out. If the item
        // still has no holder then, the focus request is dropped.
        recyclerView.post(new FocusTask(recyclerView, position));
    }

    public void requestItemFocus(int position) {
        scrollTo(position);
    }

    public void release() {
        listener = null;
        recyclerView = null;
    }

    public void clean() {
        release();
    }

    /** An item that is one text view. */
    public static class TextHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public TextHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView;
        }
    }

    /**
     * Keeps its own RecyclerView reference, so a posted task still runs after the adapter's
     * release().
     */
    public static class FocusTask implements Runnable {

        public RecyclerView recyclerView;
        public int position;

        public FocusTask(RecyclerView recyclerView, int position) {
            this.recyclerView = recyclerView;
            this.position = position;
        }

        @Override
        public void run() {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                holder.itemView.requestFocus();
            }
        }
    }

    public static class ItemEvents implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

        public BaseItemAdapter<?> adapter;
        public RecyclerView.ViewHolder holder;

        public ItemEvents(BaseItemAdapter<?> adapter, RecyclerView.ViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            if (adapter.listener != null) {
                // During a pending update getAdapterPosition() can be NO_POSITION (-1), and
                // listeners receive it unchanged.
                adapter.listener.onItemClick(view, holder.getAdapterPosition());
            }
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus && adapter.listener != null) {
                adapter.listener.onItemSelected(view, holder.getAdapterPosition());
            }
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Reported on key down; the key still moves the focus inside the list as usual.
            if (event.getAction() == KeyEvent.ACTION_DOWN && adapter.listener != null) {
                adapter.listener.onItemKey(view, holder.getAdapterPosition(), event, keyCode);
            }
            return false;
        }
    }
}
