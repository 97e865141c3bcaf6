/*
 * Builds a single-choice dialog around a RecyclerView. The caller gives the Builder an adapter, a
 * title, button texts and listeners, and builder() inflates the layout, sizes the window and wires
 * the buttons. The Builder keeps the created OK view, so calling setPositiveButtonEnable after
 * builder() enables or disables the live button. The OK button starts disabled unless it was
 * enabled beforehand.
 */
package com.solrodor.commonui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solrodor.commonui.R;
import com.solrodor.commonui.widget.recyclerview.ComRecyclerViewAdapter;

public class CommonSingleChoiceDialog extends Dialog {

    public CommonSingleChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Activity mActivity;
        private String title;
        private String okText;
        private String cancleText;
        /**
         * Defaults to false, which leaves the OK button disabled when builder() runs.
         */
        private boolean isPositiveEnable;
        /**
         * Controls both the cancel text and the center view next to it. It defaults to false,
         * which hides both.
         */
        private boolean isSurpportCancleBtn;
        /**
         * Window height in pixels. A value of 0 or less keeps the window's default height.
         */
        private int mHeight;
        private ComRecyclerViewAdapter mAdapter;
        private DialogInterface.OnClickListener mOnClickListener;
        private DialogInterface.OnCancelListener mOnCancelListener;
        /**
         * Set by builder() to the OK view of the most recently built dialog; null before the first
         * build.
         */
        TextView okTextView;

        public Builder(Activity activity) {
            this.mActivity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String okText, DialogInterface.OnClickListener onClickListener) {
            this.okText = okText;
            this.mOnClickListener = onClickListener;
            return this;
        }

        /**
         * The listener is called only from the cancel text click, after dismiss. It is not
         * registered on the dialog, so a back key cancel does not reach it.
         */
        public Builder setOnCancleClickListener(String cancleText, DialogInterface.OnCancelListener onCancelListener) {
            this.cancleText = cancleText;
            this.mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder isSurpportCancleBtn(boolean isSurpportCancleBtn) {
            this.isSurpportCancleBtn = isSurpportCancleBtn;
            return this;
        }

        /**
         * Before builder() this only stores the initial state. After builder() it also updates the
         * built dialog's OK view directly.
         */
        public Builder setPositiveButtonEnable(boolean positiveButtonEnable) {
            this.isPositiveEnable = positiveButtonEnable;
            if (okTextView != null) {
                okTextView.setEnabled(positiveButtonEnable);
            }
            return this;
        }

        public Builder setAdapter(ComRecyclerViewAdapter adapter) {
            this.mAdapter = adapter;
            return this;
        }

        public Builder setHeight(int height) {
            this.mHeight = height;
            return this;
        }

        /**
         * Needs an Activity for the display width. The window width becomes 76% of the display,
         * truncated: 720 px gives 547 px. Height changes only when mHeight is positive. Outside
         * taps do not cancel, while the back key keeps the Dialog default.
         */
        public CommonSingleChoiceDialog builder() {
            View view = View.inflate(mActivity, R.layout.common_dialog_single_choice_layout, null);
            final CommonSingleChoiceDialog dialog = new CommonSingleChoiceDialog(mActivity, R.style.Dialog);
            dialog.setContentView(view);

            Window dialogWindow  = dialog.getWindow();
            Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高

            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            if (mHeight > 0) {
                p.height = mHeight;
            }
            p.width = (int) (d.getWidth() * 0.76f);    // 宽度设置为屏幕的0.76
            dialogWindow.setAttributes(p);

            dialog.setCanceledOnTouchOutside(false);
            TextView titleTextView = (TextView) view.findViewById(R.id.common_dialog_single_choice_title_text);
            TextView cancleTextView = (TextView) view.findViewById(R.id.common_dialog_single_choice_cancle_text);
            okTextView = (TextView) view.findViewById(R.id.common_dialog_single_choice_ok_text);
            View centerView = (View) view.findViewById(R.id.common_dialog_single_choice_center_view);

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.common_dialog_single_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            // Without an adapter the list stays empty.
            if (mAdapter != null) {
                recyclerView.setAdapter(mAdapter);
            }

            okTextView.setEnabled(isPositiveEnable);
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(title);
            } else {
                titleTextView.setVisibility(View.GONE);

            }
            if (!TextUtils.isEmpty(okText)) {
                okTextView.setText(okText);
            }

            if (isSurpportCancleBtn) {
                centerView.setVisibility(View.VISIBLE);
                cancleTextView.setVisibility(View.VISIBLE);
            } else {
                centerView.setVisibility(View.GONE);
                cancleTextView.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(cancleText)) {
                cancleTextView.setText(cancleText);
            }

            if (!TextUtils.isEmpty(okText)) {
                okTextView.setText(okText);
            }

            cancleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (mOnCancelListener != null) {
                        mOnCancelListener.onCancel(dialog);
                    }
                }
            });

            // The OK click reports which = 1 and leaves the dialog open; closing it is up to the
            // listener.
            okTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(dialog, 1);
                    }

                }
            });

            return dialog;
        }
    }
}
