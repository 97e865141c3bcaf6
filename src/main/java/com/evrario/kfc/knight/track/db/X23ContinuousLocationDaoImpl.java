/*
 * Wraps an ORMLite Dao taken from the shared X23DataBaseHelper and forwards each call to it.
 * Caught exceptions are logged rather than thrown, so callers get no failure signal. Null records
 * are ignored, and a query that fails or is given no owner returns an empty list.
 */
package com.evrario.kfc.knight.track.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class X23ContinuousLocationDaoImpl implements X23ContinuousLocationDao {

    private static final String TAG = "X23ContLocationDao";

    private Dao<X23ContinuousLocation, Integer> mDao;

    /**
     * Protected, so outside the package it is reached through X23DataBase, which builds a new
     * wrapper on every call. The Dao inside comes from the helper's cache.
     */
    protected X23ContinuousLocationDaoImpl(Context context) {
        try {
            mDao = X23DataBaseHelper.getInstance(context).getDao(X23ContinuousLocation.class);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void insert(X23ContinuousLocation record) {
        if (record == null) {
            return;
        }

        try {
            mDao.create(record);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public List<X23ContinuousLocation> getByOwner(String owner) {
        if (owner == null || owner.length() == 0) {
            return new ArrayList<>();
        }

        X23ContinuousLocation query = new X23ContinuousLocation();
        query.setOwner(owner);
        try {
            return mDao.queryForMatching(query);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    @Override
    public void delete(X23ContinuousLocation record) {
        if (record == null) {
            return;
        }

        // Deletes through a fresh object that carries only the id, since ORMLite deletes by id;
        // the other fields of record play no part.
        X23ContinuousLocation msg = new X23ContinuousLocation();
        msg.setId(record.getId());
        try {
            mDao.delete(msg);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void update(X23ContinuousLocation record) {
        if (record == null) {
            return;
        }

        // Writes every column of record to the row whose id matches record's id.
        try {
            mDao.update(record);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
