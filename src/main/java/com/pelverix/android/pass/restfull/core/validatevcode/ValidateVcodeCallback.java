/*
 * Adapts JsonCallback to a ValidateVcodeTaskModel result by overriding its failure handler, which
 * receives status code, status text and error message, and its success handler, which receives the
 * parsed model.
 */
package com.pelverix.android.pass.restfull.core.validatevcode;

import com.pelverix.android.pass.restfull.core.model.ValidateVcodeTaskModel;
import com.pelverix.android.pass.restfull.core.network.JsonCallback;

/**
 * 验证码回调
 *
 */
public class ValidateVcodeCallback extends JsonCallback<ValidateVcodeTaskModel> {

	@Override
	public void onFailure(int statusCode, String statusText, String errorMsg) {

	}

	@Override
	public void onSuccess(ValidateVcodeTaskModel result) {

	}

}
