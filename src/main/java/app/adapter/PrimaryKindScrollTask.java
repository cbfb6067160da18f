package app.adapter;

/**
 * Posted after the PrimaryKindAdapter gets new data: selects the position and scrolls to it.
 */
public class PrimaryKindScrollTask extends ScrollTask {

    /**
     * Adds nothing to ScrollTask; it only narrows the adapter to a PrimaryKindAdapter.
     */
    public PrimaryKindScrollTask(PrimaryKindAdapter adapter, int position) {
        super(adapter, position);
    }
}
