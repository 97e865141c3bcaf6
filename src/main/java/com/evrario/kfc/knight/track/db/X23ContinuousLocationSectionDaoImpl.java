/*
 * Follows the same pattern as the record DAO. It uses an ORMLite Dao from the shared helper,
 * answers null inputs with no-ops or empty lists, and logs SQLException rather than throwing it.
 * Sections are linked to a record by storing its integer id in ownerId.
 */
package com.evrario.kfc.knight.track.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class X23ContinuousLocationSectionDaoImpl implements X23ContinuousLocationSectionDao {

    private static final String TAG = "X23ContLocationSecDao";

    private Dao<X23ContinuousLocationSection, Integer> mDao;

    protected X23ContinuousLocationSectionDaoImpl(Context context) {
        try {
            mDao = X23DataBaseHelper.getInstance(context).getDao(X23ContinuousLocationSection.class);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void insert(X23ContinuousLocationSection sec) {
        if (sec == null) {
            return;
        }
        try {
            mDao.create(sec);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public List<X23ContinuousLocationSection> getByOwner(X23ContinuousLocation owner) {
        if (owner == null) {
            return new ArrayList<>();
        }

        // Only ownerId is set on the probe. queryForMatchingArgs uses bound arguments for the
        // fields that hold non-default values, so the query matches on ownerId alone.
        X23ContinuousLocationSection query = new X23ContinuousLocationSection();
        query.ownerId = owner.id;
        try {
            return mDao.queryForMatchingArgs(query);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    @Override
    public void deleteByOwner(X23ContinuousLocation owner) {
        try {
            // Loads the matching sections first, then hands the whole list to one delete call,
            // which removes those rows by the ids just loaded.
            mDao.delete(getByOwner(owner));
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
