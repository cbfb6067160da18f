package app.adapter;

/**
 * Posted after the MovieAdapter gets new data: selects the position and scrolls to it.
 */
public class MovieScrollTask extends ScrollTask {

    /**
     * Adds nothing to ScrollTask; it only narrows the adapter to a MovieAdapter.
     */
    public MovieScrollTask(MovieAdapter adapter, int position) {
        super(adapter, position);
    }
}
