/*
 * Login modes carried as the codes "1", "2" and "3". toString gives the code back, and getType
 * falls back to PWD_CAPTCHA for null or any unknown code such as "4".
 */
package com.pelverix.android.pass.restfull.core.enums;

/**
 * 直接登录方式标志
 */

public enum LoginType {

    PWD_CAPTCHA("1"), SMS("2"), PWD_SMS("3");

    private String type;

    LoginType(String type) {
        this.type = type;
    }

    public static LoginType getType(String type) {
        if("1".equals(type)) {
            return PWD_CAPTCHA;
        }

        if("2".equals(type)) {
            return SMS;
        }

        if("3".equals(type)) {
            return PWD_SMS;
        }

        return PWD_CAPTCHA;
    }

    @Override
    public String toString() {
        return String.valueOf(type);
    }
}
