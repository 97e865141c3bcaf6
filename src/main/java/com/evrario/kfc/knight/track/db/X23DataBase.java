/*
 * A singleton, created on first use, that hands out DAO wrappers. Each getter builds a new
 * wrapper, while the ORMLite Dao inside each wrapper comes from the cached helper.
 */
package com.evrario.kfc.knight.track.db;

import android.content.Context;

public class X23DataBase {

    private static X23DataBase instance;

    public static X23DataBase getInstance() {
        if (instance == null) {
            synchronized (X23DataBase.class) {
                if (instance == null) {
                    instance = new X23DataBase();
                }
            }
        }
        return instance;
    }

    /**
     * Callers may keep the returned wrapper, because it holds no state beyond its Dao.
     */
    public X23ContinuousLocationDao getX23ContinuousLocationDao(Context context) {
        return new X23ContinuousLocationDaoImpl(context);
    }

    public X23ContinuousLocationSectionDao getX23ContinuousLocationSectionDao(Context context) {
        return new X23ContinuousLocationSectionDaoImpl(context);
    }

}
