/*
 * Ties the two DAO classes to one greenDAO schema. The constructor registers each DAO so that
 * newSession can pass their configs to a DaoSession. OpenHelper creates both tables when the
 * database is first made.
 */
package com.dorvodex.llonline.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's greenDAO schema: creates the tables and builds the DaoSession.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The same version is passed to both the master and OpenHelper, so the two agree.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * ifNotExists set to true adds IF NOT EXISTS, so the call can run on a database that already
     * has these tables.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        UserDao.createTable(db, ifNotExists);
        UserTokenDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(UserTokenDao.class);
    }

    public DaoSession newSession() {
        // The Session scope makes a session return the same object for the same key once it has
        // been loaded.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // The database is new here, so plain CREATE TABLE without IF NOT EXISTS is used.
            createAllTables(db, false);
        }
    }
}
