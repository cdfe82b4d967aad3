/*
 * Ties the two DAOs to one database at schema version 2. The constructor registers each DAO class,
 * which puts its DaoConfig in daoConfigMap, and newSession hands that map to a DaoSession.
 * createAllTables and dropAllTables match MigrationHelper.ReCreateAllTableListener's signatures,
 * and DevOpenHelper uses them to rebuild the schema on upgrade.
 */
package com.dorritix.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs (written by hand in greenDAO 3.2.2's generated form).
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes DevOpenHelper's onUpgrade run on existing databases, which drops all
     * tables together with their rows.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, CREATE fails if the table is already there.
        WebAppDataDao.createTable(db, ifNotExists);
        NotifyMessageBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        WebAppDataDao.dropTable(db, ifExists);
        NotifyMessageBeanDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(new StandardDatabase(db), SCHEMA_VERSION);
        // Every DAO that DaoSession uses must be registered here, because DaoSession looks configs
        // up by class and would otherwise get null.
        registerDaoClass(WebAppDataDao.class);
        registerDaoClass(NotifyMessageBeanDao.class);
    }

    public DaoSession newSession() {
        // With session scope, each row loads as one shared entity object within one session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates all tables on create. WARNING: drops all tables on upgrade! */
    public static class DevOpenHelper extends DatabaseOpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
