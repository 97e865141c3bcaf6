/*
 * Builds and shows a fixed-width confirm dialog without a title, showing an HTML message above OK
 * and cancel text buttons. The nested Builder collects texts, color resource ids and listeners,
 * and create() inflates the layout, sizes the window and fills each view. create() also copies the
 * OK view, text and color id into the dialog so that setOkEnable can restyle the button. create()
 * must run before show() or dismiss(), and the Builder's context must be an Activity.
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
 * Holds what setOkEnable needs, copied in by Builder.create().
 */
public class CommonConfirmNoTitleDialog extends Dialog {
    private Context context;
    private int positiveButtonTextColor;
    private String positiveButtonText;
    private TextView mTvOk;

    /**
     * Private, so instances come only from Builder.create() with the R.style.Dialog theme.
     */
    private CommonConfirmNoTitleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context mContext;
        private Activity mActivity;
        /**
         * Layout whose views are looked up by the ids ok, cancel and content.
         */
        private int contentView = R.layout.dialog_no_title_common;
        /**
         * Share of the default display width; 0.76 of 1080 pixels gives 820 after truncation.
         */
        private double widthPercent = 0.76;
        private DialogInterface.OnClickListener cancelClickListener;
        private DialogInterface.OnClickListener okClickListener;
        private String message;
        /**
         * Color resource ids; 0 means unset and becomes R.color.color_333333 in create().
         */
        private int positiveButtonTextColor;
        private String positiveButtonText;
        private String negativeButtonText;
        private int negativeButtonTextColor;
        private Dialog mDialog;
        private TextView mTvOk, mTvCancel, mTvCons;


        public Builder(Context context) {
            this.mContext = context;
            // The cast requires an Activity; it supplies the display size and the finishing check
            // in show().
            mActivity = (Activity) context;
        }


        /**
         * 取消按钮的回调.
         */
        public Builder setCancelClickListener(DialogInterface.OnClickListener listener) {
            cancelClickListener = listener;
            return this;

        }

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
         * Takes a color resource id, not a color value.
         */
        public Builder setOkColor(int color) {
            this.positiveButtonTextColor = color;
            return this;

        }

        /**
         * Acts only while showing. Once the listener fields are nulled here, later clicks do
         * nothing, because the click handlers read the fields at click time. Any exception thrown
         * by Dialog.dismiss is swallowed.
         */
        public void dismiss() {
            if (mDialog.isShowing()) {
                cancelClickListener = null;
                okClickListener = null;
                try {
                    mDialog.dismiss();
                } catch(Exception e) {}

            }
        }

        /**
         * Builds a new dialog on each call and replaces mDialog. Texts and colors set afterwards
         * are not applied, but listener setters affect buttons that had a listener at creation.
         */
        public CommonConfirmNoTitleDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CommonConfirmNoTitleDialog dialog = new CommonConfirmNoTitleDialog(mContext,
                    R.style.Dialog);

            View layout = inflater.inflate(contentView, null);
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = (int) (display.getWidth() * widthPercent);
            window.setAttributes(p);
            // Only outside touches are blocked; cancelable is left at the Dialog default, so the
            // back key can still cancel this dialog.
            dialog.setCanceledOnTouchOutside(false);
            mTvOk = (TextView) dialog.findViewById(R.id.ok);
            mTvCancel = (TextView) dialog.findViewById(R.id.cancel);
            mTvCons = (TextView) dialog.findViewById(R.id.content);

            // The message goes through Html.fromHtml; a null or empty message hides the view.
            if ((mTvCons != null) && !TextUtils.isEmpty(message)) {
                mTvCons.setText(Html.fromHtml(message));
                mTvCons.setVisibility(View.VISIBLE);
            } else {
                mTvCons.setVisibility(View.GONE);
            }

            // A button click does not close the dialog; the listener receives mDialog and the
            // value 0 for both buttons.
            if ((mTvOk != null) && !TextUtils.isEmpty(positiveButtonText)) {
                if (okClickListener != null) {
                    mTvOk.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // Rechecked at click time because dismiss() may have cleared the field
                            // since creation.
                            if (okClickListener != null) {
                                okClickListener.onClick(mDialog, 0);
                            }
                        }
                    });
                }
                mTvOk.setText(positiveButtonText);
                // Substitutes the default color id when none was set, before the value is copied
                // into the dialog.
                if (0 == positiveButtonTextColor) {
                    positiveButtonTextColor = R.color.color_333333;
                }
                mTvOk.setTextColor(mContext.getResources().getColor(positiveButtonTextColor));
            }

            if ((mTvCancel != null) && !TextUtils.isEmpty(negativeButtonText)) {
                if (cancelClickListener != null) {
                    mTvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            if (cancelClickListener != null) {
                                cancelClickListener.onClick(mDialog, 0);
                            }
                        }
                    });
                }
                mTvCancel.setText(negativeButtonText);
                if (0 == negativeButtonTextColor) {
                    negativeButtonTextColor = R.color.color_333333;
                }
                mTvCancel.setTextColor(mContext.getResources().getColor(negativeButtonTextColor));
            }
            dialog.mTvOk = this.mTvOk;
            dialog.positiveButtonText = this.positiveButtonText;
            // This id is 0 only when no OK text was set at creation.
            dialog.positiveButtonTextColor = this.positiveButtonTextColor;
            dialog.context = this.mContext;
            mDialog = dialog;
            return dialog;
        }

        /**
         * Read only by the next create(); for example, 0.5f on 1080 pixels gives 540.
         */
        public Builder setWidthPercent(float radio) {
            widthPercent = radio;
            return this;
        }

        /**
         * Shows the dialog only when the activity is not finishing and the dialog is not already
         * showing.
         */
        public void show() {
            if (mActivity != null && !mActivity.isFinishing() && !mDialog.isShowing()) {
                mDialog.show();
            }

        }

    }

    /**
     * Enabled restores the stored color, or R.color.color_333333 when it is 0; disabled uses
     * R.color.color_bbbbbb. Call this only on a dialog from Builder.create().
     */
    public void setOkEnable(boolean enable) {
        mTvOk.setEnabled(enable);
        if (enable) {
            if (!TextUtils.isEmpty(positiveButtonText)) {
                mTvOk.setText(positiveButtonText);
            }
            // positiveButtonTextColor holds a color resource id
            mTvOk.setTextColor(context.getResources().getColor(
                    positiveButtonTextColor != 0 ? positiveButtonTextColor : R.color.color_333333));
        } else {
            if (!TextUtils.isEmpty(positiveButtonText)) {
                mTvOk.setText(positiveButtonText);
            }
            mTvOk.setTextColor(context.getResources().getColor(R.color.color_bbbbbb));
        }

    }
}
