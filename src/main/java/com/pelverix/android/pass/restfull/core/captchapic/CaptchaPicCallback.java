/*
 * Handles the picture captcha in two steps. The JSON reply supplies a token and an image URL; the
 * token is kept in a field and the URL is fetched as a Bitmap through BaseTask. Subclasses
 * override onPicLoad to receive the image together with its token, onLoadFail for a failed image
 * download, and onFailure for a failed JSON request or an empty URL.
 */
package com.pelverix.android.pass.restfull.core.captchapic;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelverix.android.pass.restfull.core.model.CaptchaPicTaskModel;
import com.pelverix.android.pass.restfull.core.network.BaseTask;
import com.pelverix.android.pass.restfull.core.network.BitmapCallback;
import com.pelverix.android.pass.restfull.core.network.JsonCallback;

/**
 * 图形验证码请求接口回调
 */

public class CaptchaPicCallback extends JsonCallback<CaptchaPicTaskModel> {
    /**
     * Set on each JSON success before the image fetch starts, so a reused instance reports the
     * latest token.
     */
    private String token;

    @Override
    public void onFailure(int errorCode, String errorMsg, String errorDetails) {

    }

    @Override
    public void onSuccess(CaptchaPicTaskModel captchaPicTaskModel) {
        token = captchaPicTaskModel.getToken();
        String url = captchaPicTaskModel.getUrl();

        requestCaptchaImg(url);
    }

    private void requestCaptchaImg(String url) {
        if (TextUtils.isEmpty(url)) {
            onFailure(-1, "验证码请求失败", null);
            return;
        }

        BaseTask baseTask = new BaseTask(url, "", null);
        baseTask.executeBitmap(new BitmapCallback() {
            @Override
            public void onSuccess(@NonNull Bitmap bitmap) {
                onPicLoad(bitmap, token);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, String errorDetails) {
                onLoadFail(errorCode, errorMsg);
            }
        });
    }

    public void onLoadFail(int errorCode, String errorMsg) {

    }

    public void onPicLoad(Bitmap bitmap, String token) {

    }
}
