/*
 * Serializable menu entry with title, tip, image resource id, action and URL.
 */
package com.evrario.kfc.knight.navigation;

import java.io.Serializable;

public class MenuBean implements Serializable{

    public String title;
    public String tip;
    public int resImgId;
    public String action;
    public String url;
}
