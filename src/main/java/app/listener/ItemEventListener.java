package app.listener;

import android.view.KeyEvent;
import android.view.View;

/**
 * What an adapter's items report: a click, a focus gain, a key and the end of the listener.
 */
public interface ItemEventListener {

    void onItemClick(View view, int position);

    void onItemSelected(View view, int position);

    void onItemKey(View view, int position, KeyEvent event, int keyCode);

    /**
     * Drops the listener's references. A ChoiceListener ignores clicks once released.
     */
    void release();
}
