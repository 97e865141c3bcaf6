/*
 * Single-choice dialog built through a nested Builder. The setters only store the title, adapter,
 * height, button texts and listeners, and builder() inflates the layout, sizes the window, and
 * binds the RecyclerView, the title and the two buttons. The builder keeps the OK view of the
 * dialog it built last, so setPositiveButtonEnable can switch that button on or off after the
 * dialog exists. Selection state lives in the caller's adapter.
 */
package com.pelverix.android.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelverix.android.common.ui.R;
import com.pelverix.android.common.ui.widget.recyclerview.ComRecyclerViewAdapter;

/**
 * dialog支持单选
 */

public class CommonSingleChoiceDialog extends Dialog {

    public CommonSingleChoiceDialog(@NonNull Context context,int themeResId) {
        super(context,themeResId);
    }

    /**
     * Stored values are read only inside builder(), so changing a setter afterwards does not alter
     * a built dialog, except for setPositiveButtonEnable.
     */
    public static class Builder {
        private Activity mActivity;
        private int mHeight;
        private String title;
        private boolean isPositiveEnable;
        private boolean isSurpportCancleBtn;
        private ComRecyclerViewAdapter mAdapter;
        private String cancleText;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnClickListener mOnClickListener;
        private String okText;
        /**
         * Null until builder() runs, then the OK view of the most recently built dialog.
         */
        TextView okTextView;
        public Builder(Activity activity) {
            this.mActivity = activity;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setAdapter(ComRecyclerViewAdapter adapter) {
            this.mAdapter = adapter;
            return this;
        }

        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        public Builder isSurpportCancleBtn(boolean isSurpportCancleBtn) {
            this.isSurpportCancleBtn =isSurpportCancleBtn;
            return this;
        }

        /**
         * The listener is called by the cancel button after the dialog has been dismissed, with
         * the dialog as its argument.
         */
        public Builder setOnCancleClickListener(String cancleText, DialogInterface.OnCancelListener listener) {
            this.cancleText = cancleText;
            this.mOnCancelListener = listener;
            return this;
        }

        public Builder setPositiveButton(String okText, DialogInterface.OnClickListener listener) {
            this.okText = okText;
            this.mOnClickListener = listener;
            return this;
        }

        /**
         * Before builder() this only stores the flag for the build. Afterwards it also enables or
         * disables the live OK button. The flag defaults to false, so OK starts disabled unless
         * this is called with true.
         */
        public Builder setPositiveButtonEnable(boolean isPositiveEnable) {
            this.isPositiveEnable = isPositiveEnable;
            if(okTextView != null)
            {
                okTextView.setEnabled(isPositiveEnable);
            }
            return this;
        }

        /**
         * An Activity is required because its window manager supplies the display used for the
         * width.
         */
        public CommonSingleChoiceDialog builder() {
            View itemView = View.inflate(mActivity, R.layout.common_dialog_single_choice_layout, null);
            final CommonSingleChoiceDialog dialog = new CommonSingleChoiceDialog(mActivity,R.style.Dialog);
            dialog.setContentView(itemView);
            Window dialogWindow = dialog.getWindow();
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // A height is applied only when it is positive; otherwise the window keeps the height
            // from its attributes. The width is 76% of the display, so 720 px gives 547.2,
            // truncated to 547.
            if (mHeight > 0)
                lp.height = mHeight;
            lp.width = (int) (display.getWidth() * 0.76F); // 宽度
            dialogWindow.setAttributes(lp);
            dialog.setCanceledOnTouchOutside(false);
            TextView titleTextView = (TextView) itemView.findViewById(R.id.common_dialog_single_choice_title_text);
            TextView cancleTextView = (TextView) itemView.findViewById(R.id.common_dialog_single_choice_cancle_text);
            okTextView = (TextView) itemView.findViewById(R.id.common_dialog_single_choice_ok_text);
            View centerDivider = itemView.findViewById(R.id.common_dialog_single_choice_center_view);
            RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.common_dialog_single_recycler_view);

            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            // Without an adapter the list stays empty, but the dialog is still built.
            if (mAdapter != null) {
                recyclerView.setAdapter(mAdapter);
            }

            okTextView.setEnabled(isPositiveEnable);

            // The title view is hidden when the title is null or empty.
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(title);
            }
            else{
                titleTextView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(okText)) {
                okTextView.setText(okText);
            }

            // The divider and the cancel button are shown or hidden together, so the OK button has
            // no divider beside it when cancel is off.
            if (isSurpportCancleBtn) {
                centerDivider.setVisibility(View.VISIBLE);
                cancleTextView.setVisibility(View.VISIBLE);
            } else {
                centerDivider.setVisibility(View.GONE);
                cancleTextView.setVisibility(View.GONE);
            }
            // Button texts override the layout text only when non-empty.
            if (!TextUtils.isEmpty(cancleText)) {
                cancleTextView.setText(cancleText);
            }

            if (!TextUtils.isEmpty(okText)) {
                okTextView.setText(okText);
            }
            // Cancel dismisses first and then reports onCancel with the dialog.
            cancleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();
                    if (mOnCancelListener != null)
                        mOnCancelListener.onCancel(dialog);
                }
            });
            // OK does not dismiss the dialog. It passes the dialog and a which value of 1 to the
            // listener, which has to dismiss it.
            okTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null)
                        mOnClickListener.onClick(dialog, 1);
                }
            });

            return dialog;
        }
    }
}
