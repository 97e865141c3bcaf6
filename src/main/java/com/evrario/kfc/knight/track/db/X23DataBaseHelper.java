/*
 * Owns the SQLite database file for the continuous-location tables through ORMLite. One
 * process-wide instance, built from the first Context passed in, opens the file at schema version
 * 1. It creates both tables when the file is first made and caches one Dao per entity class for
 * the DAO wrappers.
 */
package com.evrario.kfc.knight.track.db;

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

public class X23DataBaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "X23::DBHelper";

    private static final String DB_NAME = "rider_tracking_x23.db";

    /**
     * Keyed by the entity's simple class name and filled one entry at a time by getDao.
     */
    private Map<String, Dao> mDaoMap = new HashMap<>();

    private static X23DataBaseHelper instance;

    private X23DataBaseHelper(Context context) {
        // The version number here is 1; SQLiteOpenHelper calls onUpgrade only when this number
        // exceeds the version already stored in the file.
        super(context, DB_NAME, null, 1);
    }

    /**
     * Package-private. After the first call, every call returns the same instance no matter which
     * Context it passes.
     */
    static X23DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (X23DataBaseHelper.class) {
                if (instance == null) {
                    instance = new X23DataBaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {

        String key = clazz.getSimpleName();
        Dao dao = null;
        if (mDaoMap.containsKey(key)) {
            dao = mDaoMap.get(key);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            mDaoMap.put(key, dao);
        }
        return dao;
    }

    /**
     * Runs only when the database file is first created. If creating the first table throws, the
     * second table is not attempted and the error is only logged.
     */
    @Override
    public void onCreate(SQLiteDatabase database,
                         ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource,
                    X23ContinuousLocation.class);
            TableUtils.createTable(connectionSource,
                    X23ContinuousLocationSection.class);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    @Override
    public void close() {
        super.close();
    }

}
