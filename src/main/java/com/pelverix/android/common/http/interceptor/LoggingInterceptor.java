/*
 * OkHttp interceptor that logs each request's method, URL, headers and body at info level and
 * passes the request down the chain. It then logs the elapsed time, the response headers and the
 * response body at debug level, and returns the response unchanged.
 */
package com.pelverix.android.common.http.interceptor;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

public class LoggingInterceptor implements Interceptor {
	private static final String TAG = "CommonHttp";
	private final Charset UTF8 = Charset.forName("UTF-8");

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		RequestBody requestBody = request.body();
		String rBody = null;//请求参数
		if (requestBody != null) {
			// The request body is copied into a separate buffer only so it can be read as text for
			// the log.
			Buffer buffer = new Buffer();
			requestBody.writeTo(buffer);

			Charset charset = UTF8;
			MediaType contentType = requestBody.contentType();
			if (contentType != null) {
				// A charset declared in the content type wins; otherwise UTF-8 is used.
				charset = contentType.charset(UTF8);
			}
			rBody = buffer.readString(charset);
		}

		//打印请求信息
		Log.i(TAG, "发送请求");
		Log.i(TAG, "method:" + request.method());
		Log.i(TAG, "url:" + request.url());
		Log.i(TAG, "headers:" + request.headers());
		Log.i(TAG, "body:" + rBody);

		long startNs = System.nanoTime();
		Response response;
		try {
			response = chain.proceed(request);
		} catch (Exception e) {
			throw e;
		}
		//打印响应信息
		Log.d(TAG, "耗时:" + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs) + "ms");
		Log.d(TAG, "headers：");
		Log.d(TAG, response.headers().toString());
		BufferedSource source = response.body().source();
		source.request(Long.MAX_VALUE); // Buffer the entire body.
		// Reading from a clone leaves the buffered bytes in place, so whoever receives the
		// response can still read its body.
		Log.d(TAG, "response:" + source.buffer().clone()
				.readString(Charset.forName("UTF-8")));

		return response;
	}
}
