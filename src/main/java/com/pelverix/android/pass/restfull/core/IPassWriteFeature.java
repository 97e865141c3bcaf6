package com.pelverix.android.pass.restfull.core;

/**
 * 写入登录凭证
 */
public interface IPassWriteFeature {

    void setPToken(String s);

    void setKFCUST(String s);

    void setKFCST(String platform, String st);
}
