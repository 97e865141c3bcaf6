/*
 * Relative request paths for the pass service endpoints: captcha image, SMS code, password reset,
 * set and change, login, login with user code, registration, phone change and SMS code validation.
 * They are public static non-final fields, so they can be reassigned at runtime.
 */
package com.pelverix.android.pass.restfull.core;

/**
 * 接口服务路径
 */
public class ServicePath {
    public static String CAPTCHA_PIC = "/sfpass/openservice/captchapair";
    public static String CAPTCHA_SMS = "/api/getsmscode";
    public static String FORGOT_PWD = "/api/resetpassword";
    public static String RESET_PWD = "/api/setpassword";
    public static String MODIFY_PWD = "/api/modifypassword";
    public static String LOGIN = "/api/login";
    public static String LOGIN_WITH_UCODE = "/api/loginwithucode";
    public static String REGISTER = "/api/register";
    public static String MODIFY_MOBILE_NUM = "/api/modifyphone";
    public static String VALIDATE_SMS_CODE = "/api/validatesmscode";

}
