/*
 * Common status envelope parsed from a JSON response: an errno of zero means success, and errmsg
 * carries the accompanying message.
 */
package com.pelverix.android.pass.restfull.core.model;

import com.google.gson.Gson;

public class BaseModel {

    private int errno;

    private String errmsg;


    public int getErrorNo() {
        return errno;
    }

    public boolean isSuccessful() {
        // A model built by the fallback path carries a non-zero errno, so it reports failure.
        return getErrorNo() == 0;
    }

    public String getErrorMsg() {
        return errmsg;
    }

    /**
     * Parses with Gson. If parsing throws, the exception is not rethrown; the method returns a
     * model with errno -1 and the exception message instead.
     */
    public static BaseModel fromJson(String json){
        try {
            return new Gson().fromJson(json, BaseModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            BaseModel model = new BaseModel();
            model.errno = -1;
            model.errmsg = e.getMessage();
            return model;
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
