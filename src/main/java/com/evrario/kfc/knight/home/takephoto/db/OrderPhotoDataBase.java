/*
 * Lazily creates one shared instance with double-checked locking and hands out a new
 * OrderPhotoDaoImpl on every call, each bound to the shared helper.
 */
package com.evrario.kfc.knight.home.takephoto.db;

import android.content.Context;

public class OrderPhotoDataBase {

    private static OrderPhotoDataBase instance;

    public static OrderPhotoDataBase getInstance() {
        if (instance == null) {
            synchronized (OrderPhotoDataBase.class) {
                if (instance == null) {
                    instance = new OrderPhotoDataBase();
                }
            }
        }
        return instance;
    }

    public OrderPhotoDao getOrderPhotoDao(Context context) {
        return new OrderPhotoDaoImpl(context);
    }
}
