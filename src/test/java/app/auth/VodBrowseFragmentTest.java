package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.cr.vod.R;
import com.datas.VODKind;
import com.newvod.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.adapter.PrimaryKindAdapter;
import app.widget.FilterDialog;
import vodserver.VodApiServer;

/**
 * Jobs 3 and 4: browsing the catalogue and filtering it, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VodBrowseFragmentTest {

    AppDriver app;
    VodBrowseFragment browse;

    @BeforeClass
    public static void server() {
        VodApiServer.start();
    }

    /** Starts the app as a user does and waits for the first movie page. */
    void start() {
        app = new AppDriver().agree();
        app.password(app.activity.getString(R.string.cr_password));
        browse = (VodBrowseFragment) app.shown();
        assertTrue(AppDriver.waitFor(() -> browse.movieAdapter.getItemCount() > 0));
    }

    /** The focused item's position in the list, -1 when the focus is elsewhere. */
    int focusIn(RecyclerView list) {
        View focused = app.focused();
        return focused != null && focused.getParent() == list ? list.getChildAdapterPosition(focused) : -1;
    }

    void press(int... keys) {
        for (int key : keys) {
            app.press(key);
            long t = System.currentTimeMillis();
            boolean ok = AppDriver.waitFor(() -> browse.handler != null && !browse.handler.hasMessages(5)
                    && browse.movieListener != null && ((VodBrowseFragment.MovieListener) browse.movieListener).lastKey == -1);
            System.out.println("key " + key + " " + ok + " " + (System.currentTimeMillis() - t) + " focus " + app.focused() + " in " + focusIn(browse.primaryKindList) + " " + focusIn(browse.secondaryKindList) + " " + focusIn(browse.movieList) + " " + page());
        }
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
        adapter.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** MENU, Filter, the choices (category, area, language positions), OK. */
    FilterDialog filter(int category, int area, int language) {
        app.key(KeyEvent.KEYCODE_MENU);
        browse.popup.popupWindow.getContentView().findViewById(R.id.popup_filter_v).performClick();
        FilterDialog dialog = browse.filterDialog;
        assertTrue(dialog.isShowing());
        assertTrue(AppDriver.waitFor(() -> dialog.languageAdapter.getItemCount() > 0));
        choose(dialog.categoryAdapter, category);
        choose(dialog.areaAdapter, area);
        choose(dialog.languageAdapter, language);
        dialog.findViewById(R.id.filter_ok_v).performClick();
        assertTrue(AppDriver.waitFor(() -> browse.kindText.getText().toString().startsWith(dialog.filterName().replace("|全部", ""))));
        return dialog;
    }

    @Test
    public void browseKindsPagesAndDetail() {
        start();
        assertEquals(Arrays.asList("电影", "电视剧", "综艺"), names(browse.primaryKindAdapter));
        assertEquals(Arrays.asList("动作片", "喜剧片", "爱情片"), names(browse.secondaryKindAdapter));
        assertEquals("动作片|(30/43)", browse.kindText.getText().toString());
        assertEquals("1/3", page());
        assertEquals("雷霆行动", browse.movieAdapter.getMovie(0).getTitle());
        assertEquals(0, focusIn(browse.primaryKindList));

        // RIGHT: kinds, secondary kinds, grid; DOWN past the first row: next page; UP on it: back
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, focusIn(browse.secondaryKindList));
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(6, focusIn(browse.movieList));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("2/3", page());
        assertEquals("血色黎明", browse.movieAdapter.getMovie(0).getTitle());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("1/3", page());

        // LEFT back to the secondary kinds; another one loads its movies
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, focusIn(browse.secondaryKindList));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(AppDriver.waitFor(() -> browse.kindText.getText().toString().startsWith("喜剧片")));
        assertEquals(Arrays.asList("开心假期", "囧途奇遇", "欢乐邻居"), titles());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, focusIn(browse.primaryKindList));

        // OK on a movie opens its detail; BACK returns to the same page
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, focusIn(browse.movieList));
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(app.shown() instanceof DetailFragment);
        app.key(KeyEvent.KEYCODE_BACK);
        AppDriver.idle(100);
        assertTrue(app.shown() == browse);
        assertTrue(focusIn(browse.movieList) >= 0);
        assertEquals(Arrays.asList("开心假期", "囧途奇遇", "欢乐邻居"), titles());
    }

    @Test
    public void filterShowsOnlyMatchingMovies() {
        start();
        FilterDialog dialog = filter(1, 4, 3);
        assertEquals(Arrays.asList("全部", "电影", "电视剧", "综艺"), names(dialog.categoryAdapter));
        assertEquals(Arrays.asList("全部", "Mainland China", "Hong Kong", "Taiwan", "USA", "Korea", "Japan"), names(dialog.areaAdapter));
        assertEquals(Arrays.asList("全部", "Mandarin", "Cantonese", "English", "Korean", "Japanese"), names(dialog.languageAdapter));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(41, dialog.yearWheel.getItemCount());
        assertEquals(String.valueOf(year), dialog.yearWheel.getYear(1));
        assertEquals("电影|USA|English|(7/43)", browse.kindText.getText().toString());
        assertEquals(Arrays.asList("暗夜猎手", "极速追踪", "天际特工", "绝地反击", "沙漠之鹰", "深海危机", "狂沙巨兽"), titles());
    }
}
