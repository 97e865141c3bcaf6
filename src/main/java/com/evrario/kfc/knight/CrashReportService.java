/*
 * Configures the inherited crash monitor for this app. It names its own package as the one guarded
 * and pairs with CrashReportSchedulerService. It adds a PLATFORM_ENV entry to the collected info,
 * returns 1200 from catchLogLines and 10 000 ms from monitorDurationMillis, and gives each crash
 * file its own path under a private crash_logs directory. report reads the saved file, logs it,
 * and posts it asynchronously over HTTP; either callback then deletes every file in that
 * directory, not only the one sent.
 */
package com.evrario.kfc.knight;

import android.util.Log;

import com.pelverix.android.common.crash.handler.CrashMonitorSchedulerService;
import com.pelverix.android.common.crash.handler.CrashMonitorService;
import com.pelverix.android.common.crash.handler.CustomCollector;
import com.pelverix.android.common.http.ContentType;
import com.pelverix.android.common.http.HttpEngine;
import com.pelverix.android.foundation.FileIOs;
import com.pelverix.android.foundation.Files;
import com.pelverix.android.foundation.Paths;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 异常上报
 */
public class CrashReportService extends CrashMonitorService {
	/**
	 * Shared by crashFileSavePath, which hands out paths here, and both upload callbacks, which
	 * empty it.
	 */
	private static final String crashLogDir = Paths.getInternalAppDataPath() + File.separator
			+ "CrashReportService" + File.separator + "crash_logs" + File.separator;

	@Override
	protected String getGuardAppPackageName() {
		return getPackageName();
	}

	@Override
	protected Class<? extends CrashMonitorSchedulerService> getSchedulerServiceClass() {
		return CrashReportSchedulerService.class;
	}

	@Override
	protected List<CustomCollector> getCustomerCollectors() {
		List<CustomCollector> list = new ArrayList<>();
		list.add(new CustomCollector() {
			@Override
			public void collect(Map<String, String> infos) {
				infos.put("PLATFORM_ENV", "prd");
			}
		});
		return list;
	}

	@Override
	protected String crashFileSavePath() {
		File file = new File(crashLogDir);
		// Creates the directory and any missing parents before a path inside it is handed out.
		if (!file.exists() || !file.isDirectory()) file.mkdirs();
		// A random UUID per call gives each crash its own file, such as RIDER-CRASH-<uuid>.LOG, so
		// earlier logs are not overwritten.
		return crashLogDir + File.separator + "RIDER-CRASH-" + UUID.randomUUID().toString() + ".LOG";
	}

	@Override
	protected int catchLogLines() {
		return 1200;
	}

	@Override
	protected long monitorDurationMillis() {
		return 10 * 1000;
	}

	@Override
	protected void report(String filePath) {
		File file = new File(filePath);
		// A missing path or a directory is skipped without any upload.
		if (!file.exists() || !file.isFile()) return;
		Log.e(CrashReportService.class.getSimpleName(), "report crash: " + filePath + " - " + FileIOs.readFile2String(file));
		String appId = "https://rider.example";
		HttpEngine http = new HttpEngine.Builder(appId)
				.setWriteTimeoutInSec(5)
				.setReadTimeoutInSec(5)
				.setConnectTimeoutInSec(5)
				.build();
		// A fresh random UUID is passed on every upload, and the file goes out as UTF-8 text. The
		// outcome arrives on an OkHttp callback, so report returns before the upload finishes.
		http.httpFilePost(UUID.randomUUID().toString(), "https://crash-upload.example/d3api/d3/upload", null, null, new File(filePath), ContentType.TEXT_UTF_8, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				try {
					Log.e(CrashReportService.class.getSimpleName(), "Crash report error: " + e.getMessage(), e);
					// Failure also clears every file in crashLogDir, so the log is not kept for a
					// later attempt.
					Files.deleteAllInDir(crashLogDir);
				} catch (Exception exc) {
					Log.e(CrashReportService.class.getSimpleName(), exc.getMessage(), exc);
				}
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// Clears the directory first, whatever the response code, before the body is
					// read.
					Files.deleteAllInDir(crashLogDir);
					String content = "";
					ResponseBody responseBody = response.body();
					if (responseBody != null) {
						BufferedSource bufferedSource = responseBody.source();
						// Asking for Long.MAX_VALUE bytes makes the source load the whole body
						// into its buffer; the clone is read so the source's own buffer stays
						// untouched.
						bufferedSource.request(Long.MAX_VALUE);
						// Buffer the entire body.
						Buffer buffer = bufferedSource.buffer().clone();
						content = buffer.readString(Charset.forName("UTF-8"));
					}
					Log.e(CrashReportService.class.getSimpleName(), "Crash report: " + response.code() + " - " + content);
				} catch (Exception e) {
					Log.e(CrashReportService.class.getSimpleName(), e.getMessage(), e);
				}
			}
		});
	}
}
