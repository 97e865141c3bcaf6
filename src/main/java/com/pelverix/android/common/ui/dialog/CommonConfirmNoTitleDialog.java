/*
 * Builds a confirmation dialog with a fixed width, an HTML message and OK and cancel text buttons
 * but no title, and lets callers grey out the OK button later. Settings collected on the Builder
 * are applied once by create(), which inflates the layout, sizes the window, wires the buttons and
 * stores the dialog for show() and dismiss(). create() also copies the OK view, the context and
 * the resolved OK text and color into the dialog for setOkEnable(). Unlike the titled variant, the
 * back key can still cancel this dialog, and dismiss() swallows exceptions.
 */
package com.pelverix.android.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelverix.android.common.ui.R;

public class CommonConfirmNoTitleDialog extends Dialog {
    /**
     * These fields are filled only by Builder.create(), since the constructor is private, and
     * setOkEnable() must not run before that.
     */
    private TextView mTvOk;
    private Context context;
    private String positiveButtonText;
    private int positiveButtonTextColor;

    /**
     * Enabled shows the caller's OK color, or color_333333 if none was set, and disabled always
     * shows color_bbbbbb. The text is reapplied only when OK text was given.
     */
    public void setOkEnable(boolean isEnable){
        mTvOk.setEnabled(isEnable);

        if(isEnable){
            if (!TextUtils.isEmpty(positiveButtonText)) mTvOk.setText(positiveButtonText);
            mTvOk.setTextColor(context.getResources().getColor(positiveButtonTextColor != 0 ? positiveButtonTextColor : R.color.color_333333));
        }else{
            if (!TextUtils.isEmpty(positiveButtonText)) mTvOk.setText(positiveButtonText);
            mTvOk.setTextColor(context.getResources().getColor(R.color.color_bbbbbb));
        }
    }

    private CommonConfirmNoTitleDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Setters only store values, and create() reads them once, so changes made after create() do
     * not reach a dialog that is already built.
     */
    public static class Builder {
        private TextView mTvOk;
        private int contentView = R.layout.dialog_no_title_common;
        private DialogInterface.OnClickListener okClickListener;
        private String message;
        private String positiveButtonText;
        /**
         * Color resource ids passed to getResources().getColor(), not ARGB values. A value of 0
         * means unset.
         */
        private int positiveButtonTextColor;
        private String negativeButtonText;
        private int negativeButtonTextColor;
        /**
         * Fraction of the display width. For example, 0.76 on a display 720 px wide gives (int)
         * 547.2 = 547 px.
         */
        private double widthPercent = 0.76;
        private Context mContext;
        private Activity mActivity;
        private TextView mTvCancel;
        private DialogInterface.OnClickListener cancelClickListener;
        private TextView mTvCons;
        private Dialog mDialog;

        /**
         * Casts the context to Activity, so passing any other Context throws ClassCastException.
         */
        public Builder(Context context) {
            this.mContext = context;
            this.mActivity = (Activity) context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOKText(String contentStr) {
            this.positiveButtonText = contentStr;
            return this;
        }

        public Builder setOkColor(int positiveButtonTextColor) {
            this.positiveButtonTextColor = positiveButtonTextColor;
            return this;
        }

        public Builder setCancelText(String contentStr) {
            this.negativeButtonText = contentStr;
            return this;
        }

        public Builder setCancelColor(int negativeButtonTextColor) {
            this.negativeButtonTextColor = negativeButtonTextColor;
            return this;
        }

        public Builder setOkClickListener(DialogInterface.OnClickListener listener) {
            this.okClickListener = listener;
            return this;
        }

        public Builder setCancelClickListener(DialogInterface.OnClickListener listener) {
            this.cancelClickListener = listener;
            return this;
        }

        public Builder setWidthPercent(float percent) {
            widthPercent = percent;
            return this;
        }

        /**
         * Requires create() first, because mDialog is set only there. It skips showing while the
         * Activity is finishing or the dialog is already showing.
         */
        public void show() {
            if (mActivity != null && !mActivity.isFinishing() && !mDialog.isShowing()) {
                mDialog.show();
            }
        }

        /**
         * Listeners are cleared first, so later clicks hit the null checks and do nothing. Any
         * exception thrown by dismiss is printed and not rethrown.
         */
        public void dismiss() {
            if (mDialog.isShowing()) {
                cancelClickListener = null;
                okClickListener = null;
                try{
                    mDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds a new dialog from the current settings and replaces any dialog stored earlier.
         */
        public CommonConfirmNoTitleDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonConfirmNoTitleDialog dialog = new CommonConfirmNoTitleDialog(mContext, R.style.Dialog);
            dialog.setContentView(inflater.inflate(contentView, null));
            Window window = dialog.getWindow();
            Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (defaultDisplay.getWidth() * widthPercent);

            window.setAttributes(params);
            // Only outside touches are blocked. setCancelable is not called, so the back key can
            // still cancel the dialog, and neither listener runs when it does.
            dialog.setCanceledOnTouchOutside(false);
            mTvOk = dialog.findViewById(R.id.ok);
            mTvCancel = dialog.findViewById(R.id.cancel);
            mTvCons = dialog.findViewById(R.id.content);
            // The message is rendered as HTML when it is non-empty, and otherwise its view is set
            // to GONE.
            if (mTvCons != null && !TextUtils.isEmpty(message)) {
                mTvCons.setText(Html.fromHtml(message));
                mTvCons.setVisibility(View.VISIBLE);
            } else {
                mTvCons.setVisibility(View.GONE);
            }
            // When the OK text is empty the button gets no listener, text or color.
            if (mTvOk != null && !TextUtils.isEmpty(positiveButtonText)) {
                if (okClickListener != null) {
                    mTvOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (okClickListener != null) {
                                // Passes 0 as which for both buttons, so a listener cannot tell
                                // them apart by that argument.
                                okClickListener.onClick(mDialog, 0);
                            }
                        }
                    });
                }
                mTvOk.setText(positiveButtonText);
                // Stores the fallback in the field, so the dialog receives a resolved, non-zero
                // color id.
                if (positiveButtonTextColor == 0)
                    positiveButtonTextColor = R.color.color_333333;
                mTvOk.setTextColor(mContext.getResources().getColor(positiveButtonTextColor));
            }

            if (mTvCancel != null && !TextUtils.isEmpty(negativeButtonText)) {
                if (cancelClickListener != null) {
                    mTvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cancelClickListener != null) {
                                cancelClickListener.onClick(mDialog, 0);
                            }
                        }
                    });
                }
                mTvCancel.setText(negativeButtonText);
                if (negativeButtonTextColor == 0)
                    negativeButtonTextColor = R.color.color_333333;
                mTvCancel.setTextColor(mContext.getResources().getColor(negativeButtonTextColor));
            }

            // Gives the dialog the state setOkEnable() needs.
            dialog.mTvOk = mTvOk;
            dialog.positiveButtonText = positiveButtonText;
            dialog.positiveButtonTextColor =  positiveButtonTextColor;
            dialog.context = mContext;
            mDialog = dialog;
            return dialog;
        }
    }
}
