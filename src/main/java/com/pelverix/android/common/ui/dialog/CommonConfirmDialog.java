/*
 * Builds a confirmation dialog with a fixed width, an optional title, an HTML message and OK and
 * cancel text buttons, and lets callers grey out the OK button afterwards. Callers set texts,
 * colors, listeners and a width fraction on the Builder and then call create(). create() inflates
 * the layout, sizes the window, wires the views and stores the dialog, which show() and dismiss()
 * then act on, so create() must run before either of them. create() also copies the OK view, the
 * context and the resolved OK text and color into the dialog, and setOkEnable() reads them later.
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

public class CommonConfirmDialog extends Dialog {
    /**
     * These four fields are filled only by Builder.create(), since the constructor is private, and
     * setOkEnable() depends on all of them.
     */
    private TextView mTvOk;
    private Context context;
    private String positiveButtonText;
    /**
     * Holds a color resource id that create() has already resolved, so it is non-zero after
     * create() and the zero check in setOkEnable() is only a second fallback.
     */
    private int positiveButtonColorTextColor;

    private CommonConfirmDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Sets whether the OK button can be clicked and recolors it. Enabled uses the caller's color
     * or color_333333, and disabled always uses color_bbbbbb. The text is reapplied only when OK
     * text was given, so an empty OK text leaves the layout's text untouched.
     */
    public void setOkEnable(boolean enable) {
        mTvOk.setEnabled(enable);
        if (enable) {
            if (!TextUtils.isEmpty(positiveButtonText)) mTvOk.setText(positiveButtonText);
            mTvOk.setTextColor(context.getResources().getColor(positiveButtonColorTextColor != 0 ? positiveButtonColorTextColor : R.color.color_333333));
        } else {
            if (!TextUtils.isEmpty(positiveButtonText)) mTvOk.setText(positiveButtonText);
            mTvOk.setTextColor(context.getResources().getColor(R.color.color_bbbbbb));
        }
    }

    /**
     * Keeps settings in fields until create() reads them once, so setters called after create() do
     * not change a dialog that is already built.
     */
    public static class Builder {
        private TextView mTvTitle;
        private TextView mTvCons;
        private int contentView = R.layout.dialog_common;
        private DialogInterface.OnClickListener okClickListener;
        private TextView mTvOk;
        private TextView mTvCancel;

        private String title;
        private String message;
        private String positiveButtonText;
        /**
         * These color fields hold resource ids, not ARGB values, because create() passes them to
         * getResources().getColor(). A value of 0 means unset.
         */
        private int positiveButtonTextColor;
        private String negativeButtonText;
        private int negativeButtonTextColor;

        /**
         * Fraction of the display width. For example, on a display 1080 px wide the default 0.76
         * gives (int) 820.8 = 820 px.
         */
        private double widthPercent = 0.76;
        private Context mContext;
        private Activity mActivity;
        private DialogInterface.OnClickListener cancelClickListener;
        private Dialog mDialog;

        /**
         * The context must be an Activity. It is cast here and its window manager and finishing
         * state are used later, so any other Context throws ClassCastException.
         */
        public Builder(Context context) {
            this.mContext = context;
            this.mActivity = (Activity) context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOKText(String contentStr) {
            this.positiveButtonText = contentStr;
            return this;
        }

        public Builder setOkTextColor(int color) {
            this.positiveButtonTextColor = color;
            return this;
        }

        public Builder setCancelText(String contentStr) {
            this.negativeButtonText = contentStr;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.negativeButtonTextColor = color;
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
         * Shows the dialog only while the Activity is not finishing and the dialog is not already
         * showing, so repeated calls do not stack windows. create() must have run first, because
         * mDialog is set only there.
         */
        public void show() {
            if (mActivity != null && !mActivity.isFinishing() && !mDialog.isShowing()) {
                mDialog.show();
            }
        }

        /**
         * Clears both listeners before dismissing, so a late click reaches the null checks in the
         * click handlers and does nothing. If the dialog is not showing, the listeners stay set.
         */
        public void dismiss() {
            if (mDialog.isShowing()) {
                cancelClickListener = null;
                okClickListener = null;
                mDialog.dismiss();
            }
        }

        /**
         * Builds a new dialog from the current settings and stores it for show() and dismiss().
         * Calling it again replaces the stored dialog.
         */
        public CommonConfirmDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonConfirmDialog dialog = new CommonConfirmDialog(mContext, R.style.Dialog);
            dialog.setContentView(inflater.inflate(contentView, null));
            Window window = dialog.getWindow();
            Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (defaultDisplay.getWidth() * widthPercent);
            window.setAttributes(params);
            // With both of these off, neither an outside touch nor the back key closes the dialog,
            // so it closes only through code such as dismiss().
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            mTvTitle = dialog.findViewById(R.id.title);
            mTvOk = dialog.findViewById(R.id.ok);
            mTvCancel = dialog.findViewById(R.id.cancel);
            mTvCons = dialog.findViewById(R.id.content);

            // The title and the message are rendered as HTML when they are non-empty, and
            // otherwise their view is set to GONE so it takes no space.
            if (mTvTitle != null && !TextUtils.isEmpty(title)) {
                mTvTitle.setText(Html.fromHtml(title));
                mTvTitle.setVisibility(View.VISIBLE);
            } else {
                mTvTitle.setVisibility(View.GONE);
            }
            if (mTvCons != null && !TextUtils.isEmpty(message)) {
                mTvCons.setText(Html.fromHtml(message));
                mTvCons.setVisibility(View.VISIBLE);
            } else {
                mTvCons.setVisibility(View.GONE);
            }
            // A button with empty text gets no listener, text or color and keeps the layout's
            // defaults.
            if (mTvOk != null && !TextUtils.isEmpty(positiveButtonText)) {
                if (okClickListener != null) {
                    mTvOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (okClickListener != null) {
                                // Passes the stored dialog and 0 as the which argument. Both
                                // buttons pass 0, so a listener cannot tell the buttons apart by
                                // it.
                                okClickListener.onClick(mDialog, 0);
                            }
                        }
                    });
                }
                mTvOk.setText(positiveButtonText);
                // Writes the fallback back into the field, so the value copied to the dialog below
                // is already resolved.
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

            // Hands the dialog what setOkEnable() needs, including the resolved OK color.
            dialog.mTvOk = mTvOk;
            dialog.context = mContext;
            dialog.positiveButtonText = positiveButtonText;
            dialog.positiveButtonColorTextColor = positiveButtonTextColor;
            mDialog = dialog;
            return dialog;
        }
    }
}
