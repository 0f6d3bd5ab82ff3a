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
public class UserTotenDao extends AbstractDao<UserToten, Long> {

    public static final String TABLENAME = "USER_TOTEN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Toten = new Property(1, String.class, "toten", false, "TOTEN");
    }

    public UserTotenDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"USER_TOTEN\" (\"_id\" INTEGER PRIMARY KEY ,\"TOTEN\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, UserToten entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getToten() != null) {
            stmt.bindString(2, entity.getToten());
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserToten entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getToten() != null) {
            stmt.bindString(2, entity.getToten());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public UserToten readEntity(Cursor cursor, int offset) {
        return new UserToten(cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public void readEntity(Cursor cursor, UserToten entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setToten(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserToten entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserToten entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(UserToten entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
