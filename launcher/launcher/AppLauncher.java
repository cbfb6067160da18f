/*
 * Runs one Robolectric test from a plain main method: main hands the class to JUnitCore, whose
 * single test calls VodApiServer.start, builds the activity and feeds each click and then each key
 * through step. Every step ends in print, which first advances both the real clock and the main
 * looper's clock by about two seconds, so posted work and background results land before the
 * screen is dumped. Both find and print look at the latest showing dialog and popup window as well
 * as the activity, so steps and output reach views outside the activity's own window.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.newvod.AppDriver;
import com.newvod.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import vodserver.VodApiServer;

/**
 * Starts the app under Robolectric, as the README's start command says; it is no test. It starts
 * MainActivity, performs the clicks of -Dclick (view id names) and then the keys of -Dkeys (KeyEvent
 * names without KEYCODE_, or click:ID, or text:ABC entered into the focused or first text field), lets the app's
 * threads and main looper run after each step, and prints the fragment shown and the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        // JUnitCore honours the @RunWith runner, so Robolectric sets up the Android environment
        // that a direct call to run would lack.
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when the test passed, so an exception thrown by the app shows as
        // 1 to the shell; System.exit also ends any threads the app left running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public MainActivity activity;
    /**
     * The text of the last toast printed, so a toast that stays the latest one is printed once and
     * not after every later step.
     */
    public String lastToast;

    @Test
    public void run() {
        // Called before the activity is built, so it has run by the time setup's lifecycle
        // callbacks do.
        VodApiServer.start();
        // setup() runs create, start, postCreate, resume and visible, so the activity's views are
        // attached and can be clicked.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("start");
        // All clicks run before any keys, whatever order the two properties were given in; each
        // click becomes a click: step, so it takes the same path as a click:ID key.
        for (String click : split(System.getProperty("click"))) {
            step("click:" + click);
        }
        for (String key : split(System.getProperty("keys"))) {
            step(key);
        }
    }

    public void step(String step) {
        // Once the activity finishes, this and all later steps are skipped and nothing more is
        // printed.
        if (activity.isFinishing()) {
            return;
        }
        if (step.startsWith("click:")) {
            String name = step.substring(6);
            // An unknown name gives 0, an id no view normally has, so the wait below runs its
            // whole length before the view is reported missing.
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = null;
            // wait up to 15 s of the app's clock for the view to show (the disclaimer counts down)
            for (int i = 0; i < 150 && (view == null || !view.isShown()); i++) {
                // 150 rounds of 100 ms each; the view is looked up again every round since a
                // dialog, popup or new fragment may replace it.
                run(100);
                view = find(id);
            }
            // A view that was found but never shown is still clicked after the wait; only a
            // missing view stops the step.
            if (view == null) {
                System.out.println("no view " + name + " on screen");
                return;
            }
            view.performClick();
        } else if (step.startsWith("text:")) {
            View focus = activity.getWindow().getDecorView().findFocus();
            // Text typed with no EditText on screen is dropped without a message, though print
            // still runs.
            EditText edit = focus instanceof EditText ? (EditText) focus : firstEdit(activity.getWindow().getDecorView());
            if (edit != null) {
                edit.setText(step.substring(5));
            }
        } else {
            // For example "DPAD_DOWN" becomes KEYCODE_DPAD_DOWN; an unknown name gives
            // KEYCODE_UNKNOWN, which is still passed on.
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + step);
            AppDriver.key(activity, code);
        }
        print(step);
    }

    /** Lets background threads and the main looper run for about ms of both clocks. */
    public void run(long ms) {
        // Rounds of 50 ms, with any remainder rounded up: 2000 ms takes 40 rounds, 120 ms takes 3
        // rounds, 150 ms in all.
        for (long t = 0; t < ms; t += 50) {
            try {
                // The real sleep gives the app's background threads time to post their results
                // before the looper runs them.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            // idleFor moves the paused main looper's clock forward and runs every task due by
            // then, delayed posts included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public View find(int id) {
        // Looked up in the showing dialog, then the showing popup, then the activity, so an id
        // shared with a view behind a dialog resolves to the dialog's view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (view == null && popup != null && popup.isShowing()) {
            view = popup.getContentView().findViewById(id);
        }
        return view != null ? view : activity.findViewById(id);
    }

    public void print(String step) {
        // Two seconds let the step's effects settle before anything is read.
        run(2000);
        System.out.println("== after " + step);
        if (activity.isFinishing()) {
            System.out.println("activity finished");
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(activity.containerViewId);
        System.out.println("fragment: " + (fragment == null ? "none" : fragment.getClass().getSimpleName()));
        texts(activity.getWindow().getDecorView(), activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            texts(dialog.getWindow().getDecorView(), activity);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("popup:");
            texts(popup.getContentView(), activity);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // getTextOfLatestToast gives null before any toast has been shown.
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("toast: " + toast);
            lastToast = toast;
        }
        View focus = AppDriver.keyRoot(activity).findFocus();
        // A focused view with an id prints as its id name; one without, such as a list item,
        // prints as its first text.
        if (focus != null && focus.getId() != View.NO_ID) {
            System.out.println("focus: " + activity.getResources().getResourceEntryName(focus.getId()));
        } else if (focus != null) {
            System.out.println("focus: \"" + text(focus) + "\"");
        }
    }

    /** The first text of a view without id, such as a list item. */
    public static String text(View view) {
        // Depth-first: a TextView's own text is returned even when empty, and a parent treats
        // empty as no text and tries its next child.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                return text;
            }
        }
        return "";
    }

    public static void texts(View view, Activity activity) {
        // A hidden view ends the walk for its whole subtree, since none of its children can be
        // shown either.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A view without an id prints with an empty name, as "  : text".
            String id = view.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), activity);
            }
        }
    }

    /** The first EditText on screen, for text typed while no EditText has the focus. */
    public static EditText firstEdit(View view) {
        // Depth-first in child order, so the first shown EditText in layout order is chosen.
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText edit = firstEdit(((ViewGroup) view).getChildAt(i));
            if (edit != null) {
                return edit;
            }
        }
        return null;
    }

    public static String[] split(String list) {
        // Null, empty or blank gives no steps; items are not trimmed, so "a, b" yields " b" with a
        // leading space, which matches no id or key name.
        return list == null || list.trim().isEmpty() ? new String[0] : list.split(",");
    }
}
