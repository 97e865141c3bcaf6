/*
 * Holds a login response: phone, uid and the KFCST value, which getStoken returns.
 */
package com.pelverix.android.pass.restfull.core.model;

public class LoginTaskModel {
    private String KFCST;
    private String uid;

    private String phone;

    public String getStoken() {
        return KFCST;
    }

    public String getUid() {
        return uid;
    }

    public String getPhone() {
        return phone;
    }
}
