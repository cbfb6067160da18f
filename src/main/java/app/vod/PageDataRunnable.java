package app.vod;

/**
 * KindDataRunnable for the page column.
 */
public class PageDataRunnable extends KindDataRunnable {

    public PageDataRunnable(PageAdapter adapter, int position) {
        super(adapter, position);
    }
}
