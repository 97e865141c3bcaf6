/*
 * Wraps a platform Dialog that has a title, an OK view and a container holding a default edit
 * field at first. The constructor builds everything through init(), so the getters and setters
 * work right after construction. Clicks on OK go to mOnClickListener, which dismisses the dialog
 * until setOkClickListener replaces it.
 */
package com.pelverix.android.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelverix.android.common.ui.R;

/**
 * 公共自定义弹框样式
 */
public class CommonViewDialog {
    private Dialog mDialog = null;
    private FrameLayout mContainerView;
    private TextView mTitleView;
    private TextView mOkView;
    private EditText mEditText;


    /**
     * Default OK action; a replacement listener does not dismiss unless it calls dismiss() itself.
     */
    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismiss();
        }
    };

    protected Context mContext;


    public CommonViewDialog(Context context) {
        this.mContext = context;
        init();
    }

    /**
     * Skips if the dialog is already showing; platform exceptions are printed, not thrown.
     */
    public void show() {
        if (!mDialog.isShowing()) {
            try {
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public TextView getOkView(){
        return mOkView;
    }

    /**
     * Replaces the container contents, including the default edit view; null leaves them
     * unchanged. getEditText still returns the original field afterwards.
     */
    public void setContent(View contentView){
        if(contentView ==null){
            return;
        }
        mContainerView.removeAllViews();
        mContainerView.addView(contentView);
    }
    public EditText getEditText() {
        return mEditText;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Null is ignored, so the current listener stays.
     */
    public void setOkClickListener(DialogInterface.OnClickListener listener) {
        if(listener!=null){
            mOnClickListener =listener;
        }
    }

    public void setTitleText(int resid) {
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(resid);
    }

    public void setTitleText(String title) {
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(title);
    }

    private void init() {
        mDialog = new Dialog(mContext, R.style.Dialog);
        mDialog.setContentView(R.layout.common_dialog_tip_custom);
        // Full width, with height fitted to content; only touch outside is disabled, and
        // cancelable keeps the Dialog default.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.setCanceledOnTouchOutside(false);
        mTitleView = (TextView) mDialog.findViewById(R.id.title);
        mOkView = (TextView) mDialog.findViewById(R.id.ok);
        mOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnClickListener!=null){
                    // Passes the wrapped dialog and which = 0 to the current listener.
                    mOnClickListener.onClick(mDialog, 0);
                }
            }
        });
        View customView = View.inflate(mContext,R.layout.common_dialog_default_edit,null);
        mContainerView = (FrameLayout) mDialog.findViewById(R.id.custom_view);
        mContainerView.addView(customView);
        mEditText = (EditText) customView.findViewById(R.id.suggestion_et);
    }
}
