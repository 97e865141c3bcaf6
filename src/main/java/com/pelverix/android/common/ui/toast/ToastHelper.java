/*
 * Shows short toasts with custom inflated layouts from one process-wide instance, keeping at most
 * one toast alive. Every show call cancels the toast it last showed before building and showing a
 * new one. init must run with the Application before any show call, because all methods inflate
 * views and read resources through the static context it stores. The resource-id and icon variants
 * show nothing when the text is empty. The two-int icon variant resolves its string and then
 * delegates to the String version.
 */
package com.pelverix.android.common.ui.toast;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelverix.android.common.ui.R;

/**
 * toas帮助类 需要在Application初始化时调用init，在onCreate, 或者其它地方调用cancel方法。 getInstance方法可调用多次。
 *
 */
public class ToastHelper {
    /**
     * The last toast built, kept so the next show or cancel can dismiss it; null until the first
     * toast is shown.
     */
    private Toast mToast;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The nested holder class creates the instance lazily the first time getInstance touches it.
     */
    private static class SingletonHolder {
        private static final ToastHelper INSTANCE = new ToastHelper();
    }

    /**
     * Static, so init can run before getInstance and the instance needs no context of its own.
     */
    private static Application mContext;

    public static void init(Application application) {
        mContext = application;
    }

    public static ToastHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void showToast(String str) {
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
        View v = LayoutInflater.from(mContext).inflate(R.layout.common_toast, null);
        TextView msg = (TextView)v.findViewById(R.id.tv_toast_msg);
        msg.setText(str);
        mToast.setView(v);
        mToast.show();
    }

    /**
     * getString throws Resources.NotFoundException for an unknown id; an empty string returns
     * without cancelling the current toast.
     */
    public void showToast(int id) {
        String msg = mContext.getResources().getString(id);
        if (msg != null && !TextUtils.isEmpty(msg)) {
            if (mToast != null) {
                mToast.cancel();
            }

            mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            View v = LayoutInflater.from(mContext).inflate(R.layout.common_toast, null);
            TextView tv = (TextView)v.findViewById(R.id.tv_toast_msg);
            tv.setText(msg);
            mToast.setView(v);
            mToast.show();
        }
    }

    /**
     * Same as the single-argument version, but placed with the given gravity and zero x and y
     * offsets.
     */
    public void showToast(String str, int gravity) {
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
        mToast.setGravity(gravity, 0, 0);
        View v = LayoutInflater.from(mContext).inflate(R.layout.common_toast, null);
        TextView tv = (TextView)v.findViewById(R.id.tv_toast_msg);
        tv.setText(str);
        mToast.setView(v);
        mToast.show();
    }

    /**
     * @param id 图标资源ID
     * @param msg 信息内容
     */
    public void showIconToast(int id, String msg) {
        // getDrawable is used only to check the icon exists; the ImageView loads it again from the
        // id below.
        Resources res = mContext.getResources();
        Drawable icon = res.getDrawable(id);
        if (msg != null && !TextUtils.isEmpty(msg) && icon != null) {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            // Icon toasts are always centred, whatever gravity earlier toasts used.
            mToast.setGravity(Gravity.CENTER, 0, 0);
            View v = LayoutInflater.from(mContext).inflate(R.layout.common_icon_toast, null);
            ImageView tvIcon = (ImageView)v.findViewById(R.id.iv_toast_icon);
            TextView tvMsg = (TextView)v.findViewById(R.id.tv_toast_msg);
            tvIcon.setImageResource(id);
            tvMsg.setText(msg);
            mToast.setView(v);
            mToast.show();
        }
    }

    /**
     * @param id icon res
     * @param msg string res
     */
    public void showIconToast(int id, int msg) {
        // Looks up the message string first, so an unknown string id throws before any toast is
        // touched.
        Resources res = mContext.getResources();
        showIconToast(id, res.getString(msg));
    }

    /**
     * Keeps the reference, so a later show call cancels the same toast again before replacing it.
     */
    public void cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

}
