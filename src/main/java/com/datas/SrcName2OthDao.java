/*
 * Maps SrcName2Oth to its three-column table for greenDAO, with BaseDao supplying table creation,
 * the SQLiteStatement bridge and entity construction. Column order follows the Property ordinals:
 * a property of ordinal n is bound at index n + 1 and read at offset o + n, so the id is bound at
 * 1 and read at o.
 */
package com.datas;

import android.database.Cursor;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO of SrcName2Oth (table SRC_NAME2_OTH). */
public class SrcName2OthDao extends BaseDao<SrcName2Oth> {

    public static final String TABLENAME = "SRC_NAME2_OTH";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SrcName = new Property(1, String.class, "srcName", false, "SRC_NAME");
        public final static Property EnName = new Property(2, String.class, "enName", false, "EN_NAME");
    }

    public SrcName2OthDao(DaoConfig config) {
        super(config);
    }

    @Override
    protected SrcName2Oth newEntity() {
        return new SrcName2Oth();
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, SrcName2Oth e) {
        // The statement is reused, so clearing comes first: a null id or name must leave its slot
        // NULL rather than keep the previous entity's value.
        stmt.clearBindings();
        // A null id stays unbound, so SQLite assigns the next value of the AUTOINCREMENT key and
        // updateKeyAfterInsert copies it back into the entity.
        if (e.id != null) {
            stmt.bindLong(1, e.id);
        }
        bindString(stmt, 2, e.srcName);
        bindString(stmt, 3, e.enName);
    }

    @Override
    protected void readEntity(Cursor c, SrcName2Oth e, int o) {
        e.id = c.isNull(o) ? null : c.getLong(o);
        e.srcName = c.getString(o + 1);
        e.enName = c.getString(o + 2);
    }

    @Override
    protected Long updateKeyAfterInsert(SrcName2Oth e, long rowId) {
        e.id = rowId;
        return rowId;
    }

    @Override
    protected Long getKey(SrcName2Oth e) {
        return e == null ? null : e.id;
    }
}
