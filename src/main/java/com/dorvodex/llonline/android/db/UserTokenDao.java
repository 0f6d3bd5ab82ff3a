/*
 * Maps UserToken objects to the USER_TOTEN table for greenDAO. Properties gives each field's
 * column index and name, the bind methods copy an entity into an insert or update statement, and
 * the read methods rebuild one from a cursor row at a given offset. The id sits at position 0 and
 * TOTEN at position 1 in every method, so any column change must be made in all of them.
 */
package com.dorvodex.llonline.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_TOTEN".
 */
public class UserTokenDao extends AbstractDao<UserToken, Long> {

    public static final String TABLENAME = "USER_TOTEN";

    public static class Properties {
        /**
         * Index 0 is the primary key, in column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The token field is stored in column "TOTEN" at index 1.
         */
        public final static Property Token = new Property(1, String.class, "token", false, "TOTEN");
    }

    public UserTokenDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists decides whether IF NOT EXISTS is added; the column names must match
        // Properties.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"USER_TOTEN\" (\"_id\" INTEGER PRIMARY KEY ,\"TOTEN\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, UserToken entity) {
        // Bindings are cleared so an unset field binds as SQL NULL rather than reusing the value
        // from the last bound entity.
        stmt.clearBindings();
        // Without an id, slot 1 stays unbound and SQLite assigns the rowid.
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getToken() != null) {
            stmt.bindString(2, entity.getToken());
        }
    }

    /**
     * This repeats the binding above for the platform SQLiteStatement.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserToken entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getToken() != null) {
            stmt.bindString(2, entity.getToken());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL id column becomes a null key rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public UserToken readEntity(Cursor cursor, int offset) {
        // Reads the id at offset and the token at offset + 1; for example, offset 0 uses columns 0
        // and 1.
        return new UserToken(cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public void readEntity(Cursor cursor, UserToken entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setToken(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserToken entity, long rowId) {
        // Stores the rowid from the insert in the entity, so a later update or delete can find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserToken entity) {
        // Returns null for a null entity.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(UserToken entity) {
        // A null id means the token has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true permits updates of stored tokens.
        return true;
    }
}
