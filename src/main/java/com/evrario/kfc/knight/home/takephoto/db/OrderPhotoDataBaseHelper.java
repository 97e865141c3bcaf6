/*
 * Opens version 1 of the take_order_photo.db SQLite database through OrmLite as a process-wide
 * singleton, and creates the order_photo table when the database file is first made. getDao caches
 * one DAO per entity simple name, so the separate OrderPhotoDaoImpl instances share it.
 */
package com.evrario.kfc.knight.home.takephoto.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class OrderPhotoDataBaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "OrderPhoto::DBHelper";

    private static final String DB_NAME = "take_order_photo.db";

    private static OrderPhotoDataBaseHelper instance;

    private Map<String, Dao> mDaoMap = new HashMap<>();

    private OrderPhotoDataBaseHelper(Context context) {
        // Passes a null cursor factory and schema version 1; raising the version would route an
        // existing database through onUpgrade.
        super(context, DB_NAME, null, 1);
    }

    /**
     * Only the first call's Context builds the helper; the arguments of later calls are ignored.
     */
    static OrderPhotoDataBaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (OrderPhotoDataBaseHelper.class) {
                if (instance == null) {
                    instance = new OrderPhotoDataBaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized Dao getDao(Class c) throws SQLException {
        String className = c.getSimpleName();
        Dao dao = null;
        if (mDaoMap.containsKey(className)) {
            dao = mDaoMap.get(className);
        }
        if (dao == null) {
            dao = super.getDao(c);
            mDaoMap.put(className, dao);
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Runs only when the database file is first created; a failure is logged and leaves
            // the table absent.
            TableUtils.createTable(connectionSource, OrderPhoto.class);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    @Override
    public void close() {
        super.close();
    }
}
