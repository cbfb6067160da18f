package com.data.db.cls;

import android.content.Context;

import com.datas.BaseDao;
import com.datas.SrcName2Oth;
import com.datas.SrcName2OthDao;
import com.datas.VODKind;
import com.datas.VODKindDao;
import com.datas.VODMovie;
import com.datas.VODMovieDao;
import com.datas.VODMovieDetail;
import com.datas.VODMovieDetailDao;
import com.datas.VODMovieUrl;
import com.datas.VODMovieUrlDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.List;

import utils.AppMain;

/**
 * The app's two greenDAO databases. The cache (vod_cache.db) holds what the server gives: the
 * kinds and filter tags, the movies of the kind being shown at their absolute positions, the name
 * translations, and the detail and play urls of the movie being viewed; its DAOs keep an identity
 * scope, so a query gives back the entity already in use. The lasting one (vod_oth.db) holds the
 * favourites and the history (with the play position) and the played urls with their progress.
 * clear…Datas deletes the rows, clear…Cache empties the identity scope.
 */
public class DBMgr {

    /** Movies on one UI page. */
    public static final int PAGE_SIZE = 12;

    public static DBMgr ins;

    public VODKindDao kindDao;
    public VODMovieDao movieDao;
    public VODMovieDetailDao detailDao;
    public VODMovieUrlDao urlDao;
    public SrcName2OthDao srcName2OthDao;

    public Database othDb;
    public VODMovieDao othMovieDao;
    public VODMovieUrlDao othUrlDao;

    /** The manager of the running application's databases. */
    public static DBMgr Ins() {
        // Made on first call from AppMain.ctx(), which must already be available.
        if (ins == null) {
            synchronized (DBMgr.class) {
                if (ins == null) {
                    ins = new DBMgr(AppMain.ctx());
                }
            }
        }
        return ins;
    }

    public DBMgr(Context context) {
        // openOrCreateDatabase makes the app-private file when it is missing.
        Database cacheDb = new StandardDatabase(context.openOrCreateDatabase("vod_cache.db", Context.MODE_PRIVATE, null));
        kindDao = new VODKindDao(config(cacheDb, VODKindDao.class, true));
        movieDao = new VODMovieDao(config(cacheDb, VODMovieDao.class, true));
        detailDao = new VODMovieDetailDao(config(cacheDb, VODMovieDetailDao.class, true));
        urlDao = new VODMovieUrlDao(config(cacheDb, VODMovieUrlDao.class, true));
        srcName2OthDao = new SrcName2OthDao(config(cacheDb, SrcName2OthDao.class, true));
        othDb = new StandardDatabase(context.openOrCreateDatabase("vod_oth.db", Context.MODE_PRIVATE, null));
        // The cache's DAO classes again, on the other file. The false means no identity scope, so
        // every load reads the row afresh.
        othMovieDao = new VODMovieDao(config(othDb, VODMovieDao.class, false));
        othUrlDao = new VODMovieUrlDao(config(othDb, VODMovieUrlDao.class, false));
    }

    /** The config of a DAO on a database, its table made when missing. */
    public static DaoConfig config(Database db, Class<? extends AbstractDao<?, ?>> daoClass, boolean identityScope) {
        DaoConfig config = new DaoConfig(db, daoClass);
        BaseDao.createTable(config);
        config.initIdentityScope(identityScope ? IdentityScopeType.Session : IdentityScopeType.None);
        return config;
    }

    /* kinds */

    public ArrayList<VODKind> queryVodKindsForPidKid(int pid, int kid) {
        return new ArrayList<>(kindDao.queryBuilder().where(VODKindDao.Properties.Pid.eq(pid),
                VODKindDao.Properties.Kid.eq(kid)).orderAsc(VODKindDao.Properties.Id).list());
    }

    public ArrayList<VODKind> queryVodKindsForPid(int pid) {
        return new ArrayList<>(kindDao.queryBuilder().where(VODKindDao.Properties.Pid.eq(pid))
                .orderAsc(VODKindDao.Properties.Id).list());
    }

    /** The first stored kind with this kid (a filter category row shares its kid, and comes later). */
    public VODKind queryVodKind(int kid) {
        // Gives null when no kind has this kid.
        return kindDao.queryBuilder().where(VODKindDao.Properties.Kid.eq(kid))
                .orderAsc(VODKindDao.Properties.Id).limit(1).unique();
    }

    public void insertVodKind(VODKind kind) {
        kindDao.insert(kind);
    }

    /** Stores the kind; a kind not stored yet (no id) takes the place of the stored kind with its kid. */
    public void updateVodKind(VODKind kind) {
        // A kind without an id needs a stored kind with its kid to take the id from.
        if (kind.getId() == null) {
            kind.setId(queryVodKind(kind.getKid()).getId());
        }
        // update matches the row by id; other fields are written as given.
        kindDao.update(kind);
    }

    public void clearVodKindDatas() {
        kindDao.deleteAll();
    }

    public void clearVodKindCache() {
        kindDao.detachAll();
    }

    /** A query for the translation of a source name (parameter 0). */
    public Query<SrcName2Oth> getQueryForSrcName2Oth(String srcName) {
        // Built once, this query can be reused by setting parameter 0 to another name.
        return srcName2OthDao.queryBuilder().where(SrcName2OthDao.Properties.SrcName.eq(srcName)).limit(1).build();
    }

    /** A query for the source name of an English name (parameter 0). */
    public Query<SrcName2Oth> getQueryForSrcName2OthForEnName(String enName) {
        return srcName2OthDao.queryBuilder().where(SrcName2OthDao.Properties.EnName.eq(enName)).limit(1).build();
    }

    /* the movies of the kind being shown */

    /** The movies of a UI page of a kind, in list order. */
    public List<VODMovie> queryVodMoviesForKind(int kid, int page) {
        // Positions are absolute, so UI page 2 reads positions 24 to 35 whatever cache pages
        // brought them.
        return movieDao.queryBuilder().where(VODMovieDao.Properties.Kid.eq(kid),
                VODMovieDao.Properties.Position.ge(page * PAGE_SIZE),
                VODMovieDao.Properties.Position.lt(page * PAGE_SIZE + PAGE_SIZE))
                .orderAsc(VODMovieDao.Properties.Position).list();
    }

    public void clearVodMovieDatas() {
        movieDao.deleteAll();
    }

    public void clearVodMovieCache() {
        movieDao.detachAll();
    }

    /* the movie being viewed */

    public VODMovieDetail queryVodMovieDetail() {
        // The cache holds the detail of one movie, and this is the first row.
        return detailDao.queryBuilder().limit(1).unique();
    }

    /** The url of the movie's play position. */
    public VODMovieUrl queryVodMovieUrl(VODMovie movie) {
        // The same key the detail parser gives each url. Null when that index was not cached.
        return urlDao.load(VODMovieUrl.keyOf(movie.getMid(), movie.getPlayPos()));
    }

    public void clearVodMovieDetailDatas() {
        detailDao.deleteAll();
    }

    public void clearVodMovieDetailCache() {
        detailDao.detachAll();
    }

    public void clearVodMovieUrlsDatas() {
        urlDao.deleteAll();
    }

    public void clearVodMovieUrlsCache() {
        urlDao.detachAll();
    }

    /* the lasting database */

    /** The stored progress of a url, or null when it was never played. */
    public VODMovieUrl queryPlayedMovieUrl(VODMovieUrl movieUrl) {
        // Keyed by the url's id, which is built from the mid and the index, so progress stays with
        // that url.
        return othUrlDao.load(movieUrl.getId());
    }

    public void insertPlayedMovieUrl(VODMovieUrl movieUrl) {
        // Replaces the whole stored row with this one.
        othUrlDao.insertOrReplace(movieUrl);
    }

    /** The stored favourite/history entry of the movie, or null. */
    public VODMovie queryVodMovieForOthDB(VODMovie movie) {
        return othMovieDao.load(movie.getMid());
    }

    public void insertFavMovie(VODMovie movie) {
        saveOthMovie(movie, true, null);
    }

    public void delFavMovie(VODMovie movie) {
        saveOthMovie(movie, false, null);
    }

    public void insertHistoryMovie(VODMovie movie) {
        saveOthMovie(movie, null, true);
    }

    public void delHistoryMovie(VODMovie movie) {
        saveOthMovie(movie, null, false);
    }

    /**
     * Sets the movie's favourite and history flags (null keeps the stored one; a flag set gets
     * the time) and stores it; a movie that is neither leaves the lasting database.
     */
    public void saveOthMovie(VODMovie movie, Boolean fav, Boolean history) {
        // Read first, so a flag passed as null can keep the stored value and its time.
        VODMovie stored = othMovieDao.load(movie.getMid());
        long now = System.currentTimeMillis();
        movie.setIsFav(fav != null ? fav : stored != null && stored.getIsFav());
        // Only true stamps the time; false keeps the stored time. Example: delFavMovie on a movie
        // also in history keeps IS_HISTORY and its time, so the row stays.
        movie.setFavTime(Boolean.TRUE.equals(fav) ? now : stored == null ? 0 : stored.getFavTime());
        movie.setIsHistory(history != null ? history : stored != null && stored.getIsHistory());
        movie.setHistoryTime(Boolean.TRUE.equals(history) ? now : stored == null ? 0 : stored.getHistoryTime());
        // The caller's movie is stored whole, so its other fields replace the stored ones.
        if (movie.getIsFav() || movie.getIsHistory()) {
            othMovieDao.insertOrReplace(movie);
        } else {
            othMovieDao.deleteByKey(movie.getMid());
        }
    }

    public void emptyFavMovies() {
        emptyOthMovies(VODMovieDao.Properties.IsFav.columnName);
    }

    public void emptyHistoryMovies() {
        emptyOthMovies(VODMovieDao.Properties.IsHistory.columnName);
    }

    /** Clears one flag of every stored movie and removes the movies left with neither. */
    public void emptyOthMovies(String flagColumn) {
        // The flag is cleared before the delete, so movies left with neither flag are removed. The
        // column names in the delete must match the IS_FAV and IS_HISTORY properties. Raw SQL
        // leaves no stale entity behind, because othMovieDao keeps no identity scope.
        othDb.execSQL("UPDATE " + VODMovieDao.TABLENAME + " SET " + flagColumn + "=0");
        othDb.execSQL("DELETE FROM " + VODMovieDao.TABLENAME + " WHERE IS_FAV=0 AND IS_HISTORY=0");
    }

    public int queryFavMovieNum() {
        // The long count is narrowed to int.
        return (int) othMovieDao.queryBuilder().where(VODMovieDao.Properties.IsFav.eq(true)).count();
    }

    public int queryHistoryMovieNum() {
        return (int) othMovieDao.queryBuilder().where(VODMovieDao.Properties.IsHistory.eq(true)).count();
    }

    /** A page of the favourites, the latest first. */
    public List<VODMovie> queryFavVodMovies(int page) {
        // Page 1 skips 12 and returns the next 12 in latest-first order; a page past the end is
        // empty.
        return othMovieDao.queryBuilder().where(VODMovieDao.Properties.IsFav.eq(true))
                .orderDesc(VODMovieDao.Properties.FavTime).offset(page * PAGE_SIZE).limit(PAGE_SIZE).list();
    }

    /** A page of the history, the latest played first. */
    public List<VODMovie> queryHistoryVodMovies(int page) {
        return othMovieDao.queryBuilder().where(VODMovieDao.Properties.IsHistory.eq(true))
                .orderDesc(VODMovieDao.Properties.HistoryTime).offset(page * PAGE_SIZE).limit(PAGE_SIZE).list();
    }
}
