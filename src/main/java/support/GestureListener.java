/*
 * Feeds every touch event a RecyclerView sees into a GestureDetector and turns the results into
 * four callbacks: vertical flings up or down, plus taps and long presses with the item view under
 * the finger. release breaks the links between listener, detector and list, after which touch
 * events are ignored.
 */
package support;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch gestures on a RecyclerView: a fling up or down (the finger moving up or down), a tap and
 * a long press on an item. The list still scrolls and clicks as usual.
 */
public abstract class GestureListener implements RecyclerView.OnItemTouchListener {

    public Detector detector;
    public RecyclerView recyclerView;

    public GestureListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        detector = new Detector(this, recyclerView);
    }

    public abstract void onFlingUp();

    public abstract void onFlingDown();

    /** view: the item tapped. */
    public abstract void onTap(View view);

    /** view: the item pressed. */
    public abstract void onLongPress(View view);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (detector != null) {
            detector.gestureDetector.onTouchEvent(e);
        }
        // Returning false leaves the gesture unclaimed, so the RecyclerView keeps scrolling and
        // delivering clicks itself.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public void release() {
        if (detector != null) {
            // A long press already scheduled inside the GestureDetector can still fire, but with
            // these links cleared it finds no listener and no list, so it does nothing.
            detector.listener = null;
            detector.view = null;
            detector = null;
        }
        recyclerView = null;
    }

    /** Reads the gestures and reports them to its listener with the item under the finger. */
    public static class Detector extends GestureDetector.SimpleOnGestureListener {

        public GestureListener listener;
        public RecyclerView view;
        public GestureDetectorCompat gestureDetector;

        public Detector(GestureListener listener, RecyclerView view) {
            this.listener = listener;
            this.view = view;
            gestureDetector = new GestureDetectorCompat(view.getContext(), this);
        }

        public View itemAt(MotionEvent e) {
            // Null when the point falls between items or after release; the callbacks then report
            // nothing.
            return view == null ? null : view.findChildViewUnder(e.getX(), e.getY());
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View item = itemAt(e);
            if (listener != null && item != null) {
                listener.onTap(item);
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View item = itemAt(e);
            if (listener != null && item != null) {
                listener.onLongPress(item);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only mostly vertical flings count: velocityX 200 with velocityY -1500 qualifies, but
            // equal speeds do not.
            if (listener == null || Math.abs(velocityY) <= Math.abs(velocityX)) {
                return false;
            }
            // Screen y grows downward, so a negative velocityY means the finger moved up.
            if (velocityY < 0) {
                listener.onFlingUp();
            } else {
                listener.onFlingDown();
            }
            // True marks the fling as handled by the detector. It does not stop the list's own
            // scrolling, which onInterceptTouchEvent leaves alone.
            return true;
        }
    }
}
