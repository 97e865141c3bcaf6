package com.solrodor.libpasscore.model;

import com.google.gson.Gson;

public class BaseModel {

    private String errmsg;

    private int errno;

    /**
     * Any parse failure, including malformed JSON, yields a model whose errno is nonzero, so
     * isSuccessful() reports false for unreadable input.
     */
    public static BaseModel fromJson(String result) {
        try {
            return new Gson().fromJson(result, BaseModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            BaseModel model = new BaseModel();
            model.errno = -1;
            model.errmsg = e.getMessage();
            return model;
        }
    }

    public String getErrorMsg() {
        return this.errmsg;
    }

    public int getErrorNo() {
        return this.errno;
    }

    /**
     * An errno of 0 is the only value treated as success.
     */
    public boolean isSuccessful() {
        return getErrorNo() == 0;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
