/*
 * Keeps the main thread running after uncaught exceptions by calling the main looper inside a
 * catch-all loop and passing each throwable to a CrashHandler. init builds a process-wide
 * singleton on its first call and keeps that first context. It then installs the handler and posts
 * the loop to the main thread.
 */
package com.pelverix.android.common.crash.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NeverCrash {

    private static final String TAG = "NeverCrash";

    private CrashHandler mCrashHandler;

    private Context mContext;

    private NeverCrash(Context context) {
        this.mContext = context;
    }

    private static NeverCrash mInstance = null;

    /**
     * Double-checked locking; later calls return the existing instance, and their context is
     * ignored.
     */
    private static NeverCrash getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NeverCrash.class) {
                if (mInstance == null) {
                    mInstance = new NeverCrash(context);
                }
            }
        }
        return mInstance;
    }

    public static void init(Context context, CrashHandler crashHandler) {
        NeverCrash neverCrash = getInstance(context);
        neverCrash.setCrashHandler(crashHandler);
    }

    private void setCrashHandler(final CrashHandler crashHandler) {
        mCrashHandler = crashHandler;
        // A null handler is allowed: throwables are then swallowed without being reported.
        if (mCrashHandler != null) {
            mCrashHandler.init(mContext);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // When a message throws, Looper.loop() exits with the error; catching it and
                // looping resumes message processing on the main thread.
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable e) {
                        if (mCrashHandler != null) {
                            mCrashHandler.uncaughtException(Looper.getMainLooper().getThread(), e);
                        }
                    }
                }
            }
        });

    }


}
