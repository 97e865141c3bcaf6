/*
 * Serializable holder for one map navigation target: its coordinates, name, address, phone and
 * icon URL, plus a state field that tells which of the three target kinds it is.
 */
package com.evrario.kfc.knight.navigation;

import java.io.Serializable;

public class MapNavigationBean implements Serializable {

    public static final int STATE_SEND = 1;
    public static final int STATE_FETCH = 2;
    public static final int STATE_SHOP = 3;

    /**
     * 纬度
     */
    public double latitude;
    /**
     * 经度
     */
    public double longitude;

    /**
     * 名字
     */
    public String name;
    /**
     * 地址
     */
    public String address;

    /**
     * 电话
     */
    public String phone;
    /**
     * 跳转状态：跳转送件、取件位置还是商家位置
     */
    public int state;

    public String iconUrl;
}
