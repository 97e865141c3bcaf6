/*
 * Implements OrderPhotoDao over an OrmLite Dao obtained once from the shared
 * OrderPhotoDataBaseHelper. Each method catches SQLException and logs it instead of throwing, so a
 * caller cannot tell a failed write from a successful one. getAll returns an empty list on error.
 */
package com.evrario.kfc.knight.home.takephoto.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * description: OrderPhotoDao的具体实现<br>
 */
public class OrderPhotoDaoImpl implements OrderPhotoDao {

    private static final String TAG = "OrderPhotoDao";

    private Dao<OrderPhoto, Integer> mDao;

    /**
     * Protected, so instances come from OrderPhotoDataBase.getOrderPhotoDao in this package or
     * from a subclass.
     */
    protected OrderPhotoDaoImpl(Context context) {
        try {
            OrderPhotoDataBaseHelper dbHelper = OrderPhotoDataBaseHelper.getInstance(context);
            mDao = dbHelper.getDao(OrderPhoto.class);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void insert(OrderPhoto photo) {
        // A null photo is ignored rather than passed to OrmLite.
        if (photo == null) {
            return;
        }

        try {
            mDao.create(photo);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void delete(OrderPhoto photo) {
        try {
            mDao.delete(photo);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public List<OrderPhoto> getAll() {
        try {
            List<OrderPhoto> photos = mDao.queryForAll();
            // Copies the query result into a new ArrayList, so each caller gets its own modifiable
            // list.
            return new ArrayList<>(photos);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
            return new ArrayList<>();
        }
    }
}
