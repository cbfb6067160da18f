package app.adapter;

/**
 * Posted after a list gets new data: selects the position and scrolls to it, giving it the focus
 * when the list may take it.
 */
public class ScrollTask implements Runnable {

    public BaseItemAdapter<?> adapter;
    public int position;

    public ScrollTask(BaseItemAdapter<?> adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        // The selection is set first, so items bound during the scroll are drawn selected.
        adapter.setSelectedPosition(position);
        adapter.scrollTo(position);
    }
}
