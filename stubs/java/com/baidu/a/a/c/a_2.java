// Stand-in, under the name the code imports, for the Baidu CUID helper (not served): a device id
// derived on the device from the Android id and the build, kept for the process.
package com.baidu.a.a.c;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class a_2 {
    private static String cuid;

    public static synchronized String a(Context context) {
        if (cuid == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL;
            try {
                byte[] d = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (byte b : d) {
                    sb.append(String.format("%02X", b));
                }
                cuid = sb.toString() + "|0";
            } catch (Exception e) {
                cuid = seed;
            }
        }
        return cuid;
    }
}
