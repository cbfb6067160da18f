/*
 * Maps VODKind to the ten-column VODKIND table for greenDAO. From Properties, BaseDao makes every
 * int property an INTEGER column, NAME a TEXT column and _id the autoincrementing key. bindValues
 * and readEntity must agree with the ordinals: a property of ordinal n is bound at index n + 1 and
 * read at offset o + n, so moving a column means editing all three places.
 */
package com.datas;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO of VODKind (table VODKIND). */
public class VODKindDao extends BaseDao<VODKind> {

    public static final String TABLENAME = "VODKIND";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Kid = new Property(1, int.class, "kid", false, "KID");
        public final static Property Pid = new Property(2, int.class, "pid", false, "PID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property TotalMovieNum = new Property(4, int.class, "totalMovieNum", false, "TOTAL_MOVIE_NUM");
        public final static Property UiPageIndex = new Property(5, int.class, "uiPageIndex", false, "UI_PAGE_INDEX");
        public final static Property UiPageTotalNum = new Property(6, int.class, "uiPageTotalNum", false, "UI_PAGE_TOTAL_NUM");
        public final static Property CachePageIndex = new Property(7, int.class, "cachePageIndex", false, "CACHE_PAGE_INDEX");
        public final static Property CachePageMod = new Property(8, int.class, "cachePageMod", false, "CACHE_PAGE_MOD");
        public final static Property CachePageTotalNum = new Property(9, int.class, "cachePageTotalNum", false, "CACHE_PAGE_TOTAL_NUM");
    }

    public VODKindDao(DaoConfig config) {
        super(config);
    }

    @Override
    protected VODKind newEntity() {
        return new VODKind();
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, VODKind e) {
        // Cleared because a reused statement would otherwise keep the previous entity's id or name
        // when this entity has none.
        stmt.clearBindings();
        if (e.id != null) {
            stmt.bindLong(1, e.id);
        }
        // The int fields widen to long here without loss and narrow back through getInt in
        // readEntity.
        stmt.bindLong(2, e.kid);
        stmt.bindLong(3, e.pid);
        bindString(stmt, 4, e.name);
        stmt.bindLong(5, e.totalMovieNum);
        stmt.bindLong(6, e.uiPageIndex);
        stmt.bindLong(7, e.uiPageTotalNum);
        stmt.bindLong(8, e.cachePageIndex);
        stmt.bindLong(9, e.cachePageMod);
        stmt.bindLong(10, e.cachePageTotalNum);
    }

    @Override
    protected void readEntity(Cursor c, VODKind e, int o) {
        e.id = c.isNull(o) ? null : c.getLong(o);
        e.kid = c.getInt(o + 1);
        e.pid = c.getInt(o + 2);
        e.name = c.getString(o + 3);
        e.totalMovieNum = c.getInt(o + 4);
        e.uiPageIndex = c.getInt(o + 5);
        e.uiPageTotalNum = c.getInt(o + 6);
        e.cachePageIndex = c.getInt(o + 7);
        e.cachePageMod = c.getInt(o + 8);
        e.cachePageTotalNum = c.getInt(o + 9);
    }

    @Override
    protected Long updateKeyAfterInsert(VODKind e, long rowId) {
        e.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(VODKind e) {
        return e == null ? null : e.id;
    }
}
