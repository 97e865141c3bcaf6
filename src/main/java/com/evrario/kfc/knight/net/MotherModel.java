/*
 * Envelope for API responses: errno, errmsg, errdata and lid for error reporting, st for server
 * time, and a typed data payload. The static codes are what KnightOnSubscriberListener compares
 * errno against. They are public static but not final, so any code can reassign them.
 */
package com.evrario.kfc.knight.net;

public class MotherModel<T> {
    private String av;
    private String errmsg;
    private String errdata;
    /**
     * 0 means success to KnightOnSubscriberListener; any other value is an error code.
     */
    private int errno;
    private T data;
    private String lid;
    /**
     * Handed to TimeUtils2 by every success callback. It stays 0 when the response has no st,
     * including models built by the error-recording interceptor.
     */
    private long st;
    private int illegal_type;

    //接单权限验证不通过
    public static int RIDER_NOT_IN_WHITE_LIST = 200005;
    //领取订单骑手不能接单
    public static int RIDER_CAN_NOT_ON_DUTY = 114003;
    //取件不能完成
    public static int ENTERPRISE_COMPLETE_WITHOUT_PICKUP = 300001;
    //到站逃逸
    public static int ERR_ARRIVE_ILLEGAL = 120001;
    //离站逃逸
    public static int ERR_LEAVE_ILLEGAL = 120002;
    //完成逃逸
    public static int ERR_COMPLETE_ILLEGAL = 120003;
    //大额订单提交
    public static int ERR_COMPLETE_BIG_CASH = 120040;

    //参数验证错误
    public static int ERR_PARAM_ILLEGAL = 110002;

    public static int ILLEGAL_DISTANCE = 2;
    public static int ILLEGAL_TIME = 3;


    public int getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getLid() {
        return lid;
    }

    public long getSt() {
        return st;
    }

    public void setSt(long st) {
        this.st = st;
    }

    public String getAv() {
        return av;
    }

    public T getData() {
        return data;
    }

    public String getErrdata() {
        return errdata;
    }

    public void setErrdata(String errdata) {
        this.errdata = errdata;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }
}
