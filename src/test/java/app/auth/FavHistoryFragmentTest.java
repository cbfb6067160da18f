/*
 * Robolectric tests that drive the favourites and history screen as a remote would, against the
 * local VOD server started once for the class. The helpers read views, wait for recycler items to
 * be laid out, and open details; `press` steps through confirm dialogs. The first test builds one
 * favourite and one played movie through the detail screen and finds them through the browse
 * popup. The second test seeds the database directly and checks paging, cancel, delete, empty and
 * the kind switch.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;
import com.data.db.cls.DBMgr;
import com.datas.VODMovie;
import com.newvod.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vodserver.VodApiServer;

/**
 * Job 8: favourites and history, reached from the browse screen's MENU popup; then its rules
 * (paging, delete versus empty, cancel, the kind switch).
 */
@RunWith(RobolectricTestRunner.class)
public class FavHistoryFragmentTest {

    /**
     * Runs once before any test, so every test in the class reads from the same running server.
     */
    @BeforeClass
    public static void server() {
        VodApiServer.start();
    }

    static String text(AppDriver app, int id) {
        // Fails with a ClassCastException if the id names a view that is not a TextView.
        return ((TextView) app.view(id)).getText().toString();
    }

    static RecyclerView.ViewHolder item(AppDriver app, int listId, int position) {
        RecyclerView list = app.view(listId);
        // Items are bound asynchronously, so this waits for the holder and fails the test if the
        // position is never laid out.
        assertTrue(AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position);
    }

    static String title(AppDriver app, int position) {
        return ((TextView) item(app, R.id.fav_history_content_list, position).itemView
                .findViewById(R.id.movie_item_title_v)).getText().toString();
    }

    /** Waits until the kind and page texts read so. */
    static void shows(AppDriver app, String kind, String page) {
        assertTrue(AppDriver.waitFor(() -> text(app, R.id.fav_history_content_kind_v).equals(kind)
                && text(app, R.id.fav_history_content_page_v).equals(page)));
        // The wait already checked both texts; this repeats the check so that a timeout's failure
        // message shows what the kind and page texts actually read.
        assertEquals(kind + " " + page, text(app, R.id.fav_history_content_kind_v) + " "
                + text(app, R.id.fav_history_content_page_v));
    }

    /** Opens the movie at the position of the browse grid and waits for its details. */
    static DetailFragment detail(AppDriver app, int position) {
        item(app, R.id.main_content_list, position).itemView.performClick();
        assertTrue(AppDriver.waitFor(() -> app.shown() instanceof DetailFragment));
        DetailFragment detail = (DetailFragment) app.shown();
        // The detail fragment appears before its data arrives, so callers that read `movie` need
        // this second wait.
        assertTrue(AppDriver.waitFor(() -> detail.movieDetail != null));
        return detail;
    }

    static AppDriver start() {
        AppDriver app = new AppDriver().agree();
        // The password comes from the app's own resources, so it always matches whatever the gate
        // expects.
        app.password(app.activity.getString(R.string.cr_password));
        assertTrue(AppDriver.waitFor(() -> app.shown() instanceof VodBrowseFragment));
        return app;
    }

    /** Moves to the dialog's button with RIGHT and presses OK, as a remote does; returns the progress message shown then. */
    static String press(AppDriver app, int button) {
        // Lets the dialog just opened by a click or MENU be shown before it is fetched as the
        // latest one.
        AppDriver.idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // At most three RIGHT presses, so a button that never takes the focus cannot loop forever;
        // OK then lands on whatever is focused.
        for (int i = 0; i < 3 && !dialog.getButton(button).isFocused(); i++) {
            app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog progress = ShadowDialog.getLatestDialog();
        // If no new dialog came up after OK, as with cancel, the latest dialog is still the
        // confirm one and null is returned; otherwise the message is read from the progress
        // dialog's custom view.
        return progress == dialog ? null : ((TextView) progress.findViewById(android.R.id.custom).findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void favouritedAndPlayedMoviesAreListed() {
        AppDriver app = start();
        String favTitle = detail(app, 0).movie.getTitle();
        app.click(R.id.details_op_fav);
        app.key(KeyEvent.KEYCODE_BACK);
        DetailFragment played = detail(app, 1);
        String playedTitle = played.movie.getTitle();
        // Play marks the movie as watched; waiting for `playing` makes sure the history entry
        // exists before BACK.
        app.click(R.id.details_op_play);
        assertTrue(AppDriver.waitFor(() -> played.playing));
        app.key(KeyEvent.KEYCODE_BACK);
        assertTrue(AppDriver.waitFor(() -> app.shown() instanceof VodBrowseFragment));

        app.click(R.id.main_tips_v);
        ((VodBrowseFragment) app.shown()).popup.popupWindow.getContentView()
                .findViewById(R.id.popup_fav_history_v).performClick();
        AppDriver.idle(0);
        assertTrue(app.shown() instanceof FavHistoryFragment);
        shows(app, "收藏|(1)", "1/1");
        assertEquals(favTitle, title(app, 0));
        // DOWN in the kind column moves from favourites to history and reloads the list.
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        shows(app, "历史|(1)", "1/1");
        assertEquals(playedTitle, title(app, 0));

        item(app, R.id.fav_history_content_list, 0).itemView.performClick();
        assertTrue(AppDriver.waitFor(() -> app.shown() instanceof DetailFragment));
        assertEquals(playedTitle, ((DetailFragment) app.shown()).movie.getTitle());
    }

    @Test
    public void pagesDeletesEmptiesAndSwitchesKinds() {
        AppDriver app = start();
        // Sixteen movies: the first 14 get the first flag and the last two the second, which the
        // later checks read as 14 favourites and 2 history entries.
        for (int i = 1; i <= 16; i++) {
            VODMovie movie = new VODMovie();
            movie.setMid(i);
            movie.setTitle("M" + i);
            DBMgr.Ins().saveOthMovie(movie, i <= 14, i > 14);
        }
        // Opens the screen directly, since the seeded data needs no browse navigation.
        app.activity.changeFragment(new FavHistoryFragment());
        // 14 favourites fill two pages; the second holds 2 items, so a page holds 12.
        shows(app, "收藏|(14)", "1/2");

        // the first kind has the focus; RIGHT to the page column, RIGHT again into the grid
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(AppDriver.waitFor(() -> app.view(R.id.fav_history_kind_r_list).hasFocus()));
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(AppDriver.waitFor(() -> app.view(R.id.fav_history_content_list).hasFocus()));
        assertTrue(item(app, R.id.fav_history_content_list, 0).itemView.hasFocus());

        // DOWN from the second row pages on, past the last page only a tip; UP from the first row back
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        shows(app, "收藏|(14)", "2/2");
        // The second page has 14 - 12 = 2 items.
        assertEquals(2, ((RecyclerView) app.view(R.id.fav_history_content_list)).getAdapter().getItemCount());
        assertTrue(AppDriver.waitFor(() -> item(app, R.id.fav_history_content_list, 0).itemView.hasFocus()));
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        String lastTips = app.activity.getString(R.string.last_page_tips);
        assertTrue(AppDriver.waitFor(() -> lastTips.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(lastTips, ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", text(app, R.id.fav_history_content_page_v));
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        shows(app, "收藏|(14)", "1/2");

        // cancel leaves the list; delete removes the movie under the focus
        assertTrue(AppDriver.waitFor(() -> item(app, R.id.fav_history_content_list, 0).itemView.hasFocus()));
        String first = title(app, 0);
        app.key(KeyEvent.KEYCODE_MENU);
        // Cancel shows no progress dialog, so `press` returns null.
        assertEquals(null, press(app, DialogInterface.BUTTON_NEGATIVE));
        // Gives an unwanted delete time to show before the count is checked again.
        AppDriver.idle(500);
        assertEquals("收藏|(14)", text(app, R.id.fav_history_content_kind_v));
        app.key(KeyEvent.KEYCODE_MENU);
        assertEquals(app.activity.getString(R.string.deling), press(app, DialogInterface.BUTTON_POSITIVE));
        // 13 favourites still need two pages, since 13 = 12 + 1.
        shows(app, "收藏|(13)", "1/2");
        // The progress dialog is dismissed once the delete finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(first.equals(title(app, 0)));

        // LEFT twice back to the kinds, DOWN to history; emptying one kind leaves the other
        assertTrue(AppDriver.waitFor(() -> item(app, R.id.fav_history_content_list, 0).itemView.hasFocus()));
        app.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(AppDriver.waitFor(() -> app.view(R.id.fav_history_kind_r_list).hasFocus()));
        app.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(AppDriver.waitFor(() -> app.view(R.id.fav_history_kind_l_list).hasFocus()));
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        shows(app, "历史|(2)", "1/1");
        // Clicking the entry in the right kind column asks to empty the whole current kind.
        item(app, R.id.fav_history_kind_r_list, 0).itemView.performClick();
        assertEquals(app.activity.getString(R.string.emptying), press(app, DialogInterface.BUTTON_POSITIVE));
        // With nothing left, both the count and the page read zero.
        shows(app, "历史|(0)", "0/0");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        // Emptying history leaves the 13 favourites and their two pages unchanged.
        shows(app, "收藏|(13)", "1/2");
    }
}
