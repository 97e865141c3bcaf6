package com.pelverix.android.common.mvp.base.kotlin;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;

import com.pelverix.android.common.ui.dialog.CommonDialogUtil;

/**
 * Activity的界面代理: 持有布局id, 跟随Activity的生命周期
 */
public abstract class ActivityDelegate {

    protected Activity mActivity;
    protected int layoutResId;
    private Dialog mLoadingDialog;

    public ActivityDelegate(Activity activity, int layoutResId) {
        this.mActivity = activity;
        this.layoutResId = layoutResId;
    }

    public Activity getMActivity() {
        return mActivity;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public void onCreate(Bundle bundle) {
        // Subclasses that override this must call super, or set the content view themselves.
        mActivity.setContentView(layoutResId);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle bundle) {
    }

    public void onDestory() {
        // This keeps the dialog from staying attached to a destroyed activity.
        dismissLoadingDialog();
    }

    public void dispatchTouchEvent(MotionEvent event) {
    }

    public void showLoadingDialog() {
        // A finishing activity gets no dialog, since its window may already be going away.
        if (mActivity.isFinishing()) {
            return;
        }
        // One dialog is created lazily and then reused; show is skipped while it is already
        // showing.
        if (mLoadingDialog == null) {
            mLoadingDialog = CommonDialogUtil.createLoadingDialog(mActivity);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
