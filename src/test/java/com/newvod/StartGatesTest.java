/*
 * Walks the first two screens with AppDriver: the disclaimer's countdown with its agree and
 * disagree buttons, then the password checks. After running looper time, it asserts which fragment
 * is shown and what the views display.
 */
package com.newvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.cr.vod.R;
import com.rendara.utils.AppAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.PasswordFragment;
import app.auth.ReliefFragment;
import app.auth.VodBrowseFragment;

/**
 * Jobs 1 and 2: the disclaimer and the password gate, as a user meets them at start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGatesTest {

    @Test
    public void disclaimerCountsDownThenAgreeOpensPasswordAndIsRemembered() {
        AppDriver app = new AppDriver();
        assertTrue(app.shown() instanceof ReliefFragment);
        TextView count = app.view(R.id.relief_count_v);
        // The count starts at 3 and drops by one every 3000 ms of looper time.
        assertEquals("3", count.getText().toString());
        AppDriver.idle(3000);
        assertEquals("2", count.getText().toString());
        assertEquals(View.GONE, app.view(R.id.relief_agree_v).getVisibility());
        // stopped while it shows 0, it counts down again once resumed
        AppDriver.idle(6000);
        // 9000 ms in all is three steps, 3 to 0.
        assertEquals("0", count.getText().toString());
        app.controller.pause().stop();
        app.controller.start().resume();
        // After the restart the count begins again at 3, so 3000 ms later it shows 2.
        AppDriver.idle(3000);
        assertEquals("2", count.getText().toString());
        AppDriver.idle(10000);
        // The agree button is visible only once the restarted countdown has run out.
        assertEquals(View.VISIBLE, app.view(R.id.relief_agree_v).getVisibility());
        app.click(R.id.relief_agree_v);
        assertTrue(app.shown() instanceof PasswordFragment);

        // a second start skips the agreed disclaimer
        assertTrue(new AppDriver(false).shown() instanceof PasswordFragment);
    }

    @Test
    public void disagreeSavesFalseAndExits() {
        AppDriver app = new AppDriver();
        // Runs the countdown out so the buttons can be clicked, as agree() does.
        AppDriver.idle(13000);
        app.click(R.id.relief_disagree_v);
        assertTrue(app.activity.isFinishing());
        // The disagreement is saved as false under the relief_flag key.
        assertFalse(AppAdapter.getInstance(app.activity).getB(app.activity.getString(R.string.relief_flag)));
    }

    @Test
    public void passwordChecksEmptyWrongAndRightEntries() {
        AppDriver app = new AppDriver().agree();
        TextView tips = app.view(R.id.password_tips_v);
        // Empty, wrong and right entries in turn; the first two each leave a different tip, the
        // right one opens the browse screen.
        app.password("");
        assertEquals(app.activity.getString(R.string.password_not_is_empty), tips.getText().toString());
        app.password("1234");
        assertEquals(app.activity.getString(R.string.input_error_please_again), tips.getText().toString());
        app.password(app.activity.getString(R.string.cr_password));
        assertTrue(app.shown() instanceof VodBrowseFragment);
    }

    @Test
    public void cancelExits() {
        AppDriver app = new AppDriver().agree();
        app.click(R.id.password_cancel_v);
        assertTrue(app.activity.isFinishing());
    }
}
