package com.pelverix.android.pass.restfull.core;

import java.util.HashMap;

/**
 * 读取登录凭证
 */
public interface IPassReadFeature {

    HashMap<String, String> getPassMap();

    String getPToken();

    String getKFCUST();

    String getKFCST();
}
