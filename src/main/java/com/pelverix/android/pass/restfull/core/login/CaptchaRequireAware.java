package com.pelverix.android.pass.restfull.core.login;

/**
 * Implementations are told when the server asks for a captcha.
 */
public interface CaptchaRequireAware {
    // {"code":30005,"errorMsg":"无效的验证码","result":null}
    // {"code":30001,"errorMsg":"需要输入验证码","result":null}

    /**
     * 需要验证码
     *
     * @param errorMsg 提示信息
     */
    void onCaptchaError(String errorMsg);
}
