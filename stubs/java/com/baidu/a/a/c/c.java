// Stand-in, under the name the code imports, for the Baidu device-id helper (not served): the same
// device-derived id as a_2, without its suffix.
package com.baidu.a.a.c;

import android.content.Context;

public class c {
    public static String a(Context context) {
        String cuid = a_2.a(context);
        int bar = cuid.indexOf('|');
        return bar < 0 ? cuid : cuid.substring(0, bar);
    }
}
