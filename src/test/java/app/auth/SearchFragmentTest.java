package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;

import com.android.cr.vod.R;
import com.newvod.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.widget.T9Popup;
import vodserver.VodApiServer;

/**
 * Job 5: the search screen opened from the MENU popup, then the rules it rests on (the input
 * buffer, the saved modes, the T9 letters).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @BeforeClass
    public static void server() {
        // The search results and the hot list come from this local server.
        VodApiServer.start();
    }

    /** Opens the search from the browse screen's MENU popup and waits for its hot-search list. */
    static SearchFragment open(AppDriver app) {
        VodBrowseFragment browse = (VodBrowseFragment) app.shown();
        // MENU is pressed only after the browse grid has its first page.
        assertTrue(AppDriver.waitFor(() -> browse.movieAdapter != null && browse.movieAdapter.getItemCount() > 0));
        app.key(KeyEvent.KEYCODE_MENU);
        assertTrue(browse.popup.popupWindow.isShowing());
        browse.popup.popupWindow.getContentView().findViewById(R.id.popup_search_v).performClick();
        AppDriver.idle(0);
        SearchFragment search = (SearchFragment) app.shown();
        assertTrue(AppDriver.waitFor(() -> search.movieAdapter.getItemCount() > 0));
        return search;
    }

    /** Starts the app and passes the gates. */
    static AppDriver start() {
        AppDriver app = new AppDriver().agree();
        app.password(app.activity.getString(R.string.cr_password));
        return app;
    }

    /** Clicks the key with this label. */
    static void type(SearchFragment search, String key) {
        // A label that is not among the keys gives -1. No holder is found for it, and the click
        // fails.
        int pos = Arrays.asList(search.keyAdapter.keys).indexOf(key);
        search.keyRecyclerView.findViewHolderForAdapterPosition(pos).itemView.performClick();
        AppDriver.idle(0);
    }

    /** Waits for the search title to become the text. */
    static void titleIs(SearchFragment search, String text) {
        assertTrue(AppDriver.waitFor(() -> text.equals(search.inputText.getText().toString())));
        assertEquals(text, search.inputText.getText().toString());
    }

    @Test
    public void searchFromThePopupFindsOpensAndPages() {
        AppDriver app = start();
        SearchFragment search = open(app);
        // 43 is the server's movie count, the same total the browse screen shows.
        String hot = app.activity.getString(R.string.hot_search_fmt, 43);
        titleIs(search, hot);
        // 43 movies at 12 per page take 4 pages.
        assertEquals("1/4", search.pageText.getText().toString());

        type(search, "j");
        type(search, "d");
        // The title is built from the typed letters in parentheses and the number of hits.
        titleIs(search, "(jd) 1");
        Spanned title = (Spanned) search.inputText.getText();
        ForegroundColorSpan span = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        // The colour span covers characters 1 to 3, which are the typed letters inside the
        // parentheses.
        assertEquals(1, title.getSpanStart(span));
        assertEquals(3, title.getSpanEnd(span));
        assertEquals("绝地反击", search.movieAdapter.getMovie(0).getTitle());

        // a result opens its detail; after BACK a new search still works
        search.contentRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.idle(0);
        assertTrue(app.shown() instanceof DetailFragment);
        app.key(KeyEvent.KEYCODE_BACK);
        assertSame(search, app.shown());
        type(search, "del");
        // Deleting the last letter widens the search from 1 hit to 4.
        titleIs(search, "(j) 4");

        // paging: DOWN below the first row asks for the next page, UP on the first row the previous
        type(search, "empty");
        // Emptying the buffer brings back the hot-search title.
        titleIs(search, hot);
        // from the mode keys DOWN enters the keys, RIGHT from the last column the movies
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 6; i++) {
            app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        View focused = app.activity.getWindow().getDecorView().findFocus();
        assertEquals(0, search.contentRecyclerView.getChildAdapterPosition(focused));
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // The first DOWN only moves to the second row. The page changes on the next one.
        assertEquals("1/4", search.pageText.getText().toString());
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(AppDriver.waitFor(() -> "2/4".equals(search.pageText.getText().toString())));
        assertEquals("2/4", search.pageText.getText().toString());
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(AppDriver.waitFor(() -> "1/4".equals(search.pageText.getText().toString())));
        assertEquals("1/4", search.pageText.getText().toString());
    }

    @Test
    public void zhuyinAndT9AreKeptAndT9LettersEnterTheBuffer() {
        AppDriver app = start();
        SearchFragment search = open(app);
        app.click(R.id.search_zhuyin_v);
        // The two letter modes exclude each other.
        assertTrue(search.zhuyinKey.m);
        assertFalse(search.pinyinKey.m);
        // a zhuyin key puts the pinyin initial at its place into the buffer
        type(search, "ㄉ");
        titleIs(search, "(ㄉ) 1");
        // The title shows the zhuyin symbol, while the buffer holds the pinyin letter that is
        // searched.
        assertEquals("d", search.inputBuffer.toString());

        app.click(R.id.search_t9key_v);
        assertTrue(search.t9Key.m);
        // Switching to T9 clears the buffer.
        assertEquals(0, search.inputBuffer.length());
        type(search, "ㄗㄘㄙㄖ");
        T9Popup popup = search.t9Popup;
        assertTrue(popup.popupWindow.isShowing());
        StringBuilder letters = new StringBuilder();
        for (android.widget.TextView view : popup.keyViews) {
            letters.append(view.getText()).append(',');
        }
        // The four symbols on the key fill the popup's first slots, and the remaining two are
        // blank.
        assertEquals("ㄗ,ㄘ,ㄙ,ㄖ,,", letters.toString());
        app.key(KeyEvent.KEYCODE_BACK);
        assertFalse(popup.popupWindow.isShowing());
        // Closing the popup with BACK types nothing.
        assertEquals(0, search.inputBuffer.length());
        type(search, "ㄉㄊㄋㄌ");
        app.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(popup.popupWindow.isShowing());
        type(search, "ㄗㄘㄙㄖ");
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // LEFT picked the first group's symbol and RIGHT the second group's, as the buffer shows.
        assertEquals("ds", search.inputBuffer.toString());
        titleIs(search, "(ㄉㄙ) 1");
        assertEquals("都市人生", search.movieAdapter.getMovie(0).getTitle());
        type(search, "del");
        type(search, "del");
        // Two deletes empty the buffer, so the hot title returns.
        titleIs(search, app.activity.getString(R.string.hot_search_fmt, 43));

        // the next opening starts in zhuyin T9
        app.key(KeyEvent.KEYCODE_BACK);
        SearchFragment again = open(app);
        // The chosen modes are kept. A new search screen starts in zhuyin T9 with that key set.
        assertTrue(again != search && again.zhuyinKey.m && again.t9Key.m);
        assertEquals(Arrays.asList(app.activity.getResources().getStringArray(R.array.zhuyin_key_t9)), Arrays.asList(again.keyAdapter.keys));
    }
}
