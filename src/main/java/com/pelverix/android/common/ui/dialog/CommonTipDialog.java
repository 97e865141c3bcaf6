/*
 * Builds and shows a dialog with a single OK button. The Builder collects the title, message, OK
 * text, colour, listener and width fraction. create() inflates the layout, sizes the window and
 * fills or hides the views. It also copies the OK view, text, colour and context into the
 * CommonTipDialog, so setOkEnable can restyle the button later. show() and dismiss() act on the
 * dialog that create() stores, so create() must run first; the dialog cannot be cancelled, so
 * closing it is left to the OK listener or dismiss().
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

/**
 * 自定义提示框
 *
 */
public class CommonTipDialog extends Dialog {

    /**
     * The constructor is private, so Builder.create() is the only way to get an instance, and it
     * fills these four fields.
     */
    private Context context;
    private TextView mTvOk;
    private String positiveButtonText;
    /**
     * A colour resource id, not a colour value; 0 means none was chosen, and it falls back to
     * color_333333.
     */
    private int positiveButtonTextColor;


    private CommonTipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Enables or disables the OK view and restyles it. Enabled uses the chosen colour, or
     * color_333333 when that is 0; disabled uses color_bbbbbb. Both branches reapply the stored OK
     * text when it is non-empty.
     */
    public void setOkEnable(boolean enable) {
        mTvOk.setEnabled(enable);
        if (enable) {
            if (!TextUtils.isEmpty(positiveButtonText)) mTvOk.setText(positiveButtonText);
            mTvOk.setTextColor(context.getResources().getColor(positiveButtonTextColor != 0 ? positiveButtonTextColor : R.color.color_333333));
        } else {
            if (!TextUtils.isEmpty(positiveButtonText)) mTvOk.setText(positiveButtonText);
            mTvOk.setTextColor(context.getResources().getColor(R.color.color_bbbbbb));
        }


    }

    public static class Builder {

        private Context mContext;
        private String message;
        private String title;
        private DialogInterface.OnClickListener okClickListener;
        private int contentView = R.layout.dialog_common;
        /**
         * Default fraction of the display width, applied in create().
         */
        private double widthPercent = 0.76;
        private String positiveButtonText;
        private int positiveButtonTextColor;
        /**
         * Same object as mContext, cast in the constructor; create() reads the display from it,
         * and show() checks that it is not finishing.
         */
        private Activity mActivity;
        private Dialog mDialog;
        private TextView mTvTitle, mTvOk, mTvCancel;
        private TextView mTvCons;
        private View mViewLine;


        /**
         * The context must be an Activity, or the cast throws ClassCastException.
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

        public Builder setOKText(String okText) {
            positiveButtonText = okText;
            return this;
        }

        public Builder setOkTextColor(int okTextColor) {
            positiveButtonTextColor = okTextColor;
            return this;
        }

        public Builder setOkClickListener(DialogInterface.OnClickListener listener) {
            this.okClickListener = listener;
            return this;
        }

        /**
         * Takes effect only on the next create(), where the float is used as a double.
         */
        public Builder setWidthPercent(float widthPercent) {
            this.widthPercent = widthPercent;
            return this;
        }

        /**
         * Does nothing when the activity is finishing or the dialog is already up; mDialog is set
         * only by create().
         */
        public void show() {
            if (mActivity == null || mActivity.isFinishing() || mDialog.isShowing())
                return;
            mDialog.show();
        }

        /**
         * Exceptions from the platform dismiss are printed, not thrown.
         */
        public void dismiss() {
            if (mDialog.isShowing()) {
                // The builder drops its listener reference; the created click handler keeps its own.
                okClickListener = null;
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        public CommonTipDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CommonTipDialog dialog = new CommonTipDialog(mContext, R.style.Dialog);
            dialog.setContentView(inflater.inflate(contentView, null));
            Window window = dialog.getWindow();
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            @SuppressWarnings("deprecation") WindowManager.LayoutParams params = window.getAttributes();
            // The width is the display width times the fraction, truncated: 1080 px * 0.76 =
            // 820.8, so 820 px.
            params.width = (int) (display.getWidth() * widthPercent);
            window.setAttributes(params);
            // Neither a touch outside nor the back key cancels it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            mTvTitle = (TextView) dialog.findViewById(R.id.title);
            mTvOk = (TextView) dialog.findViewById(R.id.ok);
            mTvCancel = (TextView) dialog.findViewById(R.id.cancel);
            mTvCons = (TextView) dialog.findViewById(R.id.content);
            mViewLine = dialog.findViewById(R.id.dialog_line);
            // Only one button is used, so the cancel view and its divider are always hidden.
            mTvCancel.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
            mTvOk.setBackgroundResource(R.drawable.common_dialog_bottom_btn);
            // The title and the message are parsed as HTML and shown only when non-empty;
            // otherwise they are hidden.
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


            // OK is wired only when it has text; with no OK text, neither the listener nor the
            // colour is applied.
            if (mTvOk != null && !TextUtils.isEmpty(positiveButtonText)) {
                if (null != okClickListener) {
                    // The anonymous handler needs a final local; it reports the builder's stored
                    // mDialog and which = 0.
                    final DialogInterface.OnClickListener listener = okClickListener;
                    mTvOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClick(mDialog, 0);
                        }
                    });
                }
                mTvOk.setText(positiveButtonText);
                // A colour of 0 is resolved here and written back, so the copy into the dialog
                // below and any later create() see color_333333.
                if (positiveButtonTextColor == 0) {
                    positiveButtonTextColor = R.color.color_333333;
                }
                mTvOk.setTextColor(mContext.getResources().getColor(positiveButtonTextColor));
            }

            // Gives the dialog what setOkEnable needs.
            dialog.mTvOk = mTvOk;
            dialog.positiveButtonText = positiveButtonText;
            dialog.context = mContext;
            dialog.positiveButtonTextColor = positiveButtonTextColor;
            // Kept so show(), dismiss() and the OK handler can reach this dialog; a second
            // create() replaces it.
            mDialog = dialog;
            return dialog;
        }
    }
}
