/*
 * Builds and shows a fixed-width confirm dialog with an optional title, an HTML message and two
 * text buttons, and lets the caller grey out the OK button later. The nested Builder collects
 * texts, color resource ids and listeners through chained setters. create() inflates the layout,
 * sizes the window to a share of the display width, and fills each view. It then hands the OK
 * view, its text and its color id to the dialog so that setOkEnable can restyle the button.
 * create() must run before show() or dismiss(), since both read the dialog that create() stores,
 * and the Builder's context must be an Activity.
 */
package com.solrodor.commonui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solrodor.commonui.R;

/**
 * Keeps the OK view, its text and its color resource id, copied in by Builder.create(), so the
 * button can be restyled after the dialog is built.
 */
public class CommonConfirmDialog extends Dialog {
    private Context context;
    /**
     * A color resource id, not a color value; create() has already replaced 0 with
     * R.color.color_333333 whenever OK text was set.
     */
    private int positiveButtonColorTextColor;
    private String positiveButtonText;
    private TextView mTvOk;

    /**
     * Private, so instances come only from Builder.create(), which passes the R.style.Dialog
     * theme.
     */
    private CommonConfirmDialog(Context context,int themeResId) {
        super(context,themeResId);
    }

    public static class Builder {
        private Context mContext;
        private Activity mActivity;
        /**
         * Layout inflated by create(), whose views are looked up by the ids title, ok, cancel and
         * content.
         */
        private int contentView = R.layout.dialog_common;
        /**
         * Share of the default display width given to the window: 0.76 of a 1080-pixel display is
         * 820.8, truncated to 820 pixels.
         */
        private double widthPercent = 0.76;
        private DialogInterface.OnClickListener cancelClickListener;
        private DialogInterface.OnClickListener okClickListener;
        /**
         * Color resource ids; 0 means unset, and create() substitutes R.color.color_333333.
         */
        private int positiveButtonTextColor;
        private int negativeButtonTextColor;
        private String message;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * The dialog from the latest create(); show() and dismiss() act on it.
         */
        private Dialog mDialog;
        private TextView mTvTitle, mTvOk, mTvCancel, mTvCons;

        public Builder(Context context) {
            this.mContext = context;
            // The cast requires an Activity and throws ClassCastException otherwise; the activity
            // supplies the display size and the finishing check in show().
            mActivity = (Activity) context;
        }


        /**
         * 取消按钮的回调.
         */
        public Builder setCancelClickListener(DialogInterface.OnClickListener listener) {
            cancelClickListener = listener;
            return this;

        }

        /**
         * Takes a color resource id, resolved through Resources.getColor in create().
         */
        public Builder setCancelColor(int negativeButtonTextColor) {
            this.negativeButtonTextColor = negativeButtonTextColor;
            return this;

        }

        /**
         * 设置取消按钮的显示内容.
         */
        public Builder setCancelText(String text) {
            this.negativeButtonText = text;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOkClickListener(DialogInterface.OnClickListener listener) {
            okClickListener = listener;
            return this;

        }

        public Builder setOKText(String text) {
            this.positiveButtonText = text;
            return this;
        }

        /**
         * Takes a color resource id; the value 0 falls back to R.color.color_333333 in create().
         */
        public Builder setOkTextColor(int color) {
            this.positiveButtonTextColor = color;
            return this;

        }

        /**
         * 设置标题.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Acts only while the dialog is showing, and nulls both listener fields before closing it.
         */
        public void dismiss() {
            if (mDialog.isShowing()) {
                cancelClickListener = null;
                okClickListener = null;
                mDialog.dismiss();
            }
        }

        public CommonConfirmDialog create() {
            // Builds a new dialog on each call and replaces mDialog. Texts and colors set after
            // this call are not applied, but a listener set later still wins for a button that
            // already had one, because the click reads the field first.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CommonConfirmDialog dialog = new CommonConfirmDialog(mContext, R.style.Dialog);

            View layout = inflater.inflate(contentView, null);
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            Display display = mActivity.getWindowManager().getDefaultDisplay();

            WindowManager.LayoutParams p = window.getAttributes();
            // The width is a fixed pixel value; for example, 0.76 of a 720-pixel display is 547.2,
            // which becomes 547.
            p.width = (int) (display.getWidth() * widthPercent);
            window.setAttributes(p);
            // Together with setCancelable(false), neither an outside touch nor the back key closes
            // the dialog, so it goes away only through a dismiss call, for example from a button
            // listener.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            mTvTitle = (TextView) dialog.findViewById(R.id.title);
            mTvOk = (TextView) dialog.findViewById(R.id.ok);
            mTvCancel = (TextView) dialog.findViewById(R.id.cancel);
            mTvCons = (TextView) dialog.findViewById(R.id.content);

            // Title and message go through Html.fromHtml, so markup in them is rendered; a null or
            // empty text hides the view.
            if ((null != mTvTitle) && !TextUtils.isEmpty(title)) {
                mTvTitle.setText(Html.fromHtml(title));
                mTvTitle.setVisibility(View.VISIBLE);
            } else {
                mTvTitle.setVisibility(View.GONE);
            }

            if ((mTvCons != null) && !TextUtils.isEmpty(message)) {
                mTvCons.setText(Html.fromHtml(message));
                mTvCons.setVisibility(View.VISIBLE);
            } else {
                mTvCons.setVisibility(View.GONE);
            }

            // With no listener the OK view gets no click handler, and a click does not close the
            // dialog by itself.
            if ((mTvOk != null) && !TextUtils.isEmpty(positiveButtonText)) {
                if (okClickListener != null) {
                    // Captures the listener as it was at creation, so a click still reaches it
                    // after Builder.dismiss() has nulled the field.
                    final DialogInterface.OnClickListener okListener = okClickListener;
                    mTvOk.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            (okClickListener != null ? okClickListener : okListener).onClick(mDialog, 0);
                        }
                    });
                }
                // Button labels are set as plain text, unlike the title and message.
                mTvOk.setText(positiveButtonText);
                if (0 == positiveButtonTextColor) {
                    positiveButtonTextColor = R.color.color_333333;
                }
                mTvOk.setTextColor(mContext.getResources().getColor(positiveButtonTextColor));
            }

            if ((mTvCancel != null) && !TextUtils.isEmpty(negativeButtonText)) {
                if (cancelClickListener != null) {
                    final DialogInterface.OnClickListener cancelListener = cancelClickListener;
                    // Both buttons pass 0 as the which argument, so a shared listener cannot tell
                    // them apart by that value.
                    mTvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            (cancelClickListener != null ? cancelClickListener : cancelListener).onClick(mDialog, 0);
                        }
                    });
                }
                mTvCancel.setText(negativeButtonText);
                if (0 == negativeButtonTextColor) {
                    negativeButtonTextColor = R.color.color_333333;
                }
                mTvCancel.setTextColor(mContext.getResources().getColor(negativeButtonTextColor));
            }
            // The color is copied after the default substitution above; it stays 0 only when no OK
            // text was set.
            dialog.mTvOk = this.mTvOk;
            dialog.context = this.mContext;
            dialog.positiveButtonText = this.positiveButtonText;
            dialog.positiveButtonColorTextColor = this.positiveButtonTextColor;
            mDialog = dialog;
            return dialog;
        }

        /**
         * Read only by the next create(); for example, 0.5f on a 1080-pixel display gives 540
         * pixels.
         */
        public Builder setWidthPercent(float radio) {
            widthPercent = radio;
            return this;
        }

        /**
         * Shows the dialog only if the activity is not finishing and the dialog is not already up,
         * so repeated calls do not reshow it.
         */
        public void show() {
            if (mActivity != null && !mActivity.isFinishing() && !mDialog.isShowing()) {
                mDialog.show();
            }
        }

    }

    /**
     * Enabled uses the stored color id, or R.color.color_333333 when that id is 0; disabled uses
     * R.color.color_bbbbbb. The label is reset to the stored text either way. Call this only on a
     * dialog built by Builder.create(), which fills the fields.
     */
    public void setOkEnable(boolean enable) {
        mTvOk.setEnabled(enable);
        if (enable) {
            if (!TextUtils.isEmpty(positiveButtonText)) {
                mTvOk.setText(positiveButtonText);
            }
            mTvOk.setTextColor(context.getResources().getColor(
                    positiveButtonColorTextColor != 0 ? positiveButtonColorTextColor : R.color.color_333333));
        } else {
            if (!TextUtils.isEmpty(positiveButtonText)) {
                mTvOk.setText(positiveButtonText);
            }
            mTvOk.setTextColor(context.getResources().getColor(R.color.color_bbbbbb));
        }

    }

}
