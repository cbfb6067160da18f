/*
 * Maps VODMovieDetail to the eleven-column VODMOVIE_DETAIL table for greenDAO, keyed by the movie
 * id itself rather than a generated row id. BaseDao creates the table from Properties, with TEXT
 * for the seven string columns and INTEGER for the rest, and routes both statement kinds to
 * bindValues. readEntity reads the same columns back at offset o plus the ordinal.
 */
package com.datas;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO of VODMovieDetail (table VODMOVIE_DETAIL, keyed by the movie id). */
public class VODMovieDetailDao extends BaseDao<VODMovieDetail> {

    public static final String TABLENAME = "VODMOVIE_DETAIL";

    public static class Properties {
        public final static Property Mid = new Property(0, long.class, "mid", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Area = new Property(2, String.class, "area", false, "AREA");
        public final static Property Language = new Property(3, String.class, "language", false, "LANGUAGE");
        public final static Property Year = new Property(4, int.class, "year", false, "YEAR");
        public final static Property Duration = new Property(5, int.class, "duration", false, "DURATION");
        public final static Property Director = new Property(6, String.class, "director", false, "DIRECTOR");
        public final static Property Actor = new Property(7, String.class, "actor", false, "ACTOR");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
        public final static Property ImgUrl = new Property(9, String.class, "imgUrl", false, "IMG_URL");
        public final static Property PlayUrlNum = new Property(10, int.class, "playUrlNum", false, "PLAY_URL_NUM");
    }

    public VODMovieDetailDao(DaoConfig config) {
        super(config);
    }

    @Override
    protected VODMovieDetail newEntity() {
        return new VODMovieDetail();
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, VODMovieDetail e) {
        // Cleared so that any of the seven string fields left null becomes NULL instead of
        // inheriting the value bound for the previous detail.
        stmt.clearBindings();
        stmt.bindLong(1, e.mid);
        bindString(stmt, 2, e.title);
        bindString(stmt, 3, e.area);
        bindString(stmt, 4, e.language);
        // Bind index is ordinal + 1 throughout: YEAR has ordinal 4, is bound at 5, and readEntity
        // reads it at o + 4.
        stmt.bindLong(5, e.year);
        stmt.bindLong(6, e.duration);
        bindString(stmt, 7, e.director);
        bindString(stmt, 8, e.actor);
        bindString(stmt, 9, e.content);
        bindString(stmt, 10, e.imgUrl);
        stmt.bindLong(11, e.playUrlNum);
    }

    @Override
    protected void readEntity(Cursor c, VODMovieDetail e, int o) {
        e.mid = c.getLong(o);
        e.title = c.getString(o + 1);
        e.area = c.getString(o + 2);
        e.language = c.getString(o + 3);
        e.year = c.getInt(o + 4);
        e.duration = c.getInt(o + 5);
        e.director = c.getString(o + 6);
        e.actor = c.getString(o + 7);
        e.content = c.getString(o + 8);
        e.imgUrl = c.getString(o + 9);
        e.playUrlNum = c.getInt(o + 10);
    }

    @Override
    protected Long updateKeyAfterInsert(VODMovieDetail e, long rowId) {
        // Keeps the movie id as the key and ignores rowId; mid is bound into the INTEGER PRIMARY
        // KEY column, which SQLite uses as the row id, so both values match.
        return e.mid;
    }

    @Override
    protected Long getKey(VODMovieDetail e) {
        return e == null ? null : e.mid;
    }
}
