/*
 * Keeps one shared greenDAO-backed SQLite database for web-app key/value rows and notification
 * messages, opened and closed by reference count. Callers get the singleton through getInstance,
 * call openDatabase before any query or write, and call close afterwards. The first open fetches
 * the writable database from MySQLiteOpenHelper, and the last close releases it. Every data method
 * builds a fresh DaoSession over the static db and does no work while db is null, so calls made
 * outside an open/close pair return at once. Instance methods lock on the singleton, so data calls
 * never overlap with opening or closing.
 */
package com.dorritix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.widget.Toast;

import com.dorritix.MainApplication;
import com.dorritix.greendao.DaoMaster;
import com.dorritix.greendao.DaoSession;
import com.dorritix.greendao.NotifyMessageBeanDao;
import com.dorritix.greendao.WebAppDataDao;
import com.dorritix.model.NotifyMessageBean;
import com.dorritix.model.WebAppData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DataHelper {

    private static final String SQLITE_FULL = "手机空间已满，请及时清理";

    /**
     * Number of openDatabase calls not yet balanced by close; the database handle is held while
     * this is above zero.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private static DataHelper instance;

    private static MySQLiteOpenHelper helper;

    private static SQLiteDatabase db;

    public static final String DATABASE_NAME = "db_htyh";

    public static int MODE_READ = 0;

    public static int MODE_WRITE = 1;

    public DataHelper() {
    }

    /**
     * Only the first call builds the helper, so its context is the one the database keeps;
     * contexts passed later are ignored.
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new DataHelper();
            helper = new MySQLiteOpenHelper(context, DATABASE_NAME, null);
        }
    }

    /**
     * This locks the class object, not the instance monitor that the data methods use.
     */
    public static synchronized DataHelper getInstance(Context context) {
        if (instance == null) {
            initializeInstance(context);
        }
        return instance;
    }

    /**
     * A new DaoMaster and session on each call means entities loaded by one call are not shared
     * with the next; callers check db for null before reaching here.
     */
    private DaoSession getDaoSession() {
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    /**
     * Only the call that raises the count from 0 to 1 opens the database; for example, two opens
     * leave the count at 2 with one shared handle.
     */
    public synchronized void openDatabase(Context context, int mode) {
        try {
            if (mOpenCounter.incrementAndGet() == 1) {
                db = helper.getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // close() lowers the count only while db is open: a failed open lowers it here.
            mOpenCounter.decrementAndGet();
        }

    }

    /**
     * Each call lowers the count by one. With a count of 2, the first close leaves db open, and
     * the second reaches 0, closes it and nulls db.
     */
    public synchronized void close() {
        if (db != null && db.isOpen()) {
            if (mOpenCounter.decrementAndGet() == 0) {
                db.close();
                db = null;
            }
        }
    }

    // --------------------------------------------------WebAppData--------------------------------------------

    public synchronized void insertWebAppData(WebAppData data) {
        if (db == null) {
            return;
        }
        try {
            WebAppDataDao dao = getDaoSession().getWebAppDataDao();
            // A row with the same primary key is replaced rather than duplicated; a full disk
            // shows the SQLITE_FULL toast instead of throwing.
            dao.insertOrReplace(data);
        } catch (SQLiteFullException e) {
            Toast.makeText(MainApplication.getInstance(), SQLITE_FULL, Toast.LENGTH_SHORT).show();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public synchronized String queryWebAppData(String key) {
        if (db == null) {
            return null;
        }
        try {
            WebAppDataDao dao = getDaoSession().getWebAppDataDao();
            // unique() throws when more than one row matches, and the catch turns that into an
            // empty string.
            WebAppData data = dao.queryBuilder().where(WebAppDataDao.Properties.Key.eq(key))
                    .unique();
            // The result separates the cases: null means the database is closed, and an empty
            // string means no row or a failed query.
            return data != null ? data.getValue() : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String[] queryAllWebAppDataArray() {
        // Same monitor as the synchronized methods, so this query cannot interleave with them.
        synchronized (this) {
            List<String> valueList = new ArrayList<>();
            if (db == null) {
                return null;
            }
            try {
                WebAppDataDao dao = getDaoSession().getWebAppDataDao();
                List<WebAppData> webAppDataList = dao.queryBuilder().list();
                for (WebAppData appData : webAppDataList) {
                    // Collects each row's key, not its value.
                    valueList.add(appData.getKey());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After a failed query, the empty list still becomes an array, so null only signals a
            // closed database.
            String[] array = new String[valueList.size()];
            valueList.toArray(array);
            return array;
        }
    }

    public synchronized void deleteWebAppData(String key) {
        if (db == null) {
            return;
        }
        // Unlike insert and query, the deletes have no try block, so database errors reach the
        // caller.
        WebAppDataDao dao = getDaoSession().getWebAppDataDao();
        dao.deleteByKey(key);
    }

    public synchronized void deleteAllWebAppData() {
        if (db == null) {
            return;
        }
        WebAppDataDao dao = getDaoSession().getWebAppDataDao();
        dao.deleteAll();
    }

    // --------------------------------------------------NotifyMessageBean--------------------------------------------

    public synchronized void insertNotifyMessageBean(NotifyMessageBean bean) {
        if (db == null) {
            return;
        }
        try {
            NotifyMessageBeanDao dao = getDaoSession().getNotifyMessageBeanDao();
            dao.insertOrReplace(bean);
        } catch (SQLiteFullException e) {
            Toast.makeText(MainApplication.getInstance(), SQLITE_FULL, Toast.LENGTH_SHORT).show();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public synchronized List<NotifyMessageBean> queryAllNotifyMessageBean() {
        List<NotifyMessageBean> valueList = new ArrayList<>();
        if (db == null) {
            return valueList;
        }
        try {
            NotifyMessageBeanDao dao = getDaoSession().getNotifyMessageBeanDao();
            // On failure the list stays the empty one made above, so callers never receive null.
            valueList = dao.queryBuilder().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valueList;
    }

    public synchronized void deleteAllNotifyMessageBean() {
        if (db == null) {
            return;
        }
        NotifyMessageBeanDao dao = getDaoSession().getNotifyMessageBeanDao();
        dao.deleteAll();
    }

}
