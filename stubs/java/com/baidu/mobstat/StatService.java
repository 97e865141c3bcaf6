// Stand-in for Baidu Mobile Stat's StatService (not served): it keeps the page time in this
// process and logs it instead of sending it.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class StatService {
    private static final Map<String, Long> STARTED = new HashMap<>();

    public static synchronized void onResume(Context context) {
        STARTED.put(context.getClass().getName(), System.currentTimeMillis());
    }

    public static synchronized void onPause(Context context) {
        Long start = STARTED.remove(context.getClass().getName());
        if (start != null) {
            Log.d("StatService", context.getClass().getSimpleName() + " " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
