/*
 * Shows short toasts with custom layouts through one shared instance reached by getInstance. init
 * must store the Application first, since every show method resolves resources and inflates views
 * from that static context. Each show method cancels the toast it showed last before making a new
 * one, so a new message replaces the old one instead of queueing behind it. The int overloads look
 * up string or drawable resources, and the String overloads take the text as given.
 */
package com.solrodor.commonui.toast;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrodor.commonui.R;

public class ToastHelper{
    private static Application mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Toast mToast;
    
    public static void init(Application paramApplication){
        mContext = paramApplication;
    }
    
    public void cancel(){
        if (this.mToast != null) this.mToast.cancel();
    }

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and only
     * once per class loader.
     */
    public static ToastHelper getInstance(){
        return SingletonHolder.INSTANCE;
    }
    
    public void showIconToast(int paramInt1, int paramInt2){
        showIconToast(paramInt1, mContext.getResources().getString(paramInt2));
    }
    
    /**
     * Shows nothing when the text is null or empty or the drawable lookup returns null. Otherwise
     * it centres the toast (gravity 17 is CENTER, duration 0 is LENGTH_SHORT) and sets both the
     * icon and the text on the inflated view.
     */
    public void showIconToast(int paramInt, String paramString){
        Drawable localDrawable = mContext.getResources().getDrawable(paramInt);
        
        if (paramString != null && !TextUtils.isEmpty(paramString) && localDrawable != null){
            if (this.mToast != null) this.mToast.cancel();
            
            this.mToast = Toast.makeText(mContext, paramString, 0);
            this.mToast.setGravity(17, 0, 0);
            View localView = LayoutInflater.from(mContext).inflate(R.layout.common_icon_toast, null);
            ImageView localImageView = (ImageView)localView.findViewById(R.id.iv_toast_icon);
            TextView localTextView = (TextView)localView.findViewById(R.id.tv_toast_msg);
            localImageView.setImageResource(paramInt);
            localTextView.setText(paramString);
            this.mToast.setView(localView);
            this.mToast.show();
        }
    }
    
    public void showToast(int paramInt){
        String str = mContext.getResources().getString(paramInt);
        
        // An empty resource string is skipped, and the previous toast stays up.
        if (str == null || TextUtils.isEmpty(str)) return;
        
        if (this.mToast != null) this.mToast.cancel();
        
        this.mToast = Toast.makeText(mContext, str, 0);
        View localView = LayoutInflater.from(mContext).inflate(R.layout.common_toast, null);
        TextView localTextView = (TextView)localView.findViewById(R.id.tv_toast_msg);
        localTextView.setText(str);
        this.mToast.setView(localView);
        this.mToast.show();
    }
    
    /**
     * Unlike the resource overload, this one does not check for null or empty text.
     */
    public void showToast(String paramString){
        if (this.mToast != null) this.mToast.cancel();
        
        this.mToast = Toast.makeText(mContext, paramString, 0);
        View localView = LayoutInflater.from(mContext).inflate(R.layout.common_toast, null);
        TextView localTextView = (TextView)localView.findViewById(R.id.tv_toast_msg);
        localTextView.setText(paramString);
        this.mToast.setView(localView);
        this.mToast.show();
    }
    
    /**
     * paramInt is passed straight to setGravity as the Gravity flags, with zero x and y offsets.
     */
    public void showToast(String paramString, int paramInt){
        if (this.mToast != null) this.mToast.cancel();
        
        this.mToast = Toast.makeText(mContext, paramString, 0);
        this.mToast.setGravity(paramInt, 0, 0);
        View localView = LayoutInflater.from(mContext).inflate(R.layout.common_toast, null);
        TextView localTextView = (TextView)localView.findViewById(R.id.tv_toast_msg);
        localTextView.setText(paramString);
        this.mToast.setView(localView);
        this.mToast.show();
    }
    
    private static class SingletonHolder{
        private static final ToastHelper INSTANCE = new ToastHelper();
    }
    
}
