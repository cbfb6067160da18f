package app.vod;

import app.adapter.ScrollTask;

/**
 * Posted after the page column gets its rows: selects the position and focuses it when the
 * column lets it.
 */
public class PageDataRunnable extends ScrollTask {

    public PageDataRunnable(PageAdapter adapter, int position) {
        // Selecting and focusing are ScrollTask's work; this only ties it to the page column.
        super(adapter, position);
    }
}
