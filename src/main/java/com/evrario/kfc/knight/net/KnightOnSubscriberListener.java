/*
 * Base Rx subscriber for the app's API calls. onSuccess first stores the server time offset from
 * the response's st, then onCommonErrno sorts the envelope by errno. Accepted results go to the
 * subclass's onsuccess and the rest go to onUnusualError. Login errors show a toast and open the
 * login screen, and other nonzero codes are toasted. onFailure toasts the exception message and
 * then always reaches onfailure. The ToastStrategyListener and the canShowErrmsg flag affect only
 * the last, fallback display step.
 */
package com.evrario.kfc.knight.net;

import android.text.TextUtils;
import android.util.Log;

import com.evrario.kfc.knight.KFCKnightApplication;
import com.evrario.kfc.knight.login.LoginActivity;
import com.evrario.kfc.knight.util.TimeUtils2;
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener;
import com.pelverix.android.common.ui.toast.ToastHelper;

public abstract class KnightOnSubscriberListener<T> implements OnSubscriberListener<MotherModel<T>> {

    private ToastStrategyListener mListener;
    /**
     *  控制错误的时候是否显示toast
     * */
    private boolean canShowErrmsg = true;

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {
    }

    /**
     * Returns true when the model should reach onsuccess: errno 0, errno 200001 to 200003, or any
     * code in the listed business-error group. A null model, a login error or any other code
     * returns false.
     */
    public  boolean onCommonErrno(MotherModel<T> model){

        if (model == null){
            Log.e("net err","接口返回model空");
            return false;
        }


        //未登录或token失效
        if (model.getErrno() == 110004 ||
                model.getErrno() == 110003
                ){
            // Uses the server's message when it has one and otherwise a fixed fallback text, then
            // opens login with the application as context.
            if(!TextUtils.isEmpty(model.getErrmsg())){
                ToastHelper.getInstance().showToast(model.getErrmsg());
            } else {
                ToastHelper.getInstance().showToast("未登录");
            }
            LoginActivity.Companion.navigateLogin(KFCKnightApplication.Companion.getInstance(),"");
            return false;
        }

       if (model.getErrno() == 0){
           return true;
       }


        // Shown for every nonzero errno not handled above, whatever canShowErrmsg is set to. For
        // example, errmsg "busy", errno 5, errdata "d" and lid "L1" give "busy (5 d) L1".
        ToastHelper.getInstance().showToast( model.getErrmsg()+" (" + model.getErrno()+" "+model.getErrdata()+") " + model.getLid());
        if (model.getErrno() == 200001
                || model.getErrno() == 200002
                || model.getErrno() == 200003){
            return true;
        }


        // These codes count as handled, so subclasses receive them in onsuccess and must check
        // errno themselves.
        if (
                //到站逃逸
                model.getErrno() == MotherModel.ERR_ARRIVE_ILLEGAL ||
                        //离站逃逸
                        model.getErrno() == MotherModel.ERR_LEAVE_ILLEGAL ||
                        //完成逃逸
                        model.getErrno() == MotherModel.ERR_COMPLETE_ILLEGAL ||
                        //大额资金逃逸
                        model.getErrno() == MotherModel.ERR_COMPLETE_BIG_CASH ||
                        model.getErrno() == 400001 ||
                        model.getErrno() == 110001 ||
                        //领取订单骑手不能接单
                        model.getErrno() == MotherModel.RIDER_CAN_NOT_ON_DUTY ||
                        //取件不能完成
                        model.getErrno() == MotherModel.ENTERPRISE_COMPLETE_WITHOUT_PICKUP ||
                        //参数错误
                        model.getErrno() == MotherModel.ERR_PARAM_ILLEGAL ){
                return true;

        }



        // Reached only for errors not listed above. A strategy listener, if set, receives the
        // model; without one, an empty errmsg is only logged.
        if (canShowErrmsg){
            if (mListener != null) {
                mListener.showToast(model);
            } else if (TextUtils.isEmpty(model.getErrmsg())){
                Log.e("net err","出错了");
            }
        }
        Log.e("LOGID",""+ model.getLid());

        return false;
    }


    /**
     * Disables only the listener/log step of onCommonErrno, not the toast shown before it.
     */
    public void canShowErrmsg(boolean canShowErrmsg) {
        this.canShowErrmsg = canShowErrmsg;
    }


    /**
     * Final, so subclasses implement onsuccess instead. The offset is set before classification,
     * so error responses update it too.
     */
    @Override
    public final void onSuccess(MotherModel<T> model) {

        if (model != null) {
            TimeUtils2.instance.setServerTimeOffset(model.getSt());
        }

        if (onCommonErrno(model)){
            onsuccess(model);
        }
        else {
            onUnusualError(model);
        }
    }

    public void onUnusualError(MotherModel<T> model){

    }

    @Override
    public final void onFailure(Throwable e) {
        // A failing toast is swallowed so that onfailure is still called; onfailure also runs when
        // the throwable is null.
        if (e != null) {
            e.printStackTrace();
            try {
                ToastHelper.getInstance().showToast("连接错误: " + e.getMessage());
            } catch (Exception ex) {
                // ignore
            }
        }
        onfailure(e);
    }

    public abstract void onfailure(Throwable e);

    public abstract void onsuccess(MotherModel<T> model);

    /**
     * Returns this so the call can be chained onto the listener's construction.
     */
    public KnightOnSubscriberListener setToastStrategyListener(ToastStrategyListener listener) {
        mListener = listener;
        return this;
    }

    public interface ToastStrategyListener {
        void showToast(MotherModel model);
    }
}
