package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.cr.vod.R;
import com.data.db.cls.DBMgr;
import com.datas.VODMovie;
import com.datas.VODMovieUrl;
import com.newvod.AppDriver;
import com.rendara.utils.AppAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 6 and 7: a movie's detail and its playback, opened from the started app, with the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailFragmentTest {

    /**
     * Every test starts on the browse screen, which open() expects.
     */
    static AppDriver start() {
        AppDriver app = new AppDriver().agree();
        app.browse();
        return app;
    }

    static VODMovie movie(long mid, int playPos) {
        VODMovie movie = new VODMovie();
        movie.setMid(mid);
        movie.setPlayPos(playPos);
        return movie;
    }

    /**
     * A lookup key only: the id is made from mid and the 0-based episode index.
     */
    static VODMovieUrl url(long mid, int urlIndex) {
        VODMovieUrl url = new VODMovieUrl();
        url.setId(VODMovieUrl.keyOf(mid, urlIndex));
        return url;
    }

    /**
     * Opens a movie from the browse grid as a user does: LEFT to the primary kinds, UP or DOWN to
     * the primary kind, RIGHT and DOWN to the secondary kind, RIGHT into the grid and to the movie,
     * OK; then waits for its details.
     */
    static DetailFragment open(AppDriver app, int primary, int secondary, int position) {
        VodBrowseFragment b = (VodBrowseFragment) app.shown();
        // At most three LEFTs reach the primary kinds from wherever the focus starts. The loop
        // stops as soon as the focus is there.
        for (int i = 0; i < 3 && app.focused().getParent() != b.primaryKindList; i++) {
            press(app, b, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        int now = b.primaryKindAdapter.getSelectedPosition();
        // One press per row between the selected primary kind and the wanted one.
        for (int i = 0; i < Math.abs(primary - now); i++) {
            press(app, b, primary > now ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
        }
        press(app, b, KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < secondary; i++) {
            press(app, b, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // position + 1 RIGHTs: the first enters the grid at item 0, and each other one moves one
        // item.
        for (int i = 0; i <= position; i++) {
            press(app, b, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The details arrive after the fragment shows, so this waits for movieDetail too.
        assertTrue(AppDriver.waitFor(() -> app.shown() instanceof DetailFragment
                && ((DetailFragment) app.shown()).movieDetail != null));
        return (DetailFragment) app.shown();
    }

    static void press(AppDriver app, VodBrowseFragment b, int keyCode) {
        app.key(keyCode);
        // Waits after every key so the next key acts on the updated focus.
        assertTrue(AppDriver.waitFor(() -> AppDriver.settled(b)));
    }

    /** Presses Play and waits until the player plays. */
    static void play(AppDriver app, DetailFragment d) {
        app.click(R.id.details_op_play);
        assertTrue(AppDriver.waitFor(() -> d.videoView.isPlaying()));
    }

    static void keys(AppDriver app, int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            app.key(keyCode);
        }
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void detailShowsTextsPagesNoticeAndStoresFavourite() {
        AppDriver app = start();
        // playPos 41 is 0-based, so it is episode 42, on page "41-45" at its second item.
        DBMgr.Ins().insertHistoryMovie(movie(2001, 41));
        AppAdapter.getInstance(app.activity).saveStr("KEY_NOTICE", "系统维护通知");
        // Written through sp because AppAdapter has no saveLong.
        AppAdapter.getInstance(app.activity).sp.edit().putLong("KEY_NOTICE_TIME", 10).apply();
        DetailFragment d = open(app, 1, 0, 0);

        assertTrue(text(d.mainTitleView).startsWith("山河长歌"));
        assertEquals("导演：孙涛", text(d.directorView));
        assertEquals("主演：王刚,赵敏,吴强", text(d.actorView));
        assertEquals(app.activity.getString(R.string.fav), text(d.favButton));
        assertEquals(View.VISIBLE, d.juJiButton.getVisibility());

        // the notice scrolls, then hides after its time
        assertEquals(View.VISIBLE, d.scrollRoot.getVisibility());
        // The movement is compared with delta 0, so any shift passes.
        assertEquals("系统维护通知", d.scrollText.content);
        float offset = d.scrollText.offset;
        AppDriver.idle(300);
        assertNotEquals(offset, d.scrollText.offset, 0);
        AppDriver.idle(10000);
        assertEquals(View.GONE, d.scrollRoot.getVisibility());

        // the episodes show the page of the stored play position (41 of 45: page 2)
        d.juJiButton.requestFocus();
        // Focusing the episodes button alone opens the episode panel.
        AppDriver.idle(100);
        assertEquals(View.VISIBLE, d.juJiRoot.getVisibility());
        // 45 episodes make two pages, "1-40" and "41-45", so a page holds 40 episodes.
        assertEquals(2, d.listUp.getChildCount());
        assertEquals("41-45", text(d.listUp.getChildAt(1)));
        // markedPage is the page of the stored position and selectedPage the page shown. Both are
        // 0-based.
        assertEquals(1, d.kindAdapter.markedPage);
        assertEquals(1, d.kindAdapter.selectedPage);
        assertEquals(5, d.listDown.getChildCount());
        assertEquals("41", text(d.listDown.getChildAt(0)));
        assertTrue(d.listDown.getChildAt(1).isSelected());

        // DOWN to the pages, LEFT to page 1 (episodes 1-40), DOWN to the grid, RIGHT, OK plays episode 2
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            // Each key gets 100 ms, so focus moves and page changes settle before the next key.
            app.key(key);
            AppDriver.idle(100);
        }
        // Page 1 lists all 40 of its episodes.
        assertEquals(40, d.listDown.getChildCount());
        assertTrue(AppDriver.waitFor(() -> d.videoView.isPlaying()));
        assertEquals("山河长歌 第2集", text(d.titleView));
        // Playing episode 2 moves the mark to page 0.
        assertEquals(0, d.kindAdapter.markedPage);
        assertEquals("2", text(app.focused()));

        // OK on the episode playing goes full screen; BACK returns to it, UP to "1-40", RIGHT to "41-45"
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The content hides and the video fills the screen.
        assertEquals(View.GONE, d.contentRoot.getVisibility());
        app.key(KeyEvent.KEYCODE_BACK);
        AppDriver.idle(100);
        assertEquals("2", text(app.focused()));
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT}) {
            app.key(key);
            AppDriver.idle(100);
        }
        assertEquals("41-45", text(app.focused()));
        assertEquals(5, d.listDown.getChildCount());
        assertEquals("41", text(d.listDown.getChildAt(0)));

        // Favourite toggles the label; leaving stores it
        app.click(R.id.details_op_fav);
        assertEquals(app.activity.getString(R.string.unfav), text(d.favButton));
        app.key(KeyEvent.KEYCODE_BACK);
        assertFalse(app.shown() instanceof DetailFragment);
        assertTrue(AppDriver.waitFor(() -> DBMgr.Ins().queryVodMovieForOthDB(movie(2001, -1)).getIsFav()));
    }

    @Test
    public void playbackPlaysResumesSeeksAndGoesOn() {
        AppDriver app = start();
        DetailFragment d = open(app, 2, 1, 0);
        play(app, d);
        // urlIndex 0 plays "1.mp4". Titles count episodes from 1.
        assertEquals("/media/3003/1.mp4", d.movieUrl.getUrl());
        assertEquals("夜话今朝 第1集", text(d.titleView));
        // The episode is 600 s long.
        assertEquals("00:10:00", text(d.totalTimeView));
        assertEquals(View.GONE, d.loadRoot.getVisibility());

        // leaving the app and coming back resumes where it was
        AppDriver.idle(60000);
        // pause().stop() and then start().resume() run the activity lifecycle as leaving and
        // returning do. The minute played before gives the resume check a position.
        app.controller.pause().stop();
        assertFalse(d.videoView.isPlaying());
        app.controller.start().resume();
        assertTrue(AppDriver.waitFor(() -> d.videoView.isPlaying()));
        assertTrue(d.videoView.getCurrentPosition() >= 60000);

        // full screen; RIGHT shows the bar, then seeks 30 s, LEFT back 30 s
        app.click(R.id.details_op_play);
        assertEquals(View.GONE, d.contentRoot.getVisibility());
        assertTrue(d.videoView.hasFocus());
        // The first RIGHT only shows the bar; the second seeks.
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, d.videoCtrlRoot.getVisibility());
        int before = d.videoView.getCurrentPosition();
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        AppDriver.idle(500);
        // 30 s forward, within 1 s.
        assertTrue(Math.abs(d.videoView.getCurrentPosition() - (before + 30000)) < 1000);
        app.key(KeyEvent.KEYCODE_DPAD_LEFT);
        AppDriver.idle(500);
        // Back to the start point, within 2 s, as time runs during both waits.
        assertTrue(Math.abs(d.videoView.getCurrentPosition() - before) < 2000);

        // BACK hides the bar, then leaves full screen
        keys(app, KeyEvent.KEYCODE_BACK, 2);
        assertEquals(View.GONE, d.videoCtrlRoot.getVisibility());
        assertEquals(View.VISIBLE, d.contentRoot.getVisibility());
        assertTrue(app.shown() == d);

        // a drag of a fifth of the screen's width from 10% of the episode seeks to 30%
        long down = SystemClock.uptimeMillis(), t = down;
        // The position is about 60 s of 600, that is 10%. A drag of width / 5 adds 20%, or 120 s,
        // which lands at 180 s, 30%.
        float x = 20, dx = d.screenWidth / 5f;
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x + 20},
                {MotionEvent.ACTION_MOVE, x + dx}, {MotionEvent.ACTION_UP, x + dx}}) {
            // Each event comes 10 ms after the last and shares the down time, as one gesture does.
            d.videoView.dispatchTouchEvent(MotionEvent.obtain(down, t += 10, (int) e[0], e[1], 50, 0));
        }
        AppDriver.idle(500);
        assertTrue(Math.abs(d.videoView.getCurrentPosition() - 180000) < 2000);

        // completion starts the next episode
        AppDriver.idle(600000);
        // The 600 s wait covers the rest of the episode.
        assertTrue(AppDriver.waitFor(() -> d.movieUrl.getUrlIndex() == 1 && d.videoView.isPlaying()));
        assertEquals("夜话今朝 第2集", text(d.titleView));
        // A finished episode stores progress 0, so it plays again from the start.
        assertEquals(0, DBMgr.Ins().queryPlayedMovieUrl(url(3003, 0)).getPlayProgress());
    }

    @Test
    public void seekClampsResumeOnlyUnfinishedAndLastEpisodeTip() {
        AppDriver app = start();
        // the last of 4 episodes, stopped at 500 s of 600: it resumes there
        DBMgr.Ins().insertHistoryMovie(movie(3003, 3));
        // playPos 3 is the fourth and last episode, stopped at 500000 of 600000 ms.
        VODMovieUrl played = new VODMovieUrl();
        played.setId(VODMovieUrl.keyOf(3003, 3));
        played.setMid(3003);
        played.setUrlIndex(3);
        played.setUrl("/media/3003/4.mp4");
        played.setPlayProgress(500000);
        played.setPlayTotalProgress(600000);
        DBMgr.Ins().insertPlayedMovieUrl(played);
        DetailFragment d = open(app, 2, 1, 0);
        play(app, d);
        assertTrue(d.videoView.getCurrentPosition() >= 500000);

        // seeks stop at 0 and, past the end, 30 s before it
        app.click(R.id.details_op_play);
        // 20 LEFTs of 30 s take 600 s back from about 500 s, so the position stops at 0.
        keys(app, KeyEvent.KEYCODE_DPAD_LEFT, 20);
        AppDriver.idle(500);
        assertTrue(d.videoView.getCurrentPosition() < 1000);
        // 22 RIGHTs of 30 s take 660 s forward from 0, so the position stops at 600 - 30 = 570 s.
        keys(app, KeyEvent.KEYCODE_DPAD_RIGHT, 22);
        AppDriver.idle(500);
        assertTrue(Math.abs(d.videoView.getCurrentPosition() - 570000) < 1000);

        // the last episode ends with the tip, no next one
        AppDriver.idle(31000);
        // The 31 s wait covers the last 30 s.
        assertEquals(View.VISIBLE, d.playTipsView.getVisibility());
        // playPos stays 3, so no next episode was taken.
        assertEquals(3, d.movie.getPlayPos());
        assertFalse(d.videoView.isPlaying());

        // a finished episode starts again from the beginning
        played.setId(VODMovieUrl.keyOf(2005, 0));
        // The same entity is stored again for movie 2005. Progress equal to the total marks that
        // episode finished.
        played.setMid(2005);
        played.setUrlIndex(0);
        played.setUrl("/media/2005/1.mp4");
        played.setPlayProgress(1800000);
        played.setPlayTotalProgress(1800000);
        DBMgr.Ins().insertPlayedMovieUrl(played);
        // Up to three BACKs, stopping once the detail screen is left.
        for (int i = 0; i < 3 && app.shown() == d; i++) {
            app.key(KeyEvent.KEYCODE_BACK);
        }
        // leaving after the end stores it as played from the start
        assertEquals(0, DBMgr.Ins().queryPlayedMovieUrl(url(3003, 3)).getPlayProgress());
        DetailFragment other = open(app, 1, 1, 1);
        play(app, other);
        // Under 5 s means it started from the beginning, not at 1800 s.
        assertTrue(other.videoView.getCurrentPosition() < 5000);
    }
}
