/*
 * Turns the JSON callback's result into registration hooks. A non-null account has its stoken and
 * phone saved on the PassManager singleton before onRegisterDone runs, so an override already sees
 * the updated state. A null account, or a failure, goes to onRegisterFail. Both hooks are empty
 * here, so subclasses override them.
 */
package com.pelverix.android.pass.restfull.core.register;

import com.pelverix.android.pass.restfull.core.PassManager;
import com.pelverix.android.pass.restfull.core.model.PassAccount;
import com.pelverix.android.pass.restfull.core.network.JsonCallback;

public class RegisterCallback extends JsonCallback<PassAccount> {
	@Override
	public void onSuccess(PassAccount data) {
		if (data != null) {
			PassManager.getInstance().setCurPlatformSToken(data.getStoken());
			PassManager.getInstance().setPhone(data.getPhone());
			onRegisterDone(data);
		} else {
			onRegisterFail(-1, "注册失败，账号信息获取异常");
		}
	}

	@Override
	public void onFailure(int code, String error, String data) {
		onRegisterFail(code, error);
	}

	public void onRegisterFail(int status, String error) {
	}

	public void onRegisterDone(PassAccount passAccount) {
	}
}
