package com.pelverix.android.common.mvp.base.kotlin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

/**
 * 界面交给ActivityDelegate的Activity基类
 */
public abstract class BaseActivity<D extends ActivityDelegate> extends AppCompatActivity {

    public D mDelegate;

    /**
     * 创建本页面的代理, 在onCreate中调用一次
     */
    protected abstract D createActivityDelegate();

    public D getMDelegate() {
        return mDelegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is created after super.onCreate and sets the layout at once. The other
        // callbacks assume it exists.
        mDelegate = createActivityDelegate();
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDelegate.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDelegate.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mDelegate.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check lets destruction go on even when no delegate was set.
        if (mDelegate != null) {
            mDelegate.onDestory();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDelegate != null) {
            // The delegate only observes the event; what this method returns always comes from
            // super.
            mDelegate.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
