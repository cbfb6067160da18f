/*
 * Maps VODMovieUrl entities to rows of the VODMOVIE_URL table for the greenDAO base class.
 * bindValues writes an entity's six fields into a statement, and readEntity reads them back from a
 * cursor. The key is the entity's own id field, not a row id the database picks. Properties,
 * bindValues and readEntity all use the same column order.
 */
package com.datas;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO of VODMovieUrl (table VODMOVIE_URL, keyed by VODMovieUrl.keyOf), used in both databases. */
public class VODMovieUrlDao extends BaseDao<VODMovieUrl> {

    public static final String TABLENAME = "VODMOVIE_URL";

    public static class Properties {
        /**
         * Ordinals 0 to 5 set the column order that readEntity's offsets and bindValues' positions
         * follow, so adding or moving a column means changing all three together.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, long.class, "mid", false, "MID");
        public final static Property UrlIndex = new Property(2, int.class, "urlIndex", false, "URL_INDEX");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property PlayProgress = new Property(4, int.class, "playProgress", false, "PLAY_PROGRESS");
        public final static Property PlayTotalProgress = new Property(5, int.class, "playTotalProgress", false, "PLAY_TOTAL_PROGRESS");
    }

    public VODMovieUrlDao(DaoConfig config) {
        super(config);
    }

    @Override
    protected VODMovieUrl newEntity() {
        return new VODMovieUrl();
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, VODMovieUrl e) {
        stmt.clearBindings();
        // Statement positions start at 1, so position 1 holds column ordinal 0, the id.
        stmt.bindLong(1, e.id);
        stmt.bindLong(2, e.mid);
        stmt.bindLong(3, e.urlIndex);
        bindString(stmt, 4, e.url);
        stmt.bindLong(5, e.playProgress);
        stmt.bindLong(6, e.playTotalProgress);
    }

    @Override
    protected void readEntity(Cursor c, VODMovieUrl e, int o) {
        e.id = c.getLong(o);
        e.mid = c.getLong(o + 1);
        e.urlIndex = c.getInt(o + 2);
        e.url = c.getString(o + 3);
        e.playProgress = c.getInt(o + 4);
        e.playTotalProgress = c.getInt(o + 5);
    }

    @Override
    protected Long updateKeyAfterInsert(VODMovieUrl e, long rowId) {
        return e.id;
    }

    @Override
    protected Long getKey(VODMovieUrl e) {
        return e == null ? null : e.id;
    }
}
