package app.base;

import androidx.fragment.app.Fragment;

import com.rendara.utils.MLog;

/**
 * Base of the app's fragments: onExecStop runs once each time the fragment stops, onExecDestroy
 * once when it is destroyed.
 */
public class BaseFragment extends Fragment {

    public static final String BASE_TAG = BaseFragment.class.getSimpleName();
    public static final String TAG = BASE_TAG;

    public boolean execStopped;
    public boolean execDestroyed;

    @Override
    public void onStart() {
        super.onStart();
        // Reset on each start, so the next stop runs the stop hook again.
        execStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Guard so the hook runs once for each stop.
        if (!execStopped) {
            execStopped = true;
            onExecStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Never reset, so onExecDestroy runs at most once per fragment instance.
        if (!execDestroyed) {
            execDestroyed = true;
            onExecDestroy();
        }
    }

    /**
     * Subclasses override these hooks; the base versions only log.
     */
    public void onExecStop() {
        MLog.d(BASE_TAG, "execExStop");
    }

    public void onExecDestroy() {
        MLog.d(BASE_TAG, "execExDestroy");
    }
}
