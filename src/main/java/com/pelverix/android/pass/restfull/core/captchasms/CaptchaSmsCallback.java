/*
 * Callback for the SMS code request whose success and failure hooks are empty, so a caller
 * subclasses it and overrides the outcomes it needs.
 */
package com.pelverix.android.pass.restfull.core.captchasms;

import com.pelverix.android.pass.restfull.core.model.CaptchaSmsTaskModel;
import com.pelverix.android.pass.restfull.core.network.JsonCallback;

/**
 * 短信验证码请求回调接口
 */

public class CaptchaSmsCallback extends JsonCallback<CaptchaSmsTaskModel> {

    @Override
    public void onSuccess(CaptchaSmsTaskModel captchaSmsTaskModel) {

    }

    @Override
    public void onFailure(int errorCode, String errorMsg, String errorDetails) {

    }
}
