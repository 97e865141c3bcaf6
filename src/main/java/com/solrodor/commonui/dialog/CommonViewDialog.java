/*
 * Wraps an Android Dialog built from a fixed layout that has a title, an OK view and a frame. The
 * frame starts out holding an inflated edit-text layout. The constructor builds everything at
 * once, so every getter and setter works right after it. Clicking the OK view calls whichever
 * listener is current; the default one just dismisses the dialog, and setOkClickListener swaps it.
 * show and dismiss check isShowing first and swallow exceptions from the window.
 */
package com.solrodor.commonui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrodor.commonui.R;

public class CommonViewDialog{
    private FrameLayout mContainerView;
    private EditText mEditText;
    private Dialog mDialog = null;
    private TextView mOkView;
    private TextView mTitleView;
    protected Context mContext;
    
    /**
     * Default OK action: dismiss the dialog. setOkClickListener replaces it rather than chaining
     * to it, so a custom listener must dismiss the dialog itself if it should close.
     */
    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface paramDialogInterface, int paramInt){
            CommonViewDialog.this.dismiss();
        }
    };
    
    public CommonViewDialog(Context paramContext){
        mContext = paramContext;
        init();
    }
    
    private void init(){
        mDialog = new Dialog(mContext, R.style.Dialog);
        mDialog.setContentView(R.layout.common_dialog_tip_custom);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full screen width, with the height fitted
        // to the content.
        mDialog.getWindow().setLayout(-1, -2);
        mDialog.setCanceledOnTouchOutside(false);
        
        mTitleView = ((TextView)mDialog.findViewById(R.id.title));
        
        mOkView = ((TextView)mDialog.findViewById(R.id.ok));
        mOkView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View paramView){
                // The field is read at click time, so a listener set after construction is still
                // used; the dialog and 0 are passed as the button arguments.
                if (mOnClickListener != null) mOnClickListener.onClick(mDialog, 0);
            }
        });
        
        // The default body is an edit field; setContent removes it, but getEditText still returns
        // this same EditText.
        View localView = View.inflate(mContext, R.layout.common_dialog_default_edit, null);
        mContainerView = ((FrameLayout)mDialog.findViewById(R.id.custom_view));
        mContainerView.addView(localView);
        mEditText = (EditText)localView.findViewById(R.id.suggestion_et);
    }
    
    public void dismiss(){
        if (mDialog.isShowing()){
            try{
                mDialog.dismiss();
            } catch (Exception localException){
                localException.printStackTrace();
            }
        }
    }
    
    public Dialog getDialog(){
        return this.mDialog;
    }
    
    public EditText getEditText(){
        return this.mEditText;
    }
    
    public TextView getOkView(){
        return this.mOkView;
    }
    
    public void setContent(View paramView){
        if (paramView == null) return;
        mContainerView.removeAllViews();
        mContainerView.addView(paramView);
    }
    
    public void setOkClickListener(DialogInterface.OnClickListener paramOnClickListener){
        // Null is ignored, and the previous listener stays in place.
        if (paramOnClickListener != null) mOnClickListener = paramOnClickListener;
    }
    
    public void setTitleText(int paramInt){
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(paramInt);
    }
    
    public void setTitleText(String paramString){
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(paramString);
    }
    
    public void show(){
        if (mDialog.isShowing()) return;
        
        try{
            mDialog.show();
        } catch (Exception localException){
            localException.printStackTrace();
        }
    }
}
