/*
 * Parses the response body with Gson into T and passes the object to onSuccess(T). A parse
 * exception or a null result goes to onFailure instead, with code -1 and the raw body.
 */
package com.pelverix.android.pass.restfull.core.network;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class JsonCallback<T> implements CallBack{

    private static final String TAG = "JsonCallback";

    @Override
    public void onSuccess(String data) {
        Gson gson = new Gson();
        Object object;
        try{
            Log.e(TAG,String.valueOf(this.getClass()) + "," + getClass().getSuperclass() + "," + getParameterizeType());
            object = gson.fromJson(data, getParameterizeType());
        }catch (Exception e){
            onFailure(-1,"数据解析异常：["+ data +"]", data);
            e.printStackTrace();
            return;
        }

        if(object == null){
            onFailure(-1 ,"数据解析异常：[" + data + "]",data);
            return;
        }
        onSuccess((T)object);
    }

    public abstract void onSuccess(T object);

    /**
     * Takes the first type argument from the generic superclass of this class's superclass. That
     * type must be parameterized with a plain Class as its first argument; otherwise the cast
     * throws, and onSuccess reports it through onFailure.
     */
    private Class<T> getParameterizeType() {
        ParameterizedType type = (ParameterizedType) this.getClass().getSuperclass().getGenericSuperclass();
        Type[] types = type.getActualTypeArguments();
        return (Class<T>) types[0];
    }
}
