package com.pelverix.android.pass.restfull.core.login;

/**
 * Callbacks for weak-password replies, where the server returns a token needed to log in again.
 */
public interface WeakPwdAware {
    // 弱密码异常
    // {"code":30002,"errorMsg":"新账号提示未绑定手机，到绑定手机页面","result":"{\"token\":\"568823\"}"}
    // {"code":30002,"errorMsg":"新账号提示未绑定手机，到绑定手机页面","result":"{\"token\":\"913941\"}"}
    /**
     * 弱密码异常返回时，需要更换{@code token}重新登录
     *
     * @param token    重新登录时需要使用
     * @param errorMsg 提示信息
     */
    void onWeakPwdException(String token, String errorMsg);

    /**
     * 弱密码且没有手机号
     *
     * @param errorMsg 提示信息
     */
    void onWeakPwdNoPhoneException(String errorMsg);

    /**
     * 弱密码且有手机号
     *
     * @param token    token
     * @param errorMsg 提示信息
     * @param phone    手机号
     */
    void onWeakPwdWithPhoneException(String token, String errorMsg, String phone);
}
