package app.vod;

import app.adapter.ScrollTask;

/**
 * Posted after the kind list gets its kinds: selects the position and focuses it.
 */
public class KindDataRunnable extends ScrollTask {

    public KindDataRunnable(KindAdapter adapter, int position) {
        // Selecting and focusing are ScrollTask's work; this only ties it to the kind list.
        super(adapter, position);
    }
}
