/*
 * Drives VodDataManager's background tasks against the local API server and checks two things:
 * what they post to a Handler on the main looper, and what they store through DBMgr. Each test
 * starts a task through call, which clears the collected messages, runs the start and polls with
 * AppDriver.waitFor until a reply of the expected what arrives. It then reads the reply's Bundle
 * with keys taken from string resources of a Chinese-wrapped context. The server is started once
 * for the class, while setUp drops the cached singletons before every test.
 */
package app.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.cr.vod.R;
import com.data.db.cls.DBMgr;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.datas.VODMovieDetail;
import com.datas.VODMovieUrl;
import com.newvod.AppDriver;
import com.newvod.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.view.util.ViewUtils;
import vodserver.VodApiServer;

/**
 * The catalogue data behind jobs 3 to 9: VodDataManager's tasks against the API stand-in, their
 * replies on a main-looper Handler, and what they store.
 */
@RunWith(RobolectricTestRunner.class)
public class VodDataManagerTest {

    /**
     * Copies of the messages the handler receives, in arrival order; call clears the list before
     * each task starts.
     */
    final List<Message> got = new ArrayList<>();
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) copies the message because the looper recycles the original
            // after handleMessage returns. Without the copy, what and data would be reset before
            // the test reads them.
            got.add(Message.obtain(msg));
        }
    };
    VodDataManager vdm;
    Context ctx;

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class rather than per test, so it stays up across the setUp
        // resets, which clear only app-side singletons.
        VodApiServer.start();
    }

    @Before
    public void setUp() {
        // Shuts down the previous manager's executor and drops the cached manager, DBMgr and
        // AppAdapter instances before getInstance is called.
        AppDriver.reset();
        vdm = VodDataManager.getInstance();
        // Bundle keys and expected texts, such as the tip strings, are read through this
        // zh-wrapped context; the filter test swaps it for an en one.
        ctx = ViewUtils.wrapLanguage(RuntimeEnvironment.getApplication(), "zh");
    }

    /** Starts a task and waits (10 s at most) for its reply of this what; gives the reply's data. */
    Bundle call(int what, Runnable start) {
        // Cleared first so replies collected during an earlier call are not matched here.
        got.clear();
        start.run();
        // waitFor alternates 50 ms of main-looper time with 50 ms sleeps, so the task thread can
        // post and the handler can deliver; the assertion message names the awaited what when
        // nothing came.
        assertTrue("no message " + what, AppDriver.waitFor(() -> got.stream().anyMatch(m -> m.what == what)));
        // Only the first reply with this what is used; messages with other whats that arrived
        // meanwhile stay in got and are ignored.
        return got.stream().filter(m -> m.what == what).findFirst().get().getData();
    }

    String str(int id) {
        return ctx.getString(id);
    }

    static List<String> names(List<VODKind> kinds) {
        List<String> names = new ArrayList<>();
        for (VODKind kind : kinds) {
            names.add(kind.getName());
        }
        return names;
    }

    /** Checks a page reply: its kind and page texts and its movie titles. */
    void assertPage(Bundle page, String kindInfo, String pageInfo, String... titles) {
        assertEquals(kindInfo, page.getString(str(R.string.kind_info_key)));
        assertEquals(pageInfo, page.getString(str(R.string.page_info_key)));
        ArrayList<VODMovie> movies = page.getParcelableArrayList(str(R.string.load_datas));
        List<String> got = new ArrayList<>();
        for (VODMovie movie : movies) {
            got.add(movie.getTitle());
        }
        // Compares a prefix: a page of 12 movies checked with two titles compares subList(0, 2).
        // With no titles, only the two texts are checked; with fewer movies than titles, the
        // shorter sublist makes the lists differ and the assertion fails.
        assertEquals(Arrays.asList(titles), got.subList(0, Math.min(titles.length, got.size())));
    }

    int movieCount(Bundle page) {
        return page.getParcelableArrayList(str(R.string.load_datas)).size();
    }

    static VODKind kind(String name, int pid, int kid) {
        VODKind kind = new VODKind();
        kind.setName(name);
        kind.setPid(pid);
        kind.setKid(kid);
        return kind;
    }

    static VODMovie movie(long mid) {
        VODMovie movie = new VODMovie();
        movie.setMid(mid);
        return movie;
    }

    /**
     * Requests the next (previous false) or previous page of a kind already opened with
     * startInitKind, and returns the what 3 reply.
     */
    Bundle page(VODKind kind, boolean previous) {
        return call(3, () -> vdm.startMovies(kind, ctx, previous, false, handler, 3, ""));
    }

    /**
     * Sends the same request as page, but waits for the what 6 reply that these tests get when
     * there is no page beyond the last or before the first, and returns its info text.
     */
    String tip(VODKind kind, boolean previous) {
        return call(6, () -> vdm.startMovies(kind, ctx, previous, false, handler, 3, "")).getString(str(R.string.info_key));
    }

    @Test
    public void kindsThenPagesOfAKindAcrossCachePages() {
        // The primary kinds come in the what 1 reply and the secondaries of the first primary in
        // the what 2 reply, both under load_datas.
        ArrayList<VODKind> primaries = call(1, () -> vdm.startMediaKinds(ctx, handler)).getParcelableArrayList(str(R.string.load_datas));
        assertEquals(Arrays.asList("电影", "电视剧", "综艺"), names(primaries));
        ArrayList<VODKind> secondaries = call(2, () -> vdm.startKindsForPid(ctx, handler, primaries.get(0)))
                .getParcelableArrayList(str(R.string.load_datas));
        assertEquals(Arrays.asList("动作片", "喜剧片", "爱情片"), names(secondaries));

        // 30 movies: UI pages of 12, and the stand-in answers at most 24 a cache page
        VODKind action = secondaries.get(0);
        // Opening the kind gives UI page 1 of 3: 30 movies at 12 a page need ceil(30 / 12) = 3
        // pages.
        assertPage(call(3, () -> vdm.startInitKind(action, ctx, handler, 3, "")), "动作片|(30/43)", "1/3", "雷霆行动", "疾风追击");
        assertPage(page(action, false), "动作片|(30/43)", "2/3", "血色黎明");
        // The query (11, 2) still finds nothing stored, because UI pages 1 and 2 take 12 + 12 = 24
        // movies, all within the first answer of at most 24.
        assertTrue(DBMgr.Ins().queryVodMoviesForKind(11, 2).isEmpty());
        Bundle third = page(action, false);
        assertPage(third, "动作片|(30/43)", "3/3", "无间追踪");
        // The last page holds the remainder, 30 - 2 × 12 = 6 movies.
        assertEquals(6, movieCount(third));
        // Asking past page 3 gives no page, only a what 6 tip with the last-page text; going back
        // from page 1 gives the first-page tip the same way.
        assertEquals(str(R.string.last_page_tips), tip(action, false));
        assertPage(page(action, true), "动作片|(30/43)", "2/3", "血色黎明");
        assertPage(page(action, true), "动作片|(30/43)", "1/3", "雷霆行动");
        assertEquals(str(R.string.first_page_tips), tip(action, true));
    }

    @Test
    public void hotSearchThenByLetterAndByTitle() {
        VODKind search = kind(str(R.string.hot_search), -1, -1);
        // Hot search lists 43 movies, so ceil(43 / 12) = 4 pages.
        assertPage(call(3, () -> vdm.startInitKind(search, ctx, handler, 0, "")), "热门搜索|(43)", "1/4", "雷霆行动");
        // The same kind, renamed to the query, is sent with the query as the last argument; the
        // kind text becomes "(query) count" and the results fit on one page.
        search.setName("j");
        assertPage(call(3, () -> vdm.startInitKind(search, ctx, handler, 0, "j")), "(j) 4", "1/1",
                "疾风追击", "极速追踪", "绝地反击", "囧途奇遇");
        search.setName("追");
        assertPage(call(3, () -> vdm.startInitKind(search, ctx, handler, 2, "追")), "(追) 5", "1/1",
                "疾风追击", "极速追踪", "午夜追凶", "无间追踪", "迷雾追击");
    }

    @Test
    public void filterTagsTranslatedOutsideChineseAndFilteredMovies() {
        // In each language the kinds are loaded before the filter tags are requested.
        call(1, () -> vdm.startMediaKinds(ctx, handler));
        Bundle tags = call(23, () -> vdm.startFilterKinds(ctx, handler));
        assertEquals(Arrays.asList("全部", "大陆", "香港", "台湾", "美国", "韩国", "日本"),
                names(tags.getParcelableArrayList(str(R.string.load_filter_area_datas))));

        // With an English context the area and language tags come back translated, while the 全部
        // entry and the category names stay as they were in Chinese.
        ctx = ViewUtils.wrapLanguage(RuntimeEnvironment.getApplication(), "en");
        call(1, () -> vdm.startMediaKinds(ctx, handler));
        tags = call(23, () -> vdm.startFilterKinds(ctx, handler));
        assertEquals(Arrays.asList("全部", "Mainland China", "Hong Kong", "Taiwan", "USA", "Korea", "Japan"),
                names(tags.getParcelableArrayList(str(R.string.load_filter_area_datas))));
        assertEquals(Arrays.asList("全部", "Mandarin", "Cantonese", "English", "Korean", "Japanese"),
                names(tags.getParcelableArrayList(str(R.string.load_filter_language_datas))));
        ArrayList<VODKind> categories = tags.getParcelableArrayList(str(R.string.load_filter_category_datas));
        assertEquals(Arrays.asList("全部", "电影", "电视剧", "综艺"), names(categories));

        // the English names go back to the source names in the request
        VODKind filter = kind("电影|Mainland China|Mandarin|2019", -4, -4);
        // The category is passed as the chosen category tag's kid, turned into a string.
        String category = String.valueOf(categories.get(1).getKid());
        assertPage(call(3, () -> vdm.startInitKind(filter, ctx, handler, 3, category)),
                "电影|Mainland China|Mandarin|2019|(4/43)", "1/1", "雷霆行动", "边境风云", "烈焰突围", "开心假期");
        // With 全部 as category and language, the expected kind text keeps only area and year; the
        // category argument here is -5 rather than a tag's kid.
        VODKind all = kind("全部|Mainland China|全部|2019", -4, -4);
        assertPage(call(3, () -> vdm.startInitKind(all, ctx, handler, 3, "-5")),
                "Mainland China|2019|(5/43)", "1/1", "雷霆行动", "边境风云", "烈焰突围", "开心假期", "山河长歌");
    }

    @Test
    public void detailThenPlayUrlResumesSavedProgress() throws Exception {
        VODMovie movie = movie(2001);
        // Only the what 7 reply is awaited; the detail itself is then read back from the database.
        call(7, () -> vdm.startMovieDetails(ctx, movie, handler));
        VODMovieDetail detail = DBMgr.Ins().queryVodMovieDetail();
        assertEquals("山河长歌", detail.getTitle());
        assertEquals(45, detail.getPlayUrlNum());
        // 45 play urls give two title pages, 1-40 and 41-45.
        assertEquals(Arrays.asList("1-40", "41-45"), detail.getPageTitles());
        assertEquals(-1, movie.getPlayPos());

        // Position 2 gives the url ending in 3.mp4, so positions count from 0 while the file names
        // count from 1.
        movie.setPlayPos(2);
        VODMovieUrl url = call(8, () -> vdm.startPlayUrl(ctx, movie, detail, handler)).getParcelable(str(R.string.load_datas));
        // get() blocks until the play-url task has fully finished, which may be after its reply
        // was posted, so its work cannot overlap the insert below.
        vdm.playUrlFuture.get();
        assertEquals("/media/2001/3.mp4", url.getUrl());
        assertEquals(0, url.getPlayProgress());
        // what DetailFragment keeps when playback stops early
        url.setPlayTotalProgress(2700000);
        url.setPlayProgress(60000);
        // Stores 60000 ms played out of 2700000 ms (one minute of 45).
        DBMgr.Ins().insertPlayedMovieUrl(url);

        // coming back: the history gives the episode, the played url its position
        VODMovie again = movie(2001);
        call(7, () -> vdm.startMovieDetails(ctx, again, handler));
        // The second detail load marks the movie as from history and restores position 2 without
        // the test setting it.
        assertTrue(again.getIsHistory());
        assertEquals(2, again.getPlayPos());
        VODMovieUrl resumed = call(8, () -> vdm.startPlayUrl(ctx, again, DBMgr.Ins().queryVodMovieDetail(), handler))
                .getParcelable(str(R.string.load_datas));
        // The saved 60000 ms comes back as the url's progress.
        assertEquals(60000, resumed.getPlayProgress());
    }

    @Test
    public void favouritesAndHistoryInsertDeleteAndEmpty() {
        VODKind fav = kind(str(R.string.fav_jl), 0, 0);
        VODKind history = kind("历史", 0, 0);
        // Adding movie 1001 to favourites replies with the updated favourites page: one entry, one
        // page.
        assertPage(call(3, () -> vdm.startFavHistoryUpdate(ctx, fav, movie(1001), true, true, handler)), "收藏|(1)", "1/1");
        // 13 history entries, mids 1001 to 1013; mid 1001 is also the favourite, and the last
        // check shows the two lists are kept apart.
        for (int i = 0; i < 13; i++) {
            DBMgr.Ins().insertHistoryMovie(movie(1001 + i));
        }
        // 13 entries at 12 a page give 2 pages.
        assertPage(call(3, () -> vdm.startFavHistory(ctx, handler, history, false, true)), "历史|(13)", "1/2");
        Bundle second = call(3, () -> vdm.startFavHistory(ctx, handler, history, false, false));
        assertPage(second, "历史|(13)", "2/2");
        // The second page holds 13 - 12 = 1 movie, which is deleted next, leaving 12 on one page.
        assertEquals(1, movieCount(second));
        assertEquals(str(R.string.last_page_tips),
                call(6, () -> vdm.startFavHistory(ctx, handler, history, false, false)).getString(str(R.string.info_key)));

        VODMovie last = (VODMovie) second.getParcelableArrayList(str(R.string.load_datas)).get(0);
        assertPage(call(3, () -> vdm.startFavHistoryUpdate(ctx, history, last, false, false, handler)), "历史|(12)", "1/1");
        // A null movie with the same flags empties the whole history: count 0 and page text 0/0.
        Bundle emptied = call(3, () -> vdm.startFavHistoryUpdate(ctx, history, null, false, false, handler));
        assertPage(emptied, "历史|(0)", "0/0");
        assertEquals(0, movieCount(emptied));
        // the favourite outlives the emptied history
        assertPage(call(3, () -> vdm.startFavHistory(ctx, handler, fav, false, true)), "收藏|(1)", "1/1");
    }

    @Test
    public void updateCheckAtStartHandsThePackageToTheInstaller() throws Exception {
        // Building MainActivity starts the update check; the test then polls until an activity
        // start is recorded.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the one-slot array keeps
        // the intent the lambda took once it is found.
        assertTrue(AppDriver.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        Intent install = started[0];
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI points to the downloaded package file, whose bytes are read back as UTF-8
        // and compared with the expected text.
        assertEquals("CR VOD 1.1 versionCode 2\n", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
    }
}
