/*
 * Maps WebAppData to a key-value table whose TEXT KEY is the primary key, with nullable VALUE and
 * CREATE_TIME. Entities are read by filling a new WebAppData through the three-argument
 * readEntity. The key used for identity and updates always comes from the entity's own KEY, never
 * from the SQLite row id.
 */
package com.dorritix.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.dorritix.model.WebAppData;

/**
 * DAO for table "WEB_APP_DATA" (written by hand in greenDAO 3.2.2's generated form).
 */
public class WebAppDataDao extends AbstractDao<WebAppData, String> {

    public static final String TABLENAME = "WEB_APP_DATA";

    /**
     * Properties of entity WebAppData, for QueryBuilder and column names.
     */
    public static class Properties {
        /**
         * The true flag marks KEY as the primary key; ordinals 0 to 2 give bind index ordinal + 1
         * and cursor offset + ordinal.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
        public final static Property CreateTime = new Property(2, String.class, "createTime", false, "CREATE_TIME");
    }

    public WebAppDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // KEY is PRIMARY KEY NOT NULL, so a plain insert of a duplicate key, or of a row with no
        // key, fails.
        db.execSQL("CREATE TABLE " + constraint + "\"WEB_APP_DATA\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"VALUE\" TEXT," + // 1: value
                "\"CREATE_TIME\" TEXT);"); // 2: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEB_APP_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WebAppData entity) {
        // clearBindings leaves null fields unbound so they are stored as NULL; a null key is
        // therefore sent as NULL and rejected by NOT NULL.
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(3, createTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WebAppData entity) {
        // Same binding as above, for the platform SQLiteStatement.
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(3, createTime);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads KEY, the first column, at offset; gives null if the column holds SQL NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public WebAppData readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and fills it through the other readEntity, so both overloads read
        // columns the same way.
        WebAppData entity = new WebAppData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WebAppData entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(WebAppData entity, long rowId) {
        // rowId is not the key here, so the string key the entity already holds is returned.
        return entity.getKey();
    }

    @Override
    public String getKey(WebAppData entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WebAppData entity) {
        // True only when the entity carries a key; a null key gives false.
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
