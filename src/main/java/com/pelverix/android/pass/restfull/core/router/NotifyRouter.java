/*
 * Reports how a flow ended by launching a VIEW intent, then finishing the calling activity. The
 * intent URI takes the current platform value from SfPass as its scheme, the router's host as its
 * authority, and "notifysuccess" or "notifycancel" as its path. The host string also keys an
 * integer extra of 1.
 */
package com.pelverix.android.pass.restfull.core.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelverix.android.pass.restfull.core.SfPass;

public class NotifyRouter {

	public interface Event {
		String REGISTER = "register";
		String LOGIN = "login";
		String MODIFY_PWD = "modify_pwd";
		String FORGOT_PWD = "forgot_pwd";
		String MODIFY_MOBILE_NUM = "modify_mobile";
	}

	private static final String SUCCESS = "notifysuccess";
	private static final String CANCEL = "notifycancel";

	private String host;

	public NotifyRouter(String host) {
		this.host = host;
	}

	private Uri buildUri(String authority, String path) {
		String scheme = SfPass.getCurPlatform();
		return
				new Uri.Builder().
						scheme(scheme).
						authority(authority).
						path(path)
						.build();

	}

	/**
	 * @param activity 调用者页面 必须不为空
	 */
	public void notifySuccess(Activity activity) {
		navigateTo(activity, host, SUCCESS);
	}

	/**
	 * @param activity 调用者页面 必须不为空
	 */
	public void notifyCancel(Activity activity) {
		navigateTo(activity, host, CANCEL);
	}

	/**
	 * The early return on null matters because the finally block calls finish on the activity.
	 * Past that check, the activity is always closed, whether or not startActivity threw (for
	 * example when no app handles the URI).
	 */
	private void navigateTo(Activity activity, String module, String event) {
		if(null == activity){
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra(host, 1);
			intent.setData(buildUri(module, event));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			activity.finish();
		}
	}
}
