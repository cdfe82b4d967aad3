/*
 * Maps NotifyMessageBean to a two-column table, MSG_NO and EXTRA, both nullable TEXT. With no key
 * column, readKey, getKey and updateKeyAfterInsert always give null and hasKey is always false, so
 * rows are never identified by key. Both bindValues overloads write the same two columns in
 * property order, and readEntity reads them back in the same order.
 */
package com.dorritix.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.dorritix.model.NotifyMessageBean;

/**
 * DAO for table "NOTIFY_MESSAGE_BEAN" (written by hand in greenDAO 3.2.2's generated form). The
 * entity has no primary key, so the key type is Void.
 */
public class NotifyMessageBeanDao extends AbstractDao<NotifyMessageBean, Void> {

    public static final String TABLENAME = "NOTIFY_MESSAGE_BEAN";

    /**
     * Properties of entity NotifyMessageBean, for QueryBuilder and column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 follow the column order in createTable; they give bind index ordinal +
         * 1 and cursor offset + ordinal.
         */
        public final static Property MsgNo = new Property(0, String.class, "msgNo", false, "MSG_NO");
        public final static Property Extra = new Property(1, String.class, "extra", false, "EXTRA");
    }

    public NotifyMessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so an existing table is left as it is instead of the
        // statement failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFY_MESSAGE_BEAN\" (" + //
                "\"MSG_NO\" TEXT," + // 0: msgNo
                "\"EXTRA\" TEXT);"); // 1: extra
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFY_MESSAGE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotifyMessageBean entity) {
        // clearBindings runs first so a null field stays unbound, which SQLite stores as NULL,
        // instead of keeping the previous entity's value on a reused statement.
        stmt.clearBindings();

        String msgNo = entity.getMsgNo();
        // Example: msgNo "7" and a null extra bind only index 1, so EXTRA is written as NULL.
        if (msgNo != null) {
            stmt.bindString(1, msgNo);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(2, extra);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NotifyMessageBean entity) {
        // Same binding as above, for the platform SQLiteStatement.
        stmt.clearBindings();

        String msgNo = entity.getMsgNo();
        if (msgNo != null) {
            stmt.bindString(1, msgNo);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(2, extra);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public NotifyMessageBean readEntity(Cursor cursor, int offset) {
        // Columns are read at offset + 0 and offset + 1, so offset lets the row start partway
        // through the cursor; SQL NULL comes back as Java null.
        NotifyMessageBean entity = new NotifyMessageBean( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // msgNo
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // extra
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NotifyMessageBean entity, int offset) {
        // Overwrites both fields of an existing entity, setting them to null where the column is
        // NULL.
        entity.setMsgNo(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setExtra(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Void updateKeyAfterInsert(NotifyMessageBean entity, long rowId) {
        // rowId is ignored because there is no key to update.
        return null;
    }

    @Override
    public Void getKey(NotifyMessageBean entity) {
        return null;
    }

    @Override
    public boolean hasKey(NotifyMessageBean entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
