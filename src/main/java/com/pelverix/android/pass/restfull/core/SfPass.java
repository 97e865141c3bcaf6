/*
 * Static entry point for the pass account service. Each request method runs the configuration
 * check, puts its arguments into a form parameter map (passwords first go through
 * EncryptUtil.getEncrypt), and hands the map to an SfApiTask for one ServicePath, which posts it
 * and reports to the caller's callback. init has to run before the other methods, since every call
 * goes through the PassManager instance it configures. Session values such as the stoken and UST
 * are not kept here; they are read back from PassManager and PassCache. Logout wraps the caller's
 * callback so the shared cache is cleared once the logout is confirmed.
 */
package com.pelverix.android.pass.restfull.core;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.pelverix.android.pass.restfull.core.captchapic.CaptchaPicCallback;
import com.pelverix.android.pass.restfull.core.captchasms.CaptchaSmsCallback;
import com.pelverix.android.pass.restfull.core.login.LoginCallback;
import com.pelverix.android.pass.restfull.core.logout.LogoutCallback;
import com.pelverix.android.pass.restfull.core.logout.LogoutTask;
import com.pelverix.android.pass.restfull.core.network.NetworkConfig;
import com.pelverix.android.pass.restfull.core.network.SfApiTask;
import com.pelverix.android.pass.restfull.core.network.SimpleCallback;
import com.pelverix.android.pass.restfull.core.register.RegisterCallback;
import com.pelverix.android.pass.restfull.core.utils.EncryptUtil;
import com.pelverix.android.pass.restfull.core.validatevcode.ValidateVcodeCallback;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public final class SfPass {
    private static final String TAG = SfPass.class.getSimpleName();

    /**
     * Private, so the class is used only through its static methods.
     */
    private SfPass() {
    }

    /**
     * 初始化pass
     * <p>
     * 先于其他接口调用
     *
     * @param context 全局的Application Context
     * @param config  pass初始化参数配置对象
     */
    public static void init(Application context, SimpleConfig config, boolean inDebug) {
        // Delegates to PassManager.getInstance() and passes the debug flag through unchanged.
        PassManager.getInstance().init(context, config, inDebug);
    }

    /**
     * 用户登录，通过密码和图形验证码
     *
     * @param uname    用户名，为中文汉字的用户名；用户名和手机号是二选一的，不能同时为空
     * @param upwd     用户密码
     * @param captcha  图形验证码
     * @param token    token从请求图形验证码接口获得
     * @param callback 异步回调接口
     */
    public static void loginPwdCaptcha(String uname, String upwd, String captcha, String token, LoginCallback callback) {
        // This guard never returns early, because CheckValid always yields false.
        if (CheckValid()) {
            return;
        }
        HashMap<String, String> uploadParams = new HashMap<>();
        uploadParams.put("uname", uname);
        // The raw password never enters the map; only the EncryptUtil.getEncrypt result is sent,
        // under the key upass.
        uploadParams.put("upass", EncryptUtil.getEncrypt(upwd));
        uploadParams.put("captcha", captcha);
        uploadParams.put("token", token);
        // loginPwd and loginSms post to this same LOGIN path and differ only in the keys they put
        // in the map.
        SfApiTask task = new SfApiTask(ServicePath.LOGIN, uploadParams, null);
        task.executePost(callback);
    }

    /**
     * 用户登录，通过密码和图形验证码，uname为UCode
     *
     * @param ucode    用户UCode（KFC ID主手机号）
     * @param upwd     用户密码
     * @param captcha  图形验证码
     * @param token    token从请求图形验证码接口获得
     * @param callback 异步回调接口
     */
    public static void loginPwdCaptchaUCode(String ucode, String upwd, String captcha, String token, LoginCallback callback) {
        if (CheckValid()) {
            return;
        }
        HashMap<String, String> uploadParams = new HashMap<>();
        // The UCode travels under the same uname key as a user name; only the path
        // LOGIN_WITH_UCODE differs from loginPwdCaptcha.
        uploadParams.put("uname", ucode);
        uploadParams.put("upass", EncryptUtil.getEncrypt(upwd));
        uploadParams.put("captcha", captcha);
        uploadParams.put("token", token);
        SfApiTask task = new SfApiTask(ServicePath.LOGIN_WITH_UCODE, uploadParams, null);
        task.executePost(callback);
    }

    /**
     * 用户登录，通过密码
     *
     * @param uname    用户名，为中文汉字的用户名；用户名和手机号是二选一的，不能同时为空
     * @param upwd     用户密码
     * @param callback 异步回调接口
     */
    public static void loginPwd(String uname, String upwd, LoginCallback callback) {
        if (CheckValid()) {
            return;
        }
        HashMap<String, String> uploadParams = new HashMap<>();
        // No captcha or token key is sent, unlike loginPwdCaptcha.
        uploadParams.put("uname", uname);
        uploadParams.put("upass", EncryptUtil.getEncrypt(upwd));
        SfApiTask task = new SfApiTask(ServicePath.LOGIN, uploadParams, null);
        task.executePost(callback);
    }

    /**
     * 通过短信登录
     *
     * @param phone    手机号码
     * @param vcode    短信验证码
     * @param callback 异步回调接口
     */
    public static void loginSms(String phone, String vcode, LoginCallback callback) {
        if (CheckValid()) {
            return;
        }
        HashMap<String, String> uploadParams = new HashMap<>();
        // The phone number goes under uname and the SMS code under vcode; no password key is sent.
        uploadParams.put("uname", phone);
        uploadParams.put("vcode", vcode);
        SfApiTask task = new SfApiTask(ServicePath.LOGIN, uploadParams, null);
        task.executePost(callback);
    }

    /**
     * 判断用户登录与否
     *
     * @return boolean
     */
    public static boolean isLogin() {
        // Runs the same configuration check that the request methods reach through CheckValid,
        // before any session value is read.
        PassManager.getInstance().checkConfiguration();

        String tempSToken = PassManager.getInstance().getCurPlatFormSToken();
        String tempKFCUST = PassCache.getInstance().getKFCUST();

        // Both values must be non-empty, and TextUtils.isEmpty also treats null as empty. For
        // example, a stored stoken with an empty UST still yields false.
        return !(TextUtils.isEmpty(tempSToken)) && !(TextUtils.isEmpty(tempKFCUST));
    }

    /**
     * 注册
     *
     * @param phone    手机号码
     * @param upwd     用户密码
     * @param vcode    短信验证码
     * @param callback 异步回调接口
     */
    public static void register(String phone, String upwd, String vcode, RegisterCallback callback) {
        if (CheckValid()) {
            return;
        }
        HashMap<String, String> uploadParams = new HashMap<>();
        // Registration is keyed by phone rather than uname, and the password is encrypted as in
        // the login methods.
        uploadParams.put("phone", phone);
        uploadParams.put("vcode", vcode);
        uploadParams.put("upass", EncryptUtil.getEncrypt(upwd));
        SfApiTask task = new SfApiTask(ServicePath.REGISTER, uploadParams, null);
        task.executePost(callback);
    }

    /**
     * 退出登录
     */
    public static void logout(final LogoutCallback callback) {
        if (CheckValid()) {
            return;
        }
        // The caller's callback is not handed to LogoutTask directly; the anonymous wrapper below
        // forwards each outcome and adds the cache clearing.
        LogoutTask logoutTask = new LogoutTask();
        logoutTask.executePost(new LogoutCallback() {
            @Override
            public void onFailure(int errorCode, String errorMsg, String errorDetails) {
                // The base LogoutCallback handling runs first, then the caller is notified. A null
                // caller callback is allowed in every branch.
                super.onFailure(errorCode, errorMsg, errorDetails);

                if(callback != null) {
                    callback.onFailure(errorCode, errorMsg, errorDetails);
                }
            }

            @Override
            public void onSuccess(String message) {
                super.onSuccess(message);

                if(callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Unlike onFailure and onSuccess, this override does not call super, so only the
                // caller's handler sees onFail.
                if(callback != null) {
                    callback.onFail(errorCode, errorMsg);
                }
            }

            @Override
            public void onLogout() {
                // The caller's onLogout runs before clearCache, so the cached session is still
                // present inside it. The cache is cleared even when the caller passed null.
                if(callback != null) {
                    callback.onLogout();
                }

                PassManager.getInstance().clearCache();
            }
        });
    }


    /**
     * 请求图形验证码
     *
     * @param callback 异步回调接口
     */
    public static void reqPicCaptcha(CaptchaPicCallback callback) {
        if (CheckValid()) {
            return;
        }
        HashMap<String, String> uploadParams = new HashMap<>();
        // Only the protocol from NetworkConfig is sent; CaptchaPicCallback handles the returned
        // token and image URL.
        uploadParams.put("protocal", NetworkConfig.PROTOCOL());
        SfApiTask captchaPicTask = new SfApiTask(ServicePath.CAPTCHA_PIC, uploadParams, null);
        captchaPicTask.executePost(callback);
    }

    /**
     * 请求短信验证码
     * <p>
     * 修改，注册，登录
     *
     * @param phone    手机号码
     * @param callback 异步回调接口
     */
    public static void reqSmsCaptcha(String phone, CaptchaSmsCallback callback) {
        if (CheckValid()) {
            return;
        }
        HashMap<String, String> uploadParams = new HashMap<>();
        // Used for the modify, register and login flows, where the target phone is given.
        uploadParams.put("phone", phone);
        SfApiTask captchaSmsTask = new SfApiTask(ServicePath.CAPTCHA_SMS, uploadParams, null);
        captchaSmsTask.executePost(callback);
    }

    /**
     * 请求短信验证码
     * <p>
     * 修改密码
     *
     * @param callback 异步回调接口
     */
    public static void reqSmsCaptcha(CaptchaSmsCallback callback) {
        if (CheckValid()) {
            return;
        }

        // No parameter map at all: this overload sends no phone number and serves the
        // password-change flow.
        SfApiTask captchaSmsTask = new SfApiTask(ServicePath.CAPTCHA_SMS, null, null);
        captchaSmsTask.executePost(callback);
    }

    /**
     * 验证短信验证码(修改手机号码时某个节点)
     *
     * @param phone    手机号码
     * @param vcode    短信验证码
     * @param callback 异步回调接口
     */
    public static void validateSmsCode(String phone, String vcode, ValidateVcodeCallback callback) {
        if (CheckValid()) {
            return;
        }
        HashMap<String, String> uploadParams = new HashMap<>();
        uploadParams.put("vcode", vcode);
        // Uses the same VALIDATE_SMS_CODE path as the one-argument overload; the only difference
        // is the extra phone key.
        uploadParams.put("phone", phone);
        SfApiTask captchaSmsTask = new SfApiTask(ServicePath.VALIDATE_SMS_CODE, uploadParams, null);
        captchaSmsTask.executePost(callback);
    }

    /**
     * 验证短信验证码
     * <p>
     * 1) 修改(忘记)密码 2)校验原手机号
     *
     * @param vcode    短信验证码
     * @param callback 异步回调接口
     */
    public static void validateSmsCode(String vcode, ValidateVcodeCallback callback) {
        if (CheckValid()) {
            return;
        }
        HashMap<String, String> uploadParams = new HashMap<>();
        // Sends only the code; the two-argument overload adds a phone.
        uploadParams.put("vcode", vcode);
        SfApiTask captchaSmsTask = new SfApiTask(ServicePath.VALIDATE_SMS_CODE, uploadParams, null);
        captchaSmsTask.executePost(callback);
    }

    /**
     * 重置密码
     *
     * @param upwd     用户密码
     * @param token    token
     * @param callback 异步回调接口
     */
    public static void resetOriginPwd(String upwd, String token, LoginCallback callback) {
        if (CheckValid()) {
            return;
        }
        HashMap<String, String> uploadParams = new HashMap<>();
        uploadParams.put("upass", EncryptUtil.getEncrypt(upwd));
        uploadParams.put("token", token);
        // The fixed action value login is always added alongside the encrypted password and the
        // token.
        uploadParams.put("action", "login");
        SfApiTask task = new SfApiTask(ServicePath.RESET_PWD, uploadParams, null);
        task.executePost(callback);
    }

    /**
     * 修改手机号码
     *
     * @param phone    新手机号码
     * @param vcode    短信验证码
     * @param token    token
     * @param callback 异步回调接口
     */
    public static void modifyMobileNum(String phone, String vcode, String token, SimpleCallback callback) {
        if (CheckValid()) {
            return;
        }
        HashMap<String, String> uploadParams = new HashMap<>();
        // None of these three values is encrypted, unlike the password methods.
        uploadParams.put("phone", phone);
        uploadParams.put("vcode", vcode);
        uploadParams.put("token", token);
        SfApiTask task = new SfApiTask(ServicePath.MODIFY_MOBILE_NUM, uploadParams, null);
        task.executePost(callback);
    }

    /**
     * 修改密码
     *
     * @param oldPwd   旧密码
     * @param newPwd   新密码
     * @param callback 异步回调接口
     */
    public static void modifyPwd(String oldPwd, String newPwd, SimpleCallback callback) {
        if (CheckValid()) {
            return;
        }
        HashMap<String, String> uploadParams = new HashMap<>();
        // The old and new passwords are each encrypted and sent under new_pass and old_pass.
        uploadParams.put("new_pass", EncryptUtil.getEncrypt(newPwd));
        uploadParams.put("old_pass", EncryptUtil.getEncrypt(oldPwd));
        SfApiTask task = new SfApiTask(ServicePath.MODIFY_PWD, uploadParams, null);
        task.executePost(callback);
    }

    /**
     * 修改密码，以JSON格式提交
     *
     * @param oldPwd   旧密码
     * @param newPwd   新密码
     * @param callback 异步回调接口
     */
    public static void modifyPwd2(String oldPwd, String newPwd, SimpleCallback callback) {
        if (CheckValid()) {
            return;
        }

        String jsonData = "";
        try {
            // Unlike modifyPwd, the body is a JSON object with the camel-case keys newPwd and
            // oldPwd, plus platform, channel, cuid and appid taken from the PassManager
            // configuration.
            JSONObject json = new JSONObject();
            json.put("newPwd", EncryptUtil.getEncrypt(newPwd));
            json.put("oldPwd", EncryptUtil.getEncrypt(oldPwd));

            PassConfiguration configuration = PassManager.getInstance().getConfiguration();
            json.put("platform", configuration.getPlatform());
            json.put("channel", configuration.getChannel());
            json.put("cuid", configuration.getCuid());
            json.put("appid", configuration.getAppId());

            jsonData = json.toString();
        } catch (Exception e) {
            // A failure while building the JSON is logged under TAG and not rethrown.
            Log.e(TAG, e.getMessage(), e);
        }

        // This SfApiTask constructor takes a string body and its content type instead of a
        // parameter map.
        SfApiTask task = new SfApiTask(ServicePath.MODIFY_PWD, jsonData, "application/json", null);
        task.executePost(callback);
    }

    /**
     * 忘记密码
     *
     * @param newPwd   新密码
     * @param token    token
     * @param callback 异步回调接口
     */
    public static void forgotPwd(String newPwd, String token, SimpleCallback callback) {
        if (CheckValid()) {
            return;
        }
        HashMap<String, String> uploadParams = new HashMap<>();
        // The encrypted new password goes under the key password, not upass as in the other
        // methods.
        uploadParams.put("password", EncryptUtil.getEncrypt(newPwd));
        uploadParams.put("token", token);
        SfApiTask task = new SfApiTask(ServicePath.FORGOT_PWD, uploadParams, null);
        task.executePost(callback);
    }

    /**
     * 检查配置；返回false表示可以继续调用接口
     */
    private static boolean CheckValid() {
        // Returns false unconditionally, so every guarded method continues; any effect of a bad
        // configuration has to come from checkConfiguration itself.
        PassManager.getInstance().checkConfiguration();
        return false;
    }

    /**
     * 获取STOKEN
     *
     * @return {STOKEN}
     */
    public static String getSToken() {
        // Delegates to PassManager.getKFCST, while isLogin reads the stoken through
        // getCurPlatFormSToken instead.
        return PassManager.getInstance().getKFCST();
    }

    /**
     * 获取UST
     *
     * @return {USS}
     */
    public static String getUSS() {
        // Delegates to PassManager.getKFCUST, while isLogin reads the UST from PassCache.
        return PassManager.getInstance().getKFCUST();
    }

    /**
     * 获取pass信息对象内存
     *
     * @return Map<String ,   String>
     */
    public static HashMap<String, String> getPassInfoMap() {
        // Returns the map from PassManager.getPassMap as is; no copy is made here.
        return PassManager.getInstance().getPassMap();
    }


    /**
     * 获得pass所有项目的名称列表
     *
     * @return HashSet
     */
    public static HashSet<String> getPassItemNameSet() {
        return PassManager.getInstance().getPassItemNameSet();
    }


    /**
     * 获得pass当前的平台
     *
     * @return {String}
     */
    public static String getCurPlatform() {
        return PassManager.getInstance().getCurPlatform();
    }


}
