/*
 * Turns the generic JSON callback into login-specific hooks, which stay empty until a subclass
 * overrides them. On success it stores the stoken and phone in PassManager and then calls onLogin;
 * a null model goes to onLoginFail with -1.
 */
package com.pelverix.android.pass.restfull.core.login;

import android.text.TextUtils;

import com.pelverix.android.pass.restfull.core.PassManager;
import com.pelverix.android.pass.restfull.core.model.LoginTaskModel;
import com.pelverix.android.pass.restfull.core.network.JsonCallback;
import com.pelverix.android.pass.restfull.core.utils.JSONUtil;

/**
 * 登录接口回调
 */

public class LoginCallback extends JsonCallback<LoginTaskModel> implements CaptchaRequireAware, WeakPwdAware {
    @Override
    public void onFailure(int errorCode, String errorMsg, String errorDetails) {
        // Code 30002 needs a token from the error details to continue. If none can be extracted,
        // the weak-password case is reported as an ordinary failure with code -1 instead.
        if (errorCode == 30002) { //弱密码异常
            String token = JSONUtil.extractValue(errorDetails, "token");
            if (!TextUtils.isEmpty(token)) {
                onWeakPwdException(token, errorMsg);
            } else {
                onLoginFail(-1, "登录失败，弱密码异常");
            }

            return;
        }

        // Code 30001 asks for a captcha; every other code reaches onLoginFail unchanged, so for
        // example 30005 passes through as 30005.
        if (errorCode == 30001) { //需要输入验证码
            onCaptchaError(errorMsg);
            return;
        }

        onLoginFail(errorCode, errorMsg);
    }

    @Override
    public void onSuccess(LoginTaskModel data) {
        if (data != null) {
            // Stored before onLogin runs, so an override already sees the new session values.
            PassManager.getInstance().setCurPlatformSToken(data.getStoken());
            PassManager.getInstance().setPhone(data.getPhone());
            onLogin(data);
        } else {
            onLoginFail(-1, "登录失败，账号信息获取异常");
        }
    }

    /**
     * 登录成功时回调
     *
     * @param loginTaskModel 登录成功返回值
     */
    public void onLogin(LoginTaskModel loginTaskModel) {
    }

    /**
     * 登录失败
     *
     * @param errorCode 错误码
     * @param errorMsg  错误描述
     */
    public void onLoginFail(int errorCode, String errorMsg) {
    }

    /**
     * 用户不存在时需要走注册流程
     * @param errorMsg  错误描述
     */
    public void onNotExistUserNeedRegister(String errorMsg) {
    }

    @Override
    public void onWeakPwdException(String token, String errorMsg) {
    }

    @Override
    public void onCaptchaError(String errorMsg) {
    }

    @Override
    public void onWeakPwdNoPhoneException(String errorMsg) {
    }

    @Override
    public void onWeakPwdWithPhoneException(String token, String errorMsg, String phone) {
    }

}
