/*
 * A tip dialog with one OK button, built only through its Builder because the constructor is
 * private. create() inflates the shared dialog layout, hides its cancel button and divider, and
 * fills the title and message as HTML. It also copies the OK view, text and color resource into
 * the dialog, so setOkEnable can restyle the button later. The Builder keeps the created dialog
 * for its own show() and dismiss().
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

public class CommonTipDialog extends Dialog {
    /**
     * Holds a color resource id rather than a color value. 0 means color_333333 is used instead.
     */
    private int positiveButtonTextColor;
    private TextView mTvOk;
    private Context context;
    private String positiveButtonText;

    private CommonTipDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Needs a dialog from Builder.create(), which sets mTvOk and context. When enabled, the button
     * uses the stored color resource, or color_333333 if none was stored. When disabled, it uses
     * color_bbbbbb. The text is rewritten only if a non-empty OK text was given.
     */
    public void setOkEnable(boolean isEnable){
        mTvOk.setEnabled(isEnable);
        if(isEnable){
            if (!TextUtils.isEmpty(positiveButtonText)) {
                mTvOk.setText(positiveButtonText);
            }
            mTvOk.setTextColor(context.getResources().getColor(
                    positiveButtonTextColor != 0 ? positiveButtonTextColor : R.color.color_333333));
        }else {
            if (!TextUtils.isEmpty(positiveButtonText)) {
                mTvOk.setText(positiveButtonText);
            }
            mTvOk.setTextColor(context.getResources().getColor(R.color.color_bbbbbb));
        }

    }

    public static class Builder {
        private Activity mActivity;
        private Context mContext;
        private String title;
        private String message;
        private String positiveButtonText;
        private int positiveButtonTextColor;
        private DialogInterface.OnClickListener okClickListener;
        private Dialog mDialog;
        /**
         * The layout inflated by create(); it must contain the title, ok, cancel, content and
         * dialog_line views.
         */
        private int contentView = R.layout.dialog_common;
        /**
         * Fraction of the display width used for the window: 0.76 unless setWidthPercent changes
         * it.
         */
        private double widthPercent = 0.76;

        private TextView mTvCons;
        private TextView mTvOk;
        private TextView mTvCancel;
        private TextView mTvTitle;
        private View mViewLine;


        /**
         * context must be an Activity, otherwise the cast throws ClassCastException; create() uses
         * that Activity for the display width.
         */
        public Builder(Context context) {
            this.mContext = context;
            mActivity = (Activity) context;
        }

        public Builder setWidthPercent(float percent) {
            widthPercent = percent;
            return this;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOKText(String text) {
            this.positiveButtonText = text;
            return this;
        }

        /**
         * Takes a color resource id, which create() resolves through getResources().getColor().
         */
        public Builder setOkTextColor(int color) {
            this.positiveButtonTextColor = color;
            return this;
        }

        /**
         * Set the positive button's click listener
         */
        public Builder setOkClickListener(
                DialogInterface.OnClickListener listener) {
            this.okClickListener = listener;
            return this;
        }


        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        /**
         * Builds a dialog that neither the back key nor an outside tap can close. Its width is
         * widthPercent of the display: 0.76 of 1080 px gives 820 px.
         */
        public CommonTipDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonTipDialog dialog = new CommonTipDialog(mContext, R.style.Dialog);
            dialog.setContentView(inflater.inflate(contentView, null));

            Window dialogWindow  = dialog.getWindow();
            Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.width = (int) (d.getWidth() * widthPercent);    // 宽度设置为屏幕的0.76
            dialogWindow.setAttributes(p);

            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            mTvTitle = (TextView) dialog.findViewById(R.id.title);
            mTvOk = (TextView) dialog.findViewById(R.id.ok);

            mTvCancel = (TextView)dialog.findViewById(R.id.cancel);
            mTvCons = (TextView)dialog.findViewById(R.id.content);
            mViewLine = (View)dialog.findViewById(R.id.dialog_line);
            mTvCancel.setVisibility(View.GONE);
            mViewLine.setVisibility(View.GONE);
            mTvOk.setBackgroundResource(R.drawable.common_dialog_bottom_btn);
            // Title and message are rendered as HTML and hidden when empty or null.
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

            // The OK button is configured only for non-empty text, and the listener is attached
            // only when one was given. The listener receives mDialog, which is assigned before
            // create() returns, along with which = 0. The click does not dismiss the dialog.
            if (mTvOk != null) {
                if (!TextUtils.isEmpty(positiveButtonText)) {
                    if (okClickListener != null) {
                        final DialogInterface.OnClickListener listener = okClickListener;
                        mTvOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onClick(mDialog, 0);
                            }
                        });
                    }
                    mTvOk.setText(positiveButtonText);
                    // A zero color falls back to color_333333 and is stored back, so the dialog's
                    // copy below holds the resolved id.
                    if(positiveButtonTextColor == 0) {
                        positiveButtonTextColor = R.color.color_333333;
                    }
                    mTvOk.setTextColor(mContext.getResources().getColor(positiveButtonTextColor));
                }
            }
            // These copies let setOkEnable work on the dialog without going back to the Builder.
            dialog.mTvOk = mTvOk;
            dialog.positiveButtonText = positiveButtonText;
            dialog.context = mContext;
            dialog.positiveButtonTextColor = positiveButtonTextColor;

            mDialog = dialog;
            return dialog;
        }

        /**
         * Requires create() to have run first, otherwise mDialog is null. It clears the builder's
         * OK listener (the created click handler keeps its own) and ignores any failure while
         * dismissing.
         */
        public void dismiss() {
            if (mDialog.isShowing()) {
                this.okClickListener = null;
                try {
                    mDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }

        /**
         * Requires create() to have run first. Nothing is shown while the Activity is finishing or
         * if the dialog is already showing.
         */
        public void show(){
            if (mActivity != null && !mActivity.isFinishing()) {
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            }
        }
    }

}
