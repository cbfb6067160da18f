package app.adapter;

/**
 * Posted after the SecondaryKindAdapter gets new data: selects the position and scrolls to it.
 */
public class SecondaryKindScrollTask extends ScrollTask {

    /**
     * Adds nothing to ScrollTask; it only narrows the adapter to a SecondaryKindAdapter.
     */
    public SecondaryKindScrollTask(SecondaryKindAdapter adapter, int position) {
        super(adapter, position);
    }
}
