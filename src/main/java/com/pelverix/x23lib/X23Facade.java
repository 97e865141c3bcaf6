package com.pelverix.x23lib;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.pelverix.android.common.http.ContentType;
import com.pelverix.android.common.http.HttpEngine;
import com.pelverix.x23lib.model.BaseFModel;
import com.pelverix.x23lib.model.BaseX23Model;
import com.pelverix.x23lib.model.DeviceInfo;
import com.pelverix.x23lib.model.EnvType;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Entry point of the reporting library. Each logged model is wrapped with the device and session
 * info, serialised to one JSON line and queued; flush appends the queue to the report file under
 * the app's files directory ("x23/&lt;env&gt;.log"), from where it is sent to the D3 upload host. A flush
 * runs once FLUSH_SIZE records wait, or FLUSH_DELAY_MS after the first waiting record.
 */
public class X23Facade {
    private static final String TAG = "X23Facade";
    private static final int FLUSH_SIZE = 50;
    private static final long FLUSH_DELAY_MS = 30 * 1000L;
    private static final String UPLOAD_URL = "https://upload.example/d3api/d3/upload";
    private static final Set<String> SENDING = new HashSet<>();
    private static final Runnable FLUSH = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };
    private static Handler handler;
    private static boolean flushScheduled;
    private static final Gson GSON = new Gson();

    private static final List<String> PENDING = new ArrayList<>();
    private static final Map<String, String> EXT = new HashMap<>();
    private static final DeviceInfo DEVICE_INFO = new DeviceInfo();
    private static File reportFile;
    private static String sessionId = generateUUID();

    public static synchronized void init(Application application, String brand, EnvType envType, SessionConfig config) {
        sessionId = generateUUID();
        DEVICE_INFO.setBrand(brand);
        DEVICE_INFO.setEnv(envType.name());
        DEVICE_INFO.setDeviceId(config == null ? null : config.getDeviceId());
        DEVICE_INFO.setChannel(config == null ? null : config.getChannel());
        DEVICE_INFO.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
        DEVICE_INFO.setDeviceType(Build.MANUFACTURER + "," + Build.MODEL);
        DEVICE_INFO.setSessionid(sessionId);
        DEVICE_INFO.setExt(EXT);
        try {
            DEVICE_INFO.setAppVersion(application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0).versionName);
        } catch (Exception e) {
            Log.w(TAG, "no version name", e);
        }
        File dir = new File(application.getFilesDir(), "x23");
        dir.mkdirs();
        reportFile = new File(dir, envType.name() + ".log");
        handler = new Handler(Looper.getMainLooper());
        flushScheduled = false;
    }

    public static synchronized void logModel(BaseFModel model, JSONObject extent) {
        if (model == null) {
            return;
        }
        model.setT(System.currentTimeMillis());
        BaseX23Model record = new BaseX23Model();
        record.setU(DEVICE_INFO);
        record.setI(model);
        String line = GSON.toJson(record);
        if (extent != null) {
            try {
                JSONObject json = new JSONObject(line);
                json.put("type", model.getX23Type());
                json.put("extent", extent);
                line = json.toString();
            } catch (Exception e) {
                Log.w(TAG, "extent dropped", e);
            }
        }
        PENDING.add(line);
        if (PENDING.size() >= FLUSH_SIZE) {
            flush();
        } else if (!flushScheduled && handler != null) {
            flushScheduled = handler.postDelayed(FLUSH, FLUSH_DELAY_MS);
        }
    }

    public static synchronized void flush() {
        if (reportFile == null || PENDING.isEmpty()) {
            return;
        }
        try (FileWriter writer = new FileWriter(reportFile, true)) {
            for (String line : PENDING) {
                writer.write(line);
                writer.write('\n');
            }
            PENDING.clear();
        } catch (IOException e) {
            Log.w(TAG, "flush failed", e);
        }
        if (handler != null) {
            handler.removeCallbacks(FLUSH);
        }
        flushScheduled = false;
        send();
    }

    /** Sends the report file, and any earlier one whose sending failed; each is deleted once received. */
    private static void send() {
        File dir = reportFile.getParentFile();
        if (reportFile.length() > 0) {
            reportFile.renameTo(new File(dir, "sending-" + generateUUID() + ".log"));
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Log.d(TAG, "sending " + files.length + " report file(s)");
        HttpEngine engine = new HttpEngine.Builder(UPLOAD_URL).build();
        for (final File file : files) {
            if (!file.getName().startsWith("sending-") || !SENDING.add(file.getName())) {
                continue;
            }
            boolean sent = engine.httpFilePost(file.getName(), UPLOAD_URL, null, null, file, ContentType.TEXT_UTF_8, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w(TAG, "send failed: " + e.getMessage());
                    done(file, false);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                    done(file, response.isSuccessful());
                }
            });
            if (!sent) {
                SENDING.remove(file.getName());
            }
        }
    }

    private static synchronized void done(File file, boolean received) {
        if (received) {
            file.delete();
        }
        SENDING.remove(file.getName());
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized void updatePhoneNo(String phoneNo) {
        DEVICE_INFO.setPhoneNo(phoneNo);
    }

    public static synchronized void updateUserCode(String userCode) {
        DEVICE_INFO.setUserCode(userCode);
    }

    public static synchronized void updateCity(String city) {
        DEVICE_INFO.setCity(city);
    }

    public static synchronized void putExt(String key, String value) {
        EXT.put(key, value);
    }

    /** One-way digest of the phone number (SHA-256, hex), so reports carry no plain number. */
    public static String encryptPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return "";
        }
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(phone.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
