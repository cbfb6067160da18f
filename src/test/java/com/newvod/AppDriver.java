package com.newvod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.FocusFinder;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.android.cr.vod.R;
import com.data.db.cls.DBMgr;
import com.rendara.utils.AppAdapter;

import app.auth.VodBrowseFragment;
import app.vod.VodDataManager;
import vodserver.VodApiServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts MainActivity and walks it as a user does.
 */
public class AppDriver {

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public AppDriver() {
        this(true);
    }

    /** fresh: forget the singletons of an earlier test's application (false for a second start). */
    public AppDriver(boolean fresh) {
        if (fresh) {
            reset();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs what the start posted to the main looper, without moving its clock.
        idle(0);
    }

    /** Forgets the singletons of an earlier test's application and stops its tasks. */
    public static void reset() {
        AppAdapter.ins = null;
        if (VodDataManager.instance != null) {
            // shutdownNow interrupts the old tasks so they cannot post into the next test. The
            // fields are cleared so that getInstance builds new singletons.
            VodDataManager.instance.executor.shutdownNow();
            VodDataManager.instance = null;
        }
        DBMgr.ins = null;
    }

    /** Agrees to the disclaimer once its countdown is over. */
    public AppDriver agree() {
        // 13 s of looper clock, long enough for the countdown to show the agree button.
        idle(13000);
        click(R.id.relief_agree_v);
        return this;
    }

    /** Types the password and presses OK. */
    public AppDriver password(String password) {
        ((EditText) view(R.id.input_password_edit_v)).setText(password);
        click(R.id.password_ok_v);
        return this;
    }

    /** Starts the API stand-in, types the right password and waits for the first movie page. */
    public VodBrowseFragment browse() {
        VodApiServer.start();
        password(activity.getString(R.string.cr_password));
        VodBrowseFragment browse = (VodBrowseFragment) shown();
        // The first page loads off the main thread, so this waits up to 10 s for it.
        waitFor(() -> browse.movieAdapter.getItemCount() > 0);
        return browse;
    }

    /** No load running and no reply waiting for the browse screen. */
    public static boolean settled(VodBrowseFragment browse) {
        VodDataManager m = VodDataManager.getInstance();
        for (Future<?> f : Arrays.asList(m.mediaKindsFuture, m.kindsForPidFuture, m.initKindFuture, m.moviesFuture,
                m.scanServerFuture, m.filterKindsFuture)) {
            if (f != null && !f.isDone()) {
                return false;
            }
        }
        // These are the reply whats the browse handler gets. A new kind of reply must be added
        // here, just as a new future must be added above.
        for (int what : new int[] {1, 2, 3, 5, 6, 23}) {
            if (browse.handler.hasMessages(what)) {
                return false;
            }
        }
        return true;
    }

    public Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(activity.containerViewId);
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    public void click(int id) {
        view(id).performClick();
        idle(0);
    }

    public void key(int keyCode) {
        key(activity, keyCode);
        idle(0);
    }

    /**
     * Sends a key as a remote does: to the focused view, and when nothing takes a direction key,
     * moves the focus as the window would (Robolectric's window does not).
     */
    public static void key(Activity activity, int keyCode) {
        ViewGroup root = keyRoot(activity);
        // Only the down event's result decides whether the key was taken.
        boolean handled = dispatch(activity, root, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dispatch(activity, root, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = root.findFocus();
        // A direction key that was taken keeps its own focus move. Other keys never move the
        // focus.
        if (direction == 0 || (handled && focused != null)) {
            return;
        }
        if (focused == null) {
            // When nothing is focused, the first focusable view found searching downward takes the
            // focus.
            root.requestFocus(View.FOCUS_DOWN);
            return;
        }
        View next = FocusFinder.getInstance().findNextFocus(root, focused, direction);
        if (next != null) {
            next.requestFocus(direction);
        }
    }

    /** The root of the window that takes the keys: a showing dialog's or focusable popup's, as on a device, else the activity's. */
    public static ViewGroup keyRoot(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // A showing dialog wins over a popup. A popup that is not focusable does not take keys.
        return (ViewGroup) (dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : popup != null && popup.isShowing() && popup.isFocusable() ? popup.getContentView().getRootView()
                : activity.getWindow().getDecorView());
    }

    /** Sends the event to the window of root: the dialog's or the activity's, else the popup's views. */
    static boolean dispatch(Activity activity, ViewGroup root, KeyEvent event) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && root == dialog.getWindow().getDecorView() ? dialog.dispatchKeyEvent(event)
                : root == activity.getWindow().getDecorView() ? activity.dispatchKeyEvent(event) : root.dispatchKeyEvent(event);
    }

    /** The view with the focus in the window that takes the keys (the window itself has none under Robolectric). */
    public View focused() {
        return keyRoot(activity).findFocus();
    }

    /** Runs the main looper for the given time of its clock. */
    public static void idle(long ms) {
        // idleFor moves the paused looper's clock and runs everything that is due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets background threads work and the main looper run until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        // 200 rounds of 50 ms looper clock plus a 50 ms sleep: 10 s of looper time, and about 10 s
        // of real time.
        for (int i = 0; i < 200; i++) {
            idle(50);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt counts as the condition never holding.
                return false;
            }
        }
        return false;
    }
}
