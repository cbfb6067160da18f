package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;
import com.newvod.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.adapter.PrimaryKindAdapter;
import app.vod.VodDataManager;
import app.widget.FilterDialog;

/**
 * Jobs 3 and 4: browsing the catalogue and filtering it, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class VodBrowseFragmentTest {

    /**
     * Both are set by start(), which every test calls first.
     */
    AppDriver app;
    VodBrowseFragment browse;

    /** Starts the app as a user does and waits for the first movie page. */
    void start() {
        app = new AppDriver().agree();
        browse = app.browse();
        assertTrue(AppDriver.waitFor(this::settled));
    }

    /** The focused item's position in the list, -1 when the focus is elsewhere. */
    int focusIn(RecyclerView list) {
        View focused = app.focused();
        // Only a direct child of this list counts. A focus in any other list gives -1.
        return focused != null && focused.getParent() == list ? list.getChildAdapterPosition(focused) : -1;
    }

    /** Presses the keys, each once the app has done what the one before started. */
    void press(int... keys) {
        for (int key : keys) {
            app.key(key);
            // Each key waits for loading to finish, so the next key acts on the finished page and
            // not on one still arriving.
            assertTrue(AppDriver.waitFor(this::settled));
        }
    }

    boolean settled() {
        return AppDriver.settled(browse);
    }

    /** A quick swipe on the grid from one height to another. */
    void fling(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // The three events take 20 ms, so the grid sees a fast swipe.
        browse.movieList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        browse.movieList.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        browse.movieList.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
        assertTrue(AppDriver.waitFor(this::settled));
    }

    String page() {
        return browse.pageText.getText().toString();
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < browse.movieAdapter.getItemCount(); i++) {
            titles.add(browse.movieAdapter.getMovie(i).getTitle());
        }
        return titles;
    }

    List<String> names(PrimaryKindAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getKind(i).getName());
        }
        return names;
    }

    void choose(PrimaryKindAdapter adapter, int position) {
        // Clicks the chip directly, without moving the focus to it.
        adapter.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** MENU, Filter, the choices (category, area, language positions), OK. */
    FilterDialog filter(int category, int area, int language) {
        app.key(KeyEvent.KEYCODE_MENU);
        browse.popup.popupWindow.getContentView().findViewById(R.id.popup_filter_v).performClick();
        FilterDialog dialog = browse.filterDialog;
        assertTrue(dialog.isShowing());
        // The choice lists are filled before the clicks below look up their holders.
        assertTrue(AppDriver.waitFor(this::settled));
        choose(dialog.categoryAdapter, category);
        choose(dialog.areaAdapter, area);
        choose(dialog.languageAdapter, language);
        dialog.findViewById(R.id.filter_ok_v).performClick();
        assertTrue(AppDriver.waitFor(this::settled));
        return dialog;
    }

    @Test
    public void browseKindsPagesAndDetail() {
        start();
        assertEquals(Arrays.asList("电影", "电视剧", "综艺"), names(browse.primaryKindAdapter));
        assertEquals(Arrays.asList("动作片", "喜剧片", "爱情片"), names(browse.secondaryKindAdapter));
        // 30 movies at 12 per page make 3 pages: 12, 12 and 6.
        assertEquals("动作片|(30/43)", browse.kindText.getText().toString());
        assertEquals("1/3", page());
        assertEquals("雷霆行动", browse.movieAdapter.getMovie(0).getTitle());
        assertEquals(0, focusIn(browse.primaryKindList));

        // RIGHT: kinds, secondary kinds, grid; DOWN past the first row: next page; UP on it: back
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, focusIn(browse.secondaryKindList));
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN from position 0 lands on 6, so a row holds six movies and a page two rows.
        assertEquals(6, focusIn(browse.movieList));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("2/3", page());
        assertEquals("血色黎明", browse.movieAdapter.getMovie(0).getTitle());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("1/3", page());

        // OK on a movie opens its detail; BACK returns to the same page
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        // After UP the next two DOWNs reach page 2 again, and RIGHT moves to its position 1.
        assertEquals(1, focusIn(browse.movieList));
        List<String> page2 = titles();
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(app.shown() instanceof DetailFragment);
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(app.shown() == browse);
        assertEquals("2/3", page());
        assertEquals(page2, titles());
        // After BACK the focus goes to the page's first movie, not to the one that was opened.
        assertEquals(0, focusIn(browse.movieList));

        // LEFT back to the secondary kinds, where another one loads its movies, and to the kinds
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, focusIn(browse.secondaryKindList));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("喜剧片|(3/43)", browse.kindText.getText().toString());
        assertEquals(Arrays.asList("开心假期", "囧途奇遇", "欢乐邻居"), titles());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, focusIn(browse.primaryKindList));
    }

    @Test
    public void filterShowsOnlyMatchingMovies() {
        start();
        FilterDialog dialog = filter(1, 4, 3);
        assertEquals(Arrays.asList("全部", "电影", "电视剧", "综艺"), names(dialog.categoryAdapter));
        assertEquals(Arrays.asList("全部", "Mainland China", "Hong Kong", "Taiwan", "USA", "Korea", "Japan"), names(dialog.areaAdapter));
        assertEquals(Arrays.asList("全部", "Mandarin", "Cantonese", "English", "Korean", "Japanese"), names(dialog.languageAdapter));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Position 1 holds the current year, so the wheel follows the clock instead of a fixed
        // list of years.
        assertEquals(41, dialog.yearWheel.getItemCount());
        assertEquals(String.valueOf(year), dialog.yearWheel.getYear(1));
        // Positions 1, 4 and 3 choose the second category, USA and English. 7 movies match.
        assertEquals("电影|USA|English|(7/43)", browse.kindText.getText().toString());
        assertEquals(Arrays.asList("暗夜猎手", "极速追踪", "天际特工", "绝地反击", "沙漠之鹰", "深海危机", "狂沙巨兽"), titles());
    }

    @Test
    public void pagingEdgesPaneMovesAndAnEmptyPage() {
        start();
        // a fling down shows the next page, a fling up the one before
        fling(100, 500);
        assertEquals("2/3", page());
        fling(500, 100);
        assertEquals("1/3", page());

        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_UP);
        // UP on the first row of the first page only shows a tip.
        assertEquals(app.activity.getString(R.string.first_page_tips), ShadowToast.getTextOfLatestToast());
        assertEquals("1/3", page());

        // the last page holds one row: DOWN anywhere on it shows the last-page tip
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("3/3", page());
        // The 6 movies left of 30 fill only one row.
        assertEquals(6, browse.movieAdapter.getItemCount());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(app.activity.getString(R.string.last_page_tips), ShadowToast.getTextOfLatestToast());
        assertEquals("3/3", page());

        // LEFT leaves the grid only from its first column
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT);
        // LEFT from position 1 stays in the grid and moves to position 0.
        assertEquals(0, focusIn(browse.movieList));

        // a page arriving empty while the grid has the focus hands the focus to the secondary kinds
        filter(3, 4, 0);
        // Area USA with no matching variety movies gives an empty page.
        assertEquals("综艺|USA|(0/43)", browse.kindText.getText().toString());
        assertEquals(0, browse.movieAdapter.getItemCount());
        assertEquals(0, focusIn(browse.secondaryKindList));

        // choosing a secondary kind ends the filter
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(browse.kindText.getText().toString().startsWith("喜剧片"));
        // Picking a secondary kind drops the filter dialog as well as its filter.
        assertTrue(browse.filterDialog == null);
    }
}
