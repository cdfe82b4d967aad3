package com.dorritix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dorritix.greendao.DaoMaster;
import com.dorritix.greendao.NotifyMessageBeanDao;
import com.dorritix.greendao.WebAppDataDao;

import org.greenrobot.greendao.database.Database;

/**
 * DevOpenHelper's own onUpgrade drops every table and recreates it. The override hands the upgrade
 * to MigrationHelper instead, naming WebAppDataDao and NotifyMessageBeanDao and letting it create
 * and drop tables through DaoMaster.
 */
public class MySQLiteOpenHelper extends DaoMaster.DevOpenHelper {

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) { super(context, name, factory); }

    /**
     * 升级时通过 MigrationHelper 迁移表数据。
     *
     * @param db 数据库
     * @param oldVersion 旧版本号
     * @param newVersion 新版本号
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // 参数3：你要操作的类的所有实体类
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }

        }, WebAppDataDao.class, NotifyMessageBeanDao.class);
    }

}
