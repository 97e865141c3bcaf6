/*
 * Carries phone, uid and KFCST strings with getters only; getStoken returns the KFCST field.
 */
package com.solrodor.libpasscore.model;

public class LoginTaskModel {
    private String phone;
    private String uid;
    private String KFCST;

    public String getPhone() {
        return phone;
    }

    public String getUid() {
        return uid;
    }

    public String getStoken() {
        return KFCST;
    }

}
