package com.newvod;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.cr.vod.R;
import com.rendara.utils.AppAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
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
            AppAdapter.ins = null;
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(0);
    }

    /** Agrees to the disclaimer once its countdown is over. */
    public AppDriver agree() {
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
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(0);
    }

    /** Runs the main looper for the given time of its clock. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets background threads work and the main looper run until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            idle(50);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
