package app.vod;

import app.adapter.BaseItemAdapter;

/**
 * Posted after a list adapter's data is replaced: scrolls to the position and focuses it when its
 * pane lets it (PageDataRunnable is the same for the page column).
 */
public class KindDataRunnable implements Runnable {

    public BaseItemAdapter<?> adapter;
    public int position;

    public KindDataRunnable(BaseItemAdapter<?> adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        adapter.scrollTo(position);
    }
}
