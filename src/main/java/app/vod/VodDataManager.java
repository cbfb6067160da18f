/*
 * Loads video categories, movie pages, movie details, play addresses, favourites/history, network
 * speed and app updates on background threads. Each public start method stops the previous run of
 * the same kind and submits a new Runnable through submitRunnable. To stop a run, it clears the
 * old task's references and calls cancel(true) on its Future. The nested tasks read and write the
 * database through DBMgr, fetch JSON with OKHttpUtils, pass it to parsers that store the results,
 * and report back by posting Bundles to the caller's Handler via Utils.sendMsg. Movie paging
 * chains tasks: InitKindMoviesTask loads a kind's first server page, then startMovies runs
 * ScanMoviesTask, which serves pages from the database and, on an empty page, starts
 * ScanMoviesForServerTask, which fetches more and calls startMovies again.
 */
package app.vod;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;

import com.android.cr.vod.R;
import com.data.db.cls.DBMgr;
import com.datas.SrcName2Oth;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.datas.VODMovieDetail;
import com.datas.VODMovieUrl;
import com.rendara.data.UpdateApp;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;

import app.core.task.BaseTaskManager;
import app.data.parser.FilterTagParser;
import app.data.parser.KindListParser;
import app.data.parser.MovieDetailParser;
import app.data.parser.MovieListParser;
import app.data.parser.UpdateInfoParser;
import app.listener.VodKindListener;
import app.listener.VodMovieListener;
import common.view.util.ViewUtils;

import org.greenrobot.greendao.query.Query;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import utils.AppMain;

/**
 *
 * 视频数据管理类:负责数据获取,更新数据库，在需要的情况下从服务端/本地获取
 */
public class VodDataManager extends BaseTaskManager {

    private final static String TAG = "a";

    public static VodDataManager instance = null;

    /**
     * The first unlocked null check skips the lock once the instance exists; the second check,
     * made under the class lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static VodDataManager getInstance() {
        if (instance == null) {
            synchronized (VodDataManager.class) {
                if (instance == null) {
                    instance = new VodDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registered kind listeners; addVodKindListener and delVodKindListener keep kindListenerCount
     * equal to this list's size.
     */
    public List<VodKindListener> kindListeners;

    public List<VodMovieListener> movieListeners;

    public int movieListenerCount = 0;
    public int kindListenerCount = 0;

    /**
     * Each task field pairs with the Future from submitting it. The task is kept so clear() can
     * drop its handler and context, and the Future so cancel(true) can interrupt the worker
     * thread.
     */
    public ScanMediaKindsTask mediaKindsTask;
    public Future<?> mediaKindsFuture;

    public KindsForPidTask kindsForPidTask;
    public Future<?> kindsForPidFuture;

    public ScanMoviesTask moviesTask;
    public Future<?> moviesFuture;

    public ScanMoviesForServerTask scanServerTask;
    public Future<?> scanServerFuture;

    public InitKindMoviesTask initKindTask;
    public Future<?> initKindFuture;

    public ScanMovieDetailsTask detailsTask;
    public Future<?> detailsFuture;

    public PlayUrlTask playUrlTask;
    public Future<?> playUrlFuture;

    public SpeedTask speedTask;
    public Future<?> speedFuture;


    public FavHistoryPageTask favHistoryTask;
    public Future<?> favHistoryFuture;

    public FilterKindsTask filterKindsTask;
    public Future<?> filterKindsFuture;

    public UpdateTask updateTask;
    public Future<?> updateFuture;

    /**
     * Token listeners; addTokenListener keeps out nulls and duplicates.
     */
    public List<OnTokenListener> tokenListeners;

    public VodDataManager() {
        kindListeners = new ArrayList<>();
        movieListeners = new ArrayList<>();
        tokenListeners = new ArrayList<>();
    }

    /****
     *  extern apis
     ****/

    public void startKindsForPid(final Context context,final Handler handler, final VODKind kind) {
        // Replaces any earlier run. clear() nulls the old task's handler, context and kind, so it
        // can no longer reach the caller through those fields, and cancel(true) interrupts its
        // thread if it is still running.
        if (kindsForPidTask != null) {
            kindsForPidTask.clear();
            kindsForPidTask = null;
        }
        if (kindsForPidFuture != null) {
            kindsForPidFuture.cancel(true);
            kindsForPidFuture = null;
        }
        // The new task lists the kinds whose parent id is this kind's kid and posts them to the
        // handler.
        kindsForPidTask = new KindsForPidTask(this,context,handler,kind);
        kindsForPidFuture = submitRunnable(kindsForPidTask);
    }

    /**
     * Starts a full refresh of categories and filter tags and discards any refresh still running;
     * the task empties the kind and movie tables before refetching.
     */
    public void startMediaKinds(final Context context,final Handler handler) {
        if (mediaKindsTask != null) {
            mediaKindsTask.clear();
            mediaKindsTask = null;
        }
        if (mediaKindsFuture != null) {
            mediaKindsFuture.cancel(true);
            mediaKindsFuture = null;
        }
        mediaKindsTask = new ScanMediaKindsTask(this,context,handler);
        mediaKindsFuture = submitRunnable(mediaKindsTask);
    }

    /**
     * Starts loading the language, area and category filter lists from the database, replacing any
     * earlier load.
     */
    public void startFilterKinds(final Context context,final Handler handler) {
        if (filterKindsTask != null) {
            filterKindsTask.clear();
            filterKindsTask = null;
        }
        if (filterKindsFuture != null) {
            filterKindsFuture.cancel(true);
            filterKindsFuture = null;
        }
        filterKindsTask = new FilterKindsTask(this,context,handler);
        filterKindsFuture = submitRunnable(filterKindsTask);
    }

    /**
     * Starts fetching one movie's detail from the server; an earlier detail task is cleared, so it
     * loses its handler reference.
     */
    public void startMovieDetails(final Context context,final VODMovie movie,final Handler handler) {
        if (detailsTask != null) {
            detailsTask.clear();
            detailsTask = null;
        }
        if (detailsFuture != null) {
            detailsFuture.cancel(true);
            detailsFuture = null;
        }
        detailsTask = new ScanMovieDetailsTask(this,context,movie,handler);
        detailsFuture = submitRunnable(detailsTask);
    }

    /**
     * cancelSpeed stops any sampler loop started earlier, so only one SpeedTask started here keeps
     * posting speed text.
     */
    public void startSpeedTask(final Handler handler) {
        cancelSpeed();
        speedTask = new SpeedTask(this,handler);
        speedFuture = submitRunnable(speedTask);
    }

    /**
     * Starts the update check on a worker thread, replacing any earlier check.
     */
    public void startUpdateTask(final Context context) {
        if (updateTask != null) {
            updateTask.clear();
            updateTask = null;
        }
        if (updateFuture != null) {
            updateFuture.cancel(true);
            updateFuture = null;
        }
        updateTask = new UpdateTask(this,context);
        updateFuture = submitRunnable(updateTask);
    }

    /**
     * Downloads the package of the update and hands it to the system's installer.
     */
    public void startUpdate(Context context, UpdateApp app) {
        // The package goes into the app's external cache directory, named after the package, so a
        // later download overwrites the earlier file. The download blocks the calling thread;
        // UpdateTask calls this from its worker.
        File file = new File(context.getExternalCacheDir(), app.getPackageName() + ".apk");
        // A failed download returns without starting the installer.
        if (!OKHttpUtils.getIns().download(app.getUrl(), file)) {
            return;
        }
        // ACTION_VIEW with the package-archive MIME type opens the system installer; NEW_TASK is
        // required when the context is not an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Ignores null and listeners already registered, so each listener appears once.
     */
    public void addTokenListener(OnTokenListener listener) {
        if (listener != null && tokenListeners.indexOf(listener) < 0) {
            tokenListeners.add(listener);
        }
    }

    public void delTokenListener(OnTokenListener listener) {
        tokenListeners.remove(listener);
    }

    /**
     * The count rises only when the list actually grows, so it stays equal to the list size.
     */
    public void addVodKindListener(VodKindListener listener) {
        if (listener == null || kindListeners == null) {
            return;
        }
        if (kindListeners.indexOf(listener) < 0) {
            kindListeners.add(listener);
            ++kindListenerCount;
        }
    }

    /**
     * Follows the same rule as addVodKindListener, with movieListenerCount tracking
     * movieListeners.
     */
    public void addVodMovieListener(VodMovieListener listener) {
        if (listener == null || kindListeners == null) {
            return;
        }
        if (movieListeners.indexOf(listener) < 0) {
            movieListeners.add(listener);
            ++movieListenerCount;
        }
    }

    /**
     * Interrupts the pending or running InitKindMoviesTask and nulls its fields. A task cleared
     * before it starts sees a null manager and returns at once.
     */
    public void cancelInitKind()
    {
        if (initKindFuture != null) {
            initKindFuture.cancel(true);
            initKindFuture = null;
        }
        if(initKindTask != null)
        {
            initKindTask.clear();
            initKindTask = null;
        }
    }

    /**
     * Cancels the favourites/history page task in the same two steps.
     */
    public void cancelFavHistory()
    {
        if(favHistoryTask != null)
        {
            favHistoryTask.clear();
            favHistoryTask = null;
        }
        if (favHistoryFuture != null) {
            favHistoryFuture.cancel(true);
            favHistoryFuture = null;
        }
    }

    /**
     * The count drops only if the listener was found, so removing an unknown or already removed
     * listener leaves it unchanged.
     */
    public void delVodKindListener(VodKindListener listener) {
        if (listener == null || kindListeners == null) {
            return;
        }
        int index = kindListeners.indexOf(listener);
        if (index >= 0) {
            kindListeners.remove(listener);
            --kindListenerCount;
        }
    }

    /**
     * Decrements movieListenerCount only when the listener was present, in the same way as
     * delVodKindListener.
     */
    public void delVodMovieListener(VodMovieListener listener) {
        if (listener == null || kindListeners == null) {
            return;
        }

        int index = movieListeners.indexOf(listener);
        if (index >= 0) {
            movieListeners.remove(listener);
            --movieListenerCount;
        }
    }

    /**
     * Synchronized together with startMovies. Worker threads (ScanMoviesForServerTask,
     * InitKindMoviesTask) call startMovies as well as callers outside, and the lock stops one
     * thread's cancel and submit from interleaving with another's.
     */
    public synchronized void cancelMovies()
    {
        if (moviesFuture != null) {
            moviesFuture.cancel(true);
            moviesFuture = null;
        }
        if (moviesTask != null) {
            moviesTask.clear();
            moviesTask = null;
        }
    }

    /**
     * Stops a server page fetch; ScanMoviesTask calls this before submitting a new one, so one
     * fetch at a time drives the paging chain.
     */
    public void cancelScanServer()
    {
        if (scanServerFuture != null) {
            scanServerFuture.cancel(true);
            scanServerFuture = null;
        }
        if (scanServerTask != null) {
            scanServerTask.clear();
            scanServerTask = null;
        }
    }

    /**
     * clear() sets running to false, which ends the sampler loop at its next check, and
     * cancel(true) interrupts its one-second sleep.
     */
    public void cancelSpeed()
    {
        if(speedTask != null)
        {
            speedTask.clear();
            speedTask = null;
        }
        if (speedFuture != null) {
            speedFuture.cancel(true);
            speedFuture = null;
        }
    }

    /**
     * Starts a fresh kind load: the task clears the cached movie tables, fetches the first server
     * page and then hands over to startMovies.
     */
    public void startInitKind(VODKind kind,Context context,Handler handler,int filterType,String exKindName)
    {
        cancelInitKind();

        initKindTask = new InitKindMoviesTask(this, kind,context,handler,filterType,exKindName);
        initKindFuture = submitRunnable(initKindTask);
    }

    /**
     * Loads the next or previous page of a kind, with previous choosing the direction. When
     * skipPageCheck is true, ScanMoviesTask will not start a server fetch on an empty database
     * page; the fetch task's own follow-up call relies on this to avoid looping.
     */
    public synchronized void startMovies(VODKind kind,Context context,boolean previous,boolean skipPageCheck,Handler handler,int filterType,String keyword)
    {
        cancelMovies();
        moviesTask = new ScanMoviesTask(this,kind,context,previous,skipPageCheck,handler,filterType,keyword);
        moviesFuture = submitRunnable(moviesTask);
    }

    /**
     * Looks up the play address for the movie's current episode, replacing any earlier lookup.
     */
    public void startPlayUrl(Context context,VODMovie movie,VODMovieDetail detail,Handler handler)
    {
        if (playUrlFuture != null) {
            playUrlFuture.cancel(true);
            playUrlFuture = null;
        }
        if (playUrlTask != null) {
            playUrlTask.clear();
            playUrlTask = null;
        }
        playUrlTask = new PlayUrlTask(this,context,movie,detail,handler);
        playUrlFuture = submitRunnable(playUrlTask);
    }

    /**
     * Shows a page of favourites or history; previous picks the direction, and skipPageCheck true
     * keeps the current page instead of moving.
     */
    public void startFavHistory(Context context,Handler handler,VODKind kind, boolean previous, boolean skipPageCheck)
    {
        cancelFavHistory();
        favHistoryTask = new FavHistoryPageTask(this,context,kind,handler,previous,skipPageCheck);
        favHistoryFuture = submitRunnable(favHistoryTask);
    }

    /**
     * Each update runs as its own task with no stored Future, so a newer update never cancels an
     * older one and two may run side by side.
     */
    public void startFavHistoryUpdate(Context context,VODKind kind,VODMovie movie,boolean insert,boolean isFav,Handler handler)
    {
        FavHistoryUpdateTask favHistoryUpdateTask = new FavHistoryUpdateTask(this,context,kind,movie,insert,isFav,handler);
        submitRunnable(favHistoryUpdateTask);
    }

    /**
     * Builds the three filter lists from the database and posts them together in one Bundle.
     */
    public static class FilterKindsTask implements Runnable {

        public Handler handler;
        public Context  context;

        public FilterKindsTask(VodDataManager manager,Context context,Handler handler) {
            this.handler = handler;
            this.context = context;
        }

        public void clear() {
            handler = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                DBMgr dbMgr = DBMgr.Ins();
                // Any of the three lists may be null; the null checks below then skip translation
                // and the "all" entry for that list.
                ArrayList<VODKind> languageKinds = dbMgr.queryVodKindsForPidKid(-4,-3);
                ArrayList<VODKind> areaKinds = dbMgr.queryVodKindsForPidKid(-4,-2);
                ArrayList<VODKind> categoryKinds = dbMgr.queryVodKindsForPid(-5);


                // When the UI language is not the source language, language and area names are
                // replaced with their English form from the SrcName2Oth table; a name with no
                // mapping keeps its text.
                if(!ViewUtils.isSourceLanguage(context))
                {
                    // One prepared query is reused: setParameter(0, ...) rebinds the name before
                    // each unique() lookup instead of building a query per row.
                    Query<SrcName2Oth> queryForSrcName2Oth = dbMgr.getQueryForSrcName2Oth("");
                    int languageSize = languageKinds == null ? 0 : languageKinds.size();
                    for (int i = 0; i < languageSize; i++) {
                        VODKind kind = languageKinds.get(i);
                        queryForSrcName2Oth.setParameter(0, kind.getName());
                        SrcName2Oth srcName2Oth = queryForSrcName2Oth.unique();
                        if (srcName2Oth != null)
                            kind.setName(srcName2Oth.getEnName());
                    }

                    int areaSize = areaKinds == null ? 0 : areaKinds.size();
                    for (int i = 0; i < areaSize; i++) {
                        VODKind kind = areaKinds.get(i);
                        queryForSrcName2Oth.setParameter(0, kind.getName());
                        SrcName2Oth srcName2Oth = queryForSrcName2Oth.unique();
                        if (srcName2Oth != null)
                            kind.setName(srcName2Oth.getEnName());
                    }
                }



                // The localized "all" label is inserted at index 0 of each list.
                String text = context.getString(R.string.all);

                //一个默认选项 "全部"
                if (languageKinds != null) {
                    VODKind vodKind = new VODKind();
                    vodKind.setName(text);
                    // The default entry reuses the pid/kid pair that its list was queried with;
                    // the category default below uses 0/0 instead.
                    vodKind.setPid(-4);
                    vodKind.setKid(-3);
                    languageKinds.add(0, vodKind);
                }

                if (areaKinds != null) {
                    VODKind vodKind = new VODKind();
                    vodKind.setName(text);
                    vodKind.setPid(-4);
                    vodKind.setKid(-2);
                    areaKinds.add(0, vodKind);
                }

                //一个默认选项 "全部"
                if (categoryKinds != null) {
                    VODKind vodKind = new VODKind();
                    vodKind.setName(text);
                    vodKind.setPid(0);
                    vodKind.setKid(0);
                    categoryKinds.add(0, vodKind);
                }

                Bundle data = new Bundle();
                // The keys come from string resources, so the receiver can look them up by the
                // same resource; a null list is stored as null.
                data.putParcelableArrayList(context.getString(R.string.load_filter_area_datas), areaKinds);
                data.putParcelableArrayList(context.getString(R.string.load_filter_language_datas), languageKinds);
                data.putParcelableArrayList(context.getString(R.string.load_filter_category_datas), categoryKinds);

                // Posted under code 23. Any exception is only printed, and clear() runs either
                // way.
                Utils.sendMsg(handler,data, 23);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    /**
     * Adds, removes or empties favourites or history in the database, then refreshes the page
     * being shown.
     */
    public static class FavHistoryUpdateTask implements Runnable {

        public Handler handler;
        public VODMovie movie;
        public VODKind kind;
        public VodDataManager manager;
        public boolean insert;
        public boolean favorite;
        public Context context;

        public FavHistoryUpdateTask(VodDataManager manager,Context context,VODKind kind,VODMovie movie,boolean insert,boolean favorite,Handler handler) {
            this.manager = manager;
            this.kind = kind;
            this.handler = handler;
            this.insert = insert;
            this.movie = movie;
            this.favorite = favorite;
            this.context = context;
        }

        public void clear() {
            handler = null;
            manager = null;
            kind = null;
            movie = null;
            context = null;
        }

        @Override
        public void run() {
            try {

                DBMgr dbManager = DBMgr.Ins();

                // Choosing the list: if a kind is given, its name decides (the favourites label
                // picks favourites, any other name picks history) and the favorite flag is
                // ignored; with no kind, the flag decides.
                boolean favKind = favorite;
                if(kind != null)
                    favKind = kind.getName().equals(context.getString(R.string.fav_jl));

                // A null movie empties the whole chosen list, and insert is ignored in that case.
                if(movie == null)
                {
                    if(favKind)
                        dbManager.emptyFavMovies();
                    else
                        dbManager.emptyHistoryMovies();
                }
                else
                {
                    if(favKind)
                    {
                        if(insert)
                            dbManager.insertFavMovie(movie);
                        else
                            dbManager.delFavMovie(movie);
                    }
                    else
                    {
                        if(insert)
                            dbManager.insertHistoryMovie(movie);
                        else
                            dbManager.delHistoryMovie(movie);
                    }
                }

                // The page refreshes only when a handler was given. skipPageCheck true keeps the
                // current page, which FavHistoryPageTask clamps if the list shrank; that task
                // reads kind's name, so the kind must not be null.
                if(handler != null)
                    manager.startFavHistory(context,handler,kind,false,true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    /**
     * Counts favourite or history movies, works out which page to show, and posts that page with
     * kind and page labels.
     */
    public static class FavHistoryPageTask implements Runnable {

        public VodDataManager manager;
        public Handler handler;
        public VODKind kind;
        public boolean previous;
        public boolean skipPageCheck;
        public Context context;

        public FavHistoryPageTask(VodDataManager manager,Context context,VODKind kind, Handler handler, boolean previous, boolean skipPageCheck) {
            this.manager = manager;
            this.handler = handler;
            this.kind = kind;
            this.previous = previous;

            this.skipPageCheck = skipPageCheck;
            this.context = context;
        }

        public void clear() {
            kind = null;
            manager = null;
            handler = null;
            context = null;
        }

        @Override
        public void run() {

            String tag = logTag();

            // A task cleared before it ran has a null manager and stops here.
            if (manager == null) {
                return;
            }

            try {
                DBMgr dbManager = DBMgr.Ins();
                Resources res = context.getResources();

                // The kind's name chooses favourites or history, using the same test as
                // FavHistoryUpdateTask.
                boolean favKind = kind.getName().equals(context.getString(R.string.fav_jl));
                int movieSize = favKind ? dbManager.queryFavMovieNum() : dbManager.queryHistoryMovieNum();

                // Ceiling division. For example, 25 movies at 12 per page gives 25/12 = 2, plus 1
                // for the remainder, so 3 pages; 0 movies gives 0 pages.
                int pageTotalNum = movieSize / DBMgr.PAGE_SIZE;
                if (movieSize % DBMgr.PAGE_SIZE != 0) {
                    pageTotalNum += 1;
                }

                int pageIndex = 0;
                // The totals on the in-memory kind are rewritten only when the count changed; the
                // page index is read back either way.
                if (kind.getTotalMovieNum() != movieSize) {
                    kind.setTotalMovieNum(movieSize);
                    kind.setUiPageTotalNum(pageTotalNum);
                }
                pageIndex = kind.getUiPageIndex();

                if (movieSize <= 0) {
                    pageIndex = 0;
                } else {
                    // Unless skipped, the page moves one step in the chosen direction. Stepping
                    // before the first page or past the last posts a tip under code 6 after 200 ms
                    // and leaves the stored index unchanged.
                    if (!skipPageCheck) {
                        pageIndex = pageIndex + (previous ? -1 : 1);
                        if (pageIndex < 0 && previous) {
                            MLog.e(tag, "first page, needn't load data again");

                            Bundle data = new Bundle();
                            data.putString(context.getString(R.string.info_key), context.getString(R.string.first_page_tips));

                            // The tip options are gravity, x offset, y offset and text size, read
                            // from dimension resources and truncated to int.
                            int options[] = new int[4];
                            options[0] = Gravity.TOP | Gravity.RIGHT;
                            options[1] = (int) res.getDimension(R.dimen.main_movie_first_page_tips_xoffset);
                            options[2] = (int) res.getDimension(R.dimen.main_movie_first_page_tips_yoffset);
                            options[3] = (int) res.getDimension(R.dimen.main_movie_page_tips_textsize);

                            data.putIntArray(context.getString(R.string.toast_params_key), options);
                            Utils.sendMsg(handler,data, 6,200L);
                            return;
                        }

                        if (pageIndex >= pageTotalNum && !previous) {
                            MLog.e(tag, "last page, needn't load data again");

                            Bundle data = new Bundle();
                            data.putString(context.getString(R.string.info_key), context.getString(R.string.last_page_tips));

                            int options[] = new int[4];
                            options[0] = Gravity.BOTTOM | Gravity.RIGHT;
                            options[1] = (int) res.getDimension(R.dimen.main_movie_last_page_tips_xoffset);
                            options[2] = (int) res.getDimension(R.dimen.main_movie_last_page_tips_yoffset);
                            options[3] = (int) res.getDimension(R.dimen.main_movie_page_tips_textsize);

                            data.putIntArray(context.getString(R.string.toast_params_key), options);
                            Utils.sendMsg(handler,data, 6,200L);
                            return;
                        }
                    }

                    // The clamp covers the skipPageCheck path. For example, index 3 with only 3
                    // pages after deletions becomes 2, so with movies present the index lands
                    // within 0..pageTotalNum-1.
                    if (pageIndex < 0) {
                        pageIndex = 0;
                    } else if (pageIndex >= pageTotalNum) {
                        pageIndex = pageTotalNum - 1;
                    }
                }

                kind.setUiPageIndex(pageIndex);

                // The page is queried by index; a null result is replaced below by an empty list,
                // so the receiver always gets a list.
                ArrayList<VODMovie> movies = (ArrayList<VODMovie>) (favKind ? DBMgr.Ins().queryFavVodMovies(pageIndex) : dbManager.queryHistoryVodMovies(pageIndex));

                Bundle data = new Bundle();
                data.putParcelableArrayList(context.getString(R.string.load_datas), movies == null ? new ArrayList<VODMovie>() : movies);

                String kindInfo = context.getString(R.string.fav_history_kind_fmt, kind.getName(), movieSize);
                data.putString(context.getString(R.string.kind_info_key), kindInfo);

                // The page label is 1-based: index 0 of 3 pages shows page 1 of 3, and with no
                // pages it shows 0 of 0.
                String pageInfo = context.getString(R.string.main_page_fmt, pageTotalNum == 0 ? 0 : kind.getUiPageIndex() + 1, pageTotalNum);
                data.putString(context.getString(R.string.page_info_key), pageInfo);

                Utils.sendMsg(handler,data, 3);

                // Thread.sleep throws InterruptedException if cancel(true) interrupted the thread;
                // the catch then prints it.
                Thread.sleep(1);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    /**
     * Samples the device's total received bytes about once a second and posts a speed string until
     * cleared or interrupted.
     */
    public static class SpeedTask implements Runnable {
        public Handler handler;
        public boolean running;

        public SpeedTask(VodDataManager manager,Handler handler) {
            this.handler = handler;
        }

        public void clear() {
            running = false;
            handler = null;
        }

        @Override
        public void run() {
            try {
                // Set here so that clear(), called from another thread through cancelSpeed, can
                // end the loop.
                running = true;

                long lastTotalReceived = 0;
                long lastTime = 0;

                StringBuilder info = new StringBuilder();
                while (running) {
                    try {
                        final long totalReceived = TrafficStats.getTotalRxBytes();
                        final long time = System.currentTimeMillis();

                        final long received = totalReceived - lastTotalReceived;
                        // When nothing arrived or no time passed, info keeps its previous text, so
                        // the last speed is posted again.
                        if (received == 0) {

                        } else {
                            final long totalTime = time - lastTime;
                            if(totalTime == 0)
                            {

                            }
                            else {
                                info.setLength(0);
                                // Integer arithmetic: 2,048,000 bytes over 1000 ms is 2048
                                // bytes/ms, times 1000 and divided by 1024 gives 2000 KB/s. From
                                // 1000 KB/s up the value is shown in MB with up to two decimals,
                                // here 2000/1024 = 1.95 MB/S.
                                final long speed = received / totalTime * 1000 / 1024;
                                if (speed < 1000) {
                                    info.append(speed).append("KB/S");
                                } else {
                                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                                    double value = speed;
                                    info.append(decimalFormat.format(value / 1024)).append("MB/S");
                                }
                            }
                        }

                        // This sample becomes the baseline for the next one.
                        lastTotalReceived = totalReceived;
                        lastTime = time;

                        MLog.d(logTag(),"SpeedTask "+ info);
                        // Posted as plain text under code 10 on every pass, even when unchanged.
                        Utils.sendMsg(handler,info.toString(), 10);

                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            } finally {
                clear();
            }
        }
    }

    /**
     * Finds the play address for the movie's current position, restores or resets saved progress,
     * posts the address, and records the movie in history.
     */
    public static class PlayUrlTask implements Runnable {

        public VODMovie movie;
        public Handler handler;
        public VODMovieDetail detail;
        public Context context;

        public PlayUrlTask(VodDataManager manager,Context context,VODMovie movie,VODMovieDetail detail,Handler handler) {
            this.movie = movie;
            this.handler = handler;
            this.detail = detail;
            this.context = context;
        }

        public void clear() {
            detail = null;
            handler = null;
            movie = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                DBMgr dbManager = DBMgr.Ins();

                // A movie with no chosen episode starts at the first one, provided the detail
                // lists at least one play URL.
                if(movie.getPlayPos() < 0 && detail.getPlayUrlNum() >0)
                    movie.setPlayPos(0);

                // Gets the URL for the movie's play position, then any saved record of having
                // played it.
                VODMovieUrl movieUrl = dbManager.queryVodMovieUrl(movie);
                VODMovieUrl playUrl = dbManager.queryPlayedMovieUrl(movieUrl);
                // With no saved record, progress is 0. The test below short-circuits on
                // playProgress <= 0 before reading playUrl, so a null record is never
                // dereferenced.
                int playProgress = playUrl == null ? 0 : playUrl.getPlayProgress();
                int oldProgress = playProgress;
                // Progress at or beyond the total counts as finished and restarts from 0: saved
                // 5400 of 5400 becomes 0, while saved 1200 of 5400 is kept.
                if(playProgress <= 0 || playProgress >= playUrl.getPlayTotalProgress())
                    playProgress = 0;
                movieUrl.setPlayProgress(playProgress);

                // Writes the reset progress back only when it changed.
                if(playProgress != oldProgress)
                    DBMgr.Ins().insertPlayedMovieUrl(movieUrl);

                Bundle data = new Bundle();
                data.putParcelable(context.getString(R.string.load_datas), movieUrl);
                // Posted under code 8 before the history and played-URL writes, so the handler
                // gets the URL without waiting for them.
                Utils.sendMsg(handler,data,8);

                dbManager.insertHistoryMovie(movie);

                dbManager.insertPlayedMovieUrl(movieUrl);

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    /**
     * Fetches one movie's detail and play URLs from the server into freshly cleared tables, merges
     * in saved user state, then signals the handler.
     */
    public static class ScanMovieDetailsTask implements Runnable {

        public VODMovie movie;
        public Handler handler;
        public Context context;

        public ScanMovieDetailsTask(VodDataManager manager,Context context,VODMovie movie,Handler handler) {
            this.movie = movie;
            this.handler = handler;
            this.context = context;
        }

        public void clear() {
            movie = null;
            handler = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                long beginTime = System.currentTimeMillis();
                DBMgr dbManager = DBMgr.Ins();
                // The detail and URL tables and their caches are emptied first, so after parsing
                // they hold only this movie's data.
                dbManager.clearVodMovieDetailDatas();
                dbManager.clearVodMovieDetailCache();
                dbManager.clearVodMovieUrlsDatas();
                dbManager.clearVodMovieUrlsCache();
                String req = context.getString(R.string.cr_detail_url_fmt, context.getString(R.string.cr_api_host),movie.getMid());
                String rVal = null;
                // Makes up to four attempts and stops at the first non-empty response. If all of
                // them fail, the empty result is still passed to the parser.
                for(int i= 0;i<4;++i)
                {
                    rVal = OKHttpUtils.getIns().getUrlStr(req);
                    if(!TextUtils.isEmpty(rVal))
                    {
                        break;
                    }
                }
                MLog.d(logTag(), "ScanMovieDetailsTask rVal " + rVal);

                MovieDetailParser detailParser = new MovieDetailParser();
                // The parser stores the detail; its parsed data is dropped afterwards and only the
                // stored copy is used.
                detailParser.parse(context,movie,rVal);
                detailParser.parsedData = null;

                // Favourite, history and play position are copied from the stored copy of this
                // movie, so reopening a movie keeps the user's state.
                VODMovie dbMovie = dbManager.queryVodMovieForOthDB(movie);
                if(dbMovie != null)
                {
                    movie.setIsFav(dbMovie.getIsFav());
                    movie.setIsHistory(dbMovie.getIsHistory());
                    movie.setPlayPos(dbMovie.getPlayPos());
                }

                // Code 7 is sent with no Bundle; the results are only in the database.
                Utils.sendMsg(handler,7);

                long endTime = System.currentTimeMillis();
                MLog.d(TAG, String.format("ScanMovieDetailsTask cost %d ms",endTime - beginTime));
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    /**
     * Fetches further server pages of a kind into the cache until the parser reports that none are
     * needed. It then saves the kind's page state and asks startMovies to show the page.
     */
    public static class ScanMoviesForServerTask implements Runnable {

        public VodDataManager manager;
        public VODKind kind;
        public boolean previous;
        public Handler handler;
        public int filterType;
        public String category;
        public Context context;

        public ScanMoviesForServerTask(VodDataManager manager,VODKind kind,Context context,boolean previous,Handler handler,int filterType,String category) {
            this.manager = manager;
            this.kind = kind;
            this.previous = previous;
            this.handler = handler;
            this.filterType = filterType;
            this.category = category;
            this.context = context;
        }

        public void clear() {
            handler = null;
            kind = null;
            manager = null;
            context = null;
        }

        @Override
        public void run() {

            try {
                long beginTime = System.currentTimeMillis();
                DBMgr dbManager = DBMgr.Ins();
                int kid = kind.getKid();

                boolean sourceLanguage = ViewUtils.isSourceLanguage(context);

                MovieListParser listParser = new MovieListParser();
                String req = null;
                VODKind dbKind = null;
                StringBuilder params = new StringBuilder();
                // request retries are counted across all pages of this task
                int tryCount = 0;
                while (true)
                {

                    params.setLength(0);

                    // Each pass reloads the kind from the database and reads its cache page index,
                    // page size and page total.
                    dbKind = dbManager.queryVodKind(kid);

                    int pageIndex = dbKind.getCachePageIndex();
                    int pageNum = dbKind.getCachePageMod();
                    // A stored index of zero or less counts as 0, so the first forward step
                    // requests page 1.
                    if (pageIndex <= 0) {
                        pageIndex = 0;
                    }

                    pageIndex = pageIndex + (previous ? -1 : 1);
                    int pageTotal = dbKind.getCachePageTotalNum();
                    // This check runs before any request, so a page number above the stored total
                    // is never sent.
                    if (pageIndex > pageTotal) {
                        if (!listParser.needMore) {
                            break;
                        }
                        // past the last cache page nothing is left to fetch: the next pass ends
                        listParser.needMore = false;
                        continue;
                    }

                    // Searches (kid -1) are requested 96 per page and other kinds 144; the stored
                    // page size is not used.
                    pageNum = kid == -1 ? 96 : 144;

                    // The query depends on the kind. kid -1 sends an empty category for the
                    // hot-search name, and otherwise sends the name as letter (filterType 0 or 1)
                    // or title (2). pid -4 kinds send category plus area, language and year. All
                    // others send their kid as category.
                    if(kid == -1) {
                        String hotSearch = context.getString(R.string.hot_search);
                        if(dbKind.getName().equals(hotSearch))
                        {
                            params.append("?category=");
                        }
                        else if (filterType == 0 || filterType == 1) {
                            params.append("?letter=").append(URLEncoder.encode(kind.getName(), "UTF-8"));
                        } else if (filterType == 2) {
                            params.append("?title=").append(URLEncoder.encode(kind.getName(), "UTF-8"));
                        }
                    }
                    else if(kind.getPid() == -4)
                    {
                        String all = context.getString(R.string.all);
                        // The name is split on '|', and segments 1 to 3 are taken as area,
                        // language and year, so it needs at least four segments; a shorter name
                        // throws and the outer catch ends the task. A segment equal to the "all"
                        // label is sent empty: "x|all|English|2020" gives area=, language=English,
                        // year=2020.
                        String[] kindNames = kind.getName().split("[|]");

                        String areaName = kindNames[1];
                        String languageName = kindNames[2];
                        String yearName = kindNames[3];

                        boolean areaAll = areaName.equals(all);
                        boolean languageAll = languageName.equals(all);
                        boolean yearAll = yearName.equals(all);

                        // In a non-source UI language, the shown area and language names are
                        // mapped back to source names through the English-name query before they
                        // go into the URL; unmapped names are sent as shown.
                        if(!sourceLanguage)
                        {
                            Query<SrcName2Oth> queryForSrcName2OthForEnName = dbManager.getQueryForSrcName2OthForEnName("");
                            if(!areaAll)
                            {
                                queryForSrcName2OthForEnName.setParameter(0, areaName);
                                SrcName2Oth srcName2Oth = queryForSrcName2OthForEnName.unique();
                                if(srcName2Oth != null)
                                    areaName = srcName2Oth.getSrcName();
                            }

                            if(!languageAll)
                            {
                                queryForSrcName2OthForEnName.setParameter(0, languageName);
                                SrcName2Oth srcName2Oth = queryForSrcName2OthForEnName.unique();
                                if(srcName2Oth != null)
                                    languageName = srcName2Oth.getSrcName();
                            }
                        }

                        params.append("?category=").append(category).append("&area=").append(areaAll ? "" : areaName).append("&language=").append(languageAll ? "" : languageName).append("&year=").append(yearAll ? "" : yearName);
                    }
                    else
                    {
                        params.append("?category=").append(dbKind.getKid());
                    }

                    // For example, a plain kind with kid 5 on page 2 gives
                    // ?category=5&page=2&number=144.
                    params.append("&page=").append(pageIndex).append("&number=").append(pageNum);

                    req = context.getString(R.string.cr_list_fmt, context.getString(R.string.cr_api_host), params.toString());
                    String rVal = null;
                    // Because tryCount is never reset, the four attempts are a budget for the
                    // whole task; once it is spent, each later page gets a single attempt.
                    while (true) {
                        rVal = OKHttpUtils.getIns().getUrlStr(req);
                        if (!TextUtils.isEmpty(rVal)) {
                            break;
                        }
                        if (tryCount++ >= 3) {
                            break;
                        }
                    }

                    // The parser stores the page and sets needMore; an empty or null response is
                    // still passed in.
                    listParser.parse(context,rVal,dbKind,false);

                    // The reached page is set only on the in-memory kind; it is written to the
                    // database once, after the loop.
                    dbKind.setCachePageIndex(pageIndex);

                    if (!listParser.needMore) {
                        break;
                    }
                }

                // When fetching is done the kind is saved. The page is shown only if the stored UI
                // page index still equals the one this task read, so a page change made meanwhile
                // by another task is not overridden.
                if(!listParser.needMore)
                {
                    listParser.parsedData = null;
                    listParser.parsedExtra = null;
                    VODKind vodKind = dbManager.queryVodKind(kid);
                    MLog.d(logTag(),String.format("uiPageIndex=%d new uiPageIndex=%d",dbKind.getUiPageIndex(),vodKind.getUiPageIndex()));
                    dbManager.updateVodKind(dbKind);
                    if (vodKind.getUiPageIndex() == dbKind.getUiPageIndex()) {
                        // skipPageCheck true means an empty result will not start another server
                        // fetch, so the chain ends with this call.
                        manager.startMovies(kind,context,previous,true,handler,filterType,category);
                    }
                }

                long endTime = System.currentTimeMillis();
                MLog.d(TAG, String.format("ScanMoviesForServerTask cost %d ms",endTime - beginTime));
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    /**
     * Serves one page of a kind from the database and moves the UI page index; if the page is
     * empty, it starts a server fetch instead.
     */
    public static class ScanMoviesTask implements Runnable {

        public VodDataManager manager;
        public VODKind kind;
        public Class cls;
        public boolean previous;
        public boolean skipCheck;
        public Handler handler;
        public int filterType;
        public String keyword;
        public Context context;

        public ScanMoviesTask(VodDataManager manager,VODKind kind,Context context,boolean previous,boolean skipCheck,Handler handler,int filterType,String keyword) {
            this.manager = manager;
            this.kind = kind;
            this.previous = previous;
            this.skipCheck = skipCheck;
            this.handler = handler;
            this.filterType = filterType;
            this.keyword = keyword;
            this.context = context;
        }

        public void clear() {
            handler = null;
            cls = null;
            kind = null;
            manager = null;
            context = null;
        }

        @Override
        public void run() {

            String tag = logTag();

            if (manager == null) {
                return;
            }

            try {
                // Removes any pending first-page or last-page tip (code 6), so a stale tip is not
                // shown over the new page.
                Utils.removeMsg(handler,6);
                DBMgr dbManager = DBMgr.Ins();
                long beginTime = System.currentTimeMillis();
                int kid = kind.getKid();
                // The stored kind supplies the totals and page index; the passed kind supplies its
                // kid and name and receives the new index.
                VODKind vodKind = dbManager.queryVodKind(kid);
                int totalMovies = vodKind.getTotalMovieNum();
                int pageIndex = vodKind.getUiPageIndex();
                Resources res = context.getResources();

                if(totalMovies > 0)
                {
                    // These boundary checks run only when the kind has movies. At a boundary the
                    // index is not moved and a tip is posted under code 6 after 200 ms; for
                    // example, index 4 of 5 pages moving forward is the last page.
                    if (pageIndex == 0 && previous) {
                        MLog.e(tag, "first page, needn't load data again");

                        Bundle data = new Bundle();
                        data.putString(context.getString(R.string.info_key), context.getString(R.string.first_page_tips));

                        int options[] = new int[4];
                        options[0] = Gravity.TOP | Gravity.RIGHT;
                        options[1] = (int) res.getDimension(R.dimen.main_movie_first_page_tips_xoffset);
                        options[2] = (int) res.getDimension(R.dimen.main_movie_first_page_tips_yoffset);
                        options[3] = (int) res.getDimension(R.dimen.main_movie_page_tips_textsize);

                        data.putIntArray(context.getString(R.string.toast_params_key), options);
                        Utils.sendMsg(handler,data, 6,200L);
                        return;
                    }

                    if (pageIndex + 1 == vodKind.getUiPageTotalNum() && !previous) {
                        MLog.e(tag, "last page, needn't load data again");

                        Bundle data = new Bundle();
                        data.putString(context.getString(R.string.info_key), context.getString(R.string.last_page_tips));

                        int options[] = new int[4];
                        options[0] = Gravity.BOTTOM | Gravity.RIGHT;
                        options[1] = (int) res.getDimension(R.dimen.main_movie_last_page_tips_xoffset);
                        options[2] = (int) res.getDimension(R.dimen.main_movie_last_page_tips_yoffset);
                        options[3] = (int) res.getDimension(R.dimen.main_movie_page_tips_textsize);

                        data.putIntArray(context.getString(R.string.toast_params_key), options);
                        Utils.sendMsg(handler,data, 6,200L);

                        return;
                    }
                }

                // The index moves before the query but is saved only in the else branch, so an
                // empty page that starts a server fetch leaves the stored index where it was.
                pageIndex += previous ? -1 : 1;

                MLog.d(tag, String.format("uiPageIndex=%d",pageIndex));

                ArrayList<VODMovie> movies = (ArrayList<VODMovie>) dbManager.queryVodMoviesForKind(kid, pageIndex);
                int movieSize = movies == null ? 0 : movies.size();

                // An empty page that is not already the result of a server fetch starts
                // ScanMoviesForServerTask with the same arguments; that task later calls
                // startMovies with skipPageCheck true.
                if(movieSize == 0 && !skipCheck)
                {
                    manager.cancelScanServer();
                    manager.scanServerTask = new ScanMoviesForServerTask(manager,kind,context,previous,handler,filterType,keyword);
                    manager.scanServerFuture = manager.submitRunnable(manager.scanServerTask);
                }
                else {
                    // The overall movie count saved by InitKindMoviesTask, shown next to the
                    // kind's own count in the labels.
                    int appTotalNum = AppAdapter.getInstance(context).getInt(context.getString(R.string.m_total_num));

                    kind.setUiPageIndex(pageIndex);

                    vodKind.setUiPageIndex(pageIndex);

                    dbManager.updateVodKind(vodKind);

                    totalMovies = vodKind.getTotalMovieNum();

                    dbManager.queryVodKind(vodKind.getPid());

                    String kindInfo = null;
                    String pageInfo = null;
                    // Search kinds label with the hot-search text or the keyword (falling back to
                    // the kind name), kid -4 builds its label from the filter segments, and all
                    // others use the stored kind's name.
                    if (kid == -1) {
                        String hotSearch = context.getString(R.string.hot_search);
                        if(kind.getName().equals(hotSearch))
                            kindInfo = context.getString(R.string.hot_search_fmt, totalMovies);
                        else
                            kindInfo = context.getString(R.string.search_kind_fmt, TextUtils.isEmpty(keyword) ? kind.getName() : keyword, totalMovies);
                        pageInfo = context.getString(R.string.main_page_fmt, totalMovies > 0 ? vodKind.getUiPageIndex() + 1 : 0, vodKind.getUiPageTotalNum());
                    } else if (kid == -4) {
                        String all = context.getString(R.string.all);

                        StringBuilder builder = new StringBuilder();

                        String[] array = kind.getName().split("[|]");
                        // Segments equal to "all" are left out and the rest are joined by '|':
                        // "Movies|all|English|2020" gives "Movies|English|2020". If every segment
                        // is "all", the label is just "all".
                        for (String name : array) {

                            if(name.equals(all))
                                continue;

                            builder.append(name);
                            builder.append("|");
                        }

                        if (builder.length() == 0)
                            builder.append(all);
                        else {
                            // Removes the trailing '|' added after the last kept segment.
                            int lastIndex = builder.lastIndexOf("|");
                            if (lastIndex > 0)
                                builder.deleteCharAt(lastIndex);
                        }
                        kindInfo = context.getString(R.string.filter_kind_fmt, builder, totalMovies,appTotalNum);
                        // With no movies the page shows as 0; otherwise it shows the stored index
                        // plus one, so index 0 shows 1.
                        pageInfo = context.getString(R.string.main_page_fmt, (totalMovies > 0 ? vodKind.getUiPageIndex() : -1) + 1, vodKind.getUiPageTotalNum());
                    } else {
                        kindInfo = context.getString(R.string.main_kind_fmt, vodKind.getName(), totalMovies,appTotalNum);
                        pageInfo = context.getString(R.string.main_page_fmt, (totalMovies > 0 ? vodKind.getUiPageIndex() : -1) + 1, vodKind.getUiPageTotalNum());
                    }


                    Bundle data = new Bundle();
                    data.putParcelableArrayList(context.getString(R.string.load_datas), movies);
                    data.putString(context.getString(R.string.page_info_key), pageInfo);
                    data.putString(context.getString(R.string.kind_info_key), kindInfo);
                    // Posted under code 3 with the movie list and both labels.
                    Utils.sendMsg(handler,data, 3);
                }

                long endTime = System.currentTimeMillis();

                MLog.d(TAG, String.format("ScanMoviesTask cost %d ms",endTime - beginTime));

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    /**
     * Prepares a kind for browsing: saves it, fetches its first server page into freshly cleared
     * movie tables, fills in the overall movie total when it is missing, then calls startMovies.
     */
    public static class InitKindMoviesTask implements Runnable {

        public Handler handler;
        public VODKind kind;
        public VodDataManager manager;
        public int filterType;
        public String exKindName;
        public Context context;

        public InitKindMoviesTask(VodDataManager manager, VODKind kind,Context context,Handler handler,int filterType,String exKindName) {
            this.manager = manager;
            this.kind = kind;
            this.handler = handler;
            this.filterType = filterType;
            this.exKindName = exKindName;
            this.context = context;
        }

        public void clear() {
            handler = null;
            kind = null;
            manager = null;
            context = null;
        }

        @Override
        public void run() {
            if (manager == null)
                return;

            try {
                long beginTime = System.currentTimeMillis();
                DBMgr dbManager = DBMgr.Ins();
                int kid = kind.getKid();
                VODKind dbKind = dbManager.queryVodKind(kid);

                String hotSearch = context.getString(R.string.hot_search);
                boolean hotSearchDo = kind.getName().equals(hotSearch);

                boolean sourceLanguage = ViewUtils.isSourceLanguage(context);


                // A new kind is inserted. A stored kind with a different name is overwritten by
                // the passed one, so later queries see the current name.
                if (dbKind == null) {
                    dbManager.insertVodKind(kind);
                    dbKind = kind;
                } else if (!dbKind.getName().equals(kind.getName())) {
                    dbManager.updateVodKind(kind);
                    dbKind = kind;
                }

                // Builds the same kind-specific query as ScanMoviesForServerTask, except for pid
                // -4 kinds, where exKindName decides the category parameter.
                StringBuilder builder = new StringBuilder();
                //search/hotsearch
                if (kid == -1) {
                    if (hotSearchDo) {
                        builder.append("?category=");
                    } else if (filterType == 0 || filterType == 1) {
                        builder.append("?letter=");
                        builder.append(URLEncoder.encode(kind.getName(), "UTF-8"));
                    } else if (filterType == 2) {
                        builder.append("?title=");
                        builder.append(URLEncoder.encode(kind.getName(), "UTF-8"));
                    }
                } else if (kind.getPid() == -4) {
                    String all = context.getString(R.string.all);
                    String[] kindNames = kind.getName().split("[|]");

                    String areaName = kindNames[1];
                    String languageName = kindNames[2];
                    String yearName = kindNames[3];

                    boolean areaAll = areaName.equals(all);
                    boolean languageAll = languageName.equals(all);
                    boolean yearAll = yearName.equals(all);

                    if(!sourceLanguage)
                    {
                        Query<SrcName2Oth> queryForSrcName2OthForEnName = dbManager.getQueryForSrcName2OthForEnName("");
                        if(!areaAll)
                        {
                            queryForSrcName2OthForEnName.setParameter(0, areaName);
                            SrcName2Oth srcName2Oth = queryForSrcName2OthForEnName.unique();
                            if(srcName2Oth != null)
                                areaName = srcName2Oth.getSrcName();
                        }

                        if(!languageAll)
                        {
                            queryForSrcName2OthForEnName.setParameter(0, languageName);
                            SrcName2Oth srcName2Oth = queryForSrcName2OthForEnName.unique();
                            if(srcName2Oth != null)
                                languageName = srcName2Oth.getSrcName();
                        }
                    }

                    MLog.d(logTag(),"exKindName "+ exKindName);

                    // exKindName must be non-null here, or the call throws and the outer catch
                    // ends the task. When it equals "-5", the category parameter is left out;
                    // otherwise exKindName is sent as the category.
                    if(exKindName.equals(String.valueOf(-5)))
                    {
                        builder.append("?area=").append(areaAll ? "" : areaName).append("&language=").append(languageAll ? "" : languageName).append("&year=").append(yearAll ? "" : yearName);
                    }
                    else
                    {
                        builder.append("?category=").append(exKindName).append("&area=").append(areaAll ? "" : areaName).append("&language=").append(languageAll ? "" : languageName).append("&year=").append(yearAll ? "" : yearName);
                    }
                } else {
                    builder.append("?category=").append(kid);
                }

                // The request is always page 1, with 96 items per page for searches and 144
                // otherwise.
                int page = 1;
                builder.append("&page=").append(page);

                int number = kid == -1 ? 96 : 144;
                builder.append("&number=").append(number);

                String req = context.getString(R.string.cr_list_fmt, context.getString(R.string.cr_api_host), builder.toString());
                // request retries are shared with the total-count request below
                int tryCount = 0;
                String rVal = null;
                // Up to four attempts: failures at tryCount 0, 1 and 2 each allow another try, and
                // the fourth failure breaks.
                while (true) {
                    rVal = OKHttpUtils.getIns().getUrlStr(req);
                    if (!TextUtils.isEmpty(rVal)) {
                        break;
                    }
                    if (tryCount++ >= 3) {
                        break;
                    }
                }



                // The movie tables are cleared after the request returns, so they are emptied even
                // when every attempt failed.
                dbManager.clearVodMovieDatas();
                dbManager.clearVodMovieCache();

                MovieListParser listParser = new MovieListParser();
                // The true flag is passed only here, for the first page of a fresh load;
                // ScanMoviesForServerTask passes false.
                listParser.parse(context,rVal, dbKind, true);

                String mTotal = context.getString(R.string.m_total_num);
                // A stored total below zero triggers a one-item request with an empty category;
                // the count is read from that reply and saved for ScanMoviesTask's labels.
                int total = AppAdapter.getInstance(context).getInt(mTotal);
                if (total < 0) {
                    builder.setLength(0);
                    builder.append("?category=");

                    page = 1;
                    builder.append("&page=").append(page);

                    number = 1;
                    builder.append("&number=").append(number);
                    String totalReq = context.getString(R.string.cr_list_fmt, context.getString(R.string.cr_api_host), builder.toString());
                    String totalVal = null;
                    while (true) {
                        totalVal = OKHttpUtils.getIns().getUrlStr(totalReq);
                        if (!TextUtils.isEmpty(totalVal)) {
                            break;
                        }
                        // This loop continues from the tryCount left by the page request, so if
                        // that request used all four attempts, the total request gets only one.
                        if (tryCount++ >= 3) {
                            break;
                        }
                    }

                    total = listParser.parseTotal(totalVal);
                    AppAdapter.getInstance(context).saveInt(mTotal, total);
                }

                listParser.parsedData = null;
                listParser.parsedExtra = null;
                // With previous false and the page check not skipped, the page is served from the
                // database, and an empty page can still start a server fetch.
                manager.startMovies(kind,context,false,false,handler,filterType,exKindName);

                long endTime = System.currentTimeMillis();
                MLog.d(TAG, String.format("InitCkindMoviesTask cost %d ms",endTime - beginTime));
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    /**
     * Lists the kinds whose parent id is the given kind's kid from the database and posts them
     * under code 2.
     */
    public static class KindsForPidTask implements Runnable {

        public Handler handler;
        public VODKind kind;
        public Context context;

        public KindsForPidTask(VodDataManager manager,Context context,Handler handler, VODKind kind) {
            this.handler = handler;
            this.kind = kind;
            this.context = context;
        }

        public void clear() {
            handler = null;
            kind = null;
            context = null;
        }

        @Override
        public void run() {
            try {
                ArrayList<VODKind> kinds = DBMgr.Ins().queryVodKindsForPid(kind.getKid());
                Bundle data = new Bundle();
                data.putParcelableArrayList(context.getString(R.string.load_datas), kinds);
                Utils.sendMsg(handler,data, 2);
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    /**
     * Fetches update info and, when it names a download URL, builds an UpdateApp for this app's
     * package and downloads and installs it on this worker thread through startUpdate.
     */
    public static class UpdateTask implements Runnable {

        public VodDataManager manager;
        public Context context;

        public UpdateTask(VodDataManager manager,Context context)
        {
            this.manager = manager;
            this.context = context;
        }

        public void clear()
        {
            context = null;
            manager = null;
        }

        @Override
        public void run()
        {
            try {
                String req = context.getString(R.string.update_url);
                String rVal = null;
                // Makes up to four attempts and stops at the first non-empty response.
                for (int i= 0;i<4;++i)
                {
                    rVal = OKHttpUtils.getIns().getUrlStr(req);
                    if(!TextUtils.isEmpty(rVal))
                    {
                        break;
                    }
                }

                MLog.d(logTag(),"jsonStr="+rVal);

                UpdateInfoParser jsonParser = new UpdateInfoParser();
                jsonParser.parse(rVal);
                String url = jsonParser.downloadUrl;
                // An empty or missing URL means there is no update, and nothing is posted.
                if(!TextUtils.isEmpty(url))
                {
                    UpdateApp app = new UpdateApp();
                    app.setPackageName(AppMain.ctx().getPackageName());
                    app.setUrl(url);
                    manager.startUpdate(context,app);
                }


            } catch (Exception e) {
                 e.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    /**
     * Rebuilds categories from the server: empties the kind and movie tables, fetches and parses
     * categories, lists the top-level kinds, then fetches filter tags and posts the kinds under
     * code 1.
     */
    public static class ScanMediaKindsTask implements Runnable {

        public VodDataManager manager;
        public Handler handler;
        public Context context;

        public ScanMediaKindsTask(VodDataManager manager,Context context,Handler handler) {
            this.manager = manager;
            this.handler = handler;
            this.context = context;
        }

        public void clear() {
            handler = null;
            manager = null;
            context = null;
        }

        @Override
        public void run() {

            if (manager == null) {
                return;
            }

            try {
                DBMgr dbManager = DBMgr.Ins();
                // The tables are cleared before the fetch, so a failed fetch leaves them empty.
                dbManager.clearVodKindDatas();
                dbManager.clearVodKindCache();
                dbManager.clearVodMovieDatas();
                dbManager.clearVodMovieCache();

                String host = context.getString(R.string.cr_api_host);

                String req = context.getString(R.string.cr_category_fmt,host);
                String rVal = null;
                // Makes up to four attempts at the category request and stops at the first
                // non-empty response.
                for(int i= 0;i<4;++i)
                {
                    rVal = OKHttpUtils.getIns().getUrlStr(req);
                    if(!TextUtils.isEmpty(rVal))
                    {
                        break;
                    }
                }
                MLog.d(logTag(), String.format("ScanMediaKindsForServerTask rVal=%s",rVal));

                KindListParser jsonParser = new KindListParser();
                jsonParser.parse(context,rVal);

                // Queried before the tag response is parsed, so the posted list comes from the
                // category response alone.
                ArrayList<VODKind> kinds = DBMgr.Ins().queryVodKindsForPid(0);

                String reqTag = context.getString(R.string.cr_tag_fmt,host);
                String rTagVal = null;
                // The tag request makes its own four attempts, independent of the category request
                // above.
                for(int i= 0;i<4;++i)
                {
                    rTagVal = OKHttpUtils.getIns().getUrlStr(reqTag);
                    if(!TextUtils.isEmpty(rTagVal))
                    {
                        break;
                    }
                }
                MLog.d(TAG, "ScanMediaKindsForServerTask filter " + rTagVal);

                FilterTagParser jsonTagParser = new FilterTagParser();
                jsonTagParser.parse(context,rTagVal);


                Bundle data = new Bundle();
                data.putParcelableArrayList(context.getString(R.string.load_datas), kinds);

                Utils.sendMsg(handler,data, 1);

                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                clear();
            }
        }
    }

    /**
     * Gives the static nested task classes one shared tag for their log lines.
     */
    public static String logTag()
    {
        return TAG;
    }
}
