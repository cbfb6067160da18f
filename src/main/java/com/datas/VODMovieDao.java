/*
 * Maps VODMovie to the VODMOVIE table for greenDAO, using the movie id itself as the _id key. The
 * key always comes from the entity: bindValues always binds mid, updateKeyAfterInsert ignores the
 * row id, and getKey returns mid. As a result, hasKey in BaseDao holds for any non-null entity.
 */
package com.datas;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO of VODMovie (table VODMOVIE, keyed by the movie id), used in both databases. */
public class VODMovieDao extends BaseDao<VODMovie> {

    public static final String TABLENAME = "VODMOVIE";

    public static class Properties {
        public final static Property Mid = new Property(0, long.class, "mid", true, "_id");
        public final static Property Kid = new Property(1, int.class, "kid", false, "KID");
        public final static Property Position = new Property(2, int.class, "position", false, "POSITION");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property ImgUrl = new Property(4, String.class, "imgUrl", false, "IMG_URL");
        public final static Property PlayPos = new Property(5, int.class, "playPos", false, "PLAY_POS");
        public final static Property IsFav = new Property(6, boolean.class, "isFav", false, "IS_FAV");
        public final static Property IsHistory = new Property(7, boolean.class, "isHistory", false, "IS_HISTORY");
        public final static Property FavTime = new Property(8, long.class, "favTime", false, "FAV_TIME");
        public final static Property HistoryTime = new Property(9, long.class, "historyTime", false, "HISTORY_TIME");
    }

    public VODMovieDao(DaoConfig config) {
        super(config);
    }

    @Override
    protected VODMovie newEntity() {
        return new VODMovie();
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, VODMovie e) {
        // Needed because the two string columns are skipped when null and must then be NULL, not
        // the previous entity's text.
        stmt.clearBindings();
        stmt.bindLong(1, e.mid);
        stmt.bindLong(2, e.kid);
        stmt.bindLong(3, e.position);
        bindString(stmt, 4, e.title);
        bindString(stmt, 5, e.imgUrl);
        stmt.bindLong(6, e.playPos);
        // Booleans are stored as 0 or 1 in INTEGER columns, since createTable gives every
        // non-String property that type; readEntity turns any nonzero value back into true.
        stmt.bindLong(7, e.isFav ? 1 : 0);
        stmt.bindLong(8, e.isHistory ? 1 : 0);
        stmt.bindLong(9, e.favTime);
        stmt.bindLong(10, e.historyTime);
    }

    @Override
    protected void readEntity(Cursor c, VODMovie e, int o) {
        e.mid = c.getLong(o);
        e.kid = c.getInt(o + 1);
        e.position = c.getInt(o + 2);
        e.title = c.getString(o + 3);
        e.imgUrl = c.getString(o + 4);
        e.playPos = c.getInt(o + 5);
        e.isFav = c.getInt(o + 6) != 0;
        e.isHistory = c.getInt(o + 7) != 0;
        e.favTime = c.getLong(o + 8);
        e.historyTime = c.getLong(o + 9);
    }

    @Override
    protected Long updateKeyAfterInsert(VODMovie e, long rowId) {
        // Returns mid rather than rowId. Since mid is bound into the INTEGER PRIMARY KEY column,
        // SQLite uses it as the row id, so a movie with mid 1234 gets row id 1234 and the two
        // agree.
        return e.mid;
    }

    @Override
    protected Long getKey(VODMovie e) {
        return e == null ? null : e.mid;
    }
}
