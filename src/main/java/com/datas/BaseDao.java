package com.datas;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The common part of the hand-written greenDAO DAOs of com.datas: a Long key in the first column,
 * both statement kinds bound by one bindValues, and the table made from the DAO's Properties.
 */
public abstract class BaseDao<T> extends AbstractDao<T, Long> {

    public BaseDao(DaoConfig config) {
        super(config);
    }

    /** Creates the table of a DAO when it is missing: TEXT for String properties, else INTEGER. */
    public static void createTable(DaoConfig config) {
        // IF NOT EXISTS leaves an existing table and its old columns as they are. Column order and
        // types follow config.properties, so adding a property does not change a table that
        // already exists.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(config.tablename).append("\" (");
        for (Property p : config.properties) {
            // Only the property with ordinal 0 is written without a leading comma, so it must be
            // first in the array. Booleans and longs also get INTEGER.
            sql.append(p.ordinal == 0 ? "\"" : ", \"").append(p.columnName).append('"')
                    .append(p.type == String.class ? " TEXT" : " INTEGER")
                    .append(p.primaryKey ? " PRIMARY KEY AUTOINCREMENT" : "");
        }
        config.db.execSQL(sql.append(")").toString());
    }

    /** A new empty entity for readEntity. */
    protected abstract T newEntity();

    /**
     * A null value is left unbound, which after clearBindings is SQL NULL.
     */
    protected static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /**
     * Final, so each DAO binds in one place, the DatabaseStatement overload, for both statement
     * kinds.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, T entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected T readEntity(Cursor cursor, int offset) {
        T entity = newEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives a null key, not 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected boolean hasKey(T entity) {
        return getKey(entity) != null;
    }

    /**
     * Lets greenDAO hand the new row id to updateKeyAfterInsert after an insert.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
