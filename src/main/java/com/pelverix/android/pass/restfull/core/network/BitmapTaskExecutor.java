/*
 * Downloads an image over HTTP on a background thread and hands the result to a callback on the
 * main thread. The constructor stores the request and callback; doInBackground runs produce, which
 * repeats doHttp until it returns a model or the retry budget runs out, and onPostExecute turns
 * that model into onSuccess or onFailure. doHttp opens the connection, writes any POST body,
 * accepts only status 200, decodes and compresses the bitmap, and reports each stage to the shared
 * PassStatistics.httpTrackCallback when it is set. Debug logging follows the shared
 * Debugger.logEnabled flag.
 */
package com.pelverix.android.pass.restfull.core.network;

import com.pelverix.android.common.http.BackendHosts;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pelverix.android.pass.restfull.core.Debugger;
import com.pelverix.android.pass.restfull.core.PassStatistics;
import com.pelverix.android.pass.restfull.core.model.NetRequest;
import com.pelverix.android.pass.restfull.core.model.RemoteBitmapModel;
import com.pelverix.android.pass.restfull.core.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Each instance runs one request; AsyncTask allows execute to be called only once per instance.
 */
class BitmapTaskExecutor extends AsyncTask<Void, Void, RemoteBitmapModel> {

	private static final String TAG = "NetInterface";

	/**
	 * Together with METHOD_POST, the only methods isSupportMethod accepts, compared
	 * case-insensitively.
	 */
	static final String METHOD_GET = "GET";
	static final String METHOD_POST = "POST";

	/**
	 * May be null, in which case doInBackground yields null and the callback receives onFailure
	 * with a null message.
	 */
	private final NetRequest request;

	/**
	 * May be null; the result is then computed but dropped.
	 */
	private final BitmapCallback callback;

	BitmapTaskExecutor(NetRequest request, BitmapCallback callback) {
		this.request = request;
		this.callback = callback;
	}

	@Override
	protected RemoteBitmapModel doInBackground(Void... urls) {
		if (request == null) {
			return null;
		}
		return produce(request);
	}

	@Override
	protected void onPostExecute(RemoteBitmapModel result) {

		super.onPostExecute(result);
		// A model without a bitmap counts as failure, so error models built by doHttp reach
		// onFailure.
		Bitmap bitmap = result != null ? result.getBitmap() : null;
		if (callback != null) {
			if (bitmap != null) {
				callback.onSuccess(bitmap);
			} else {
				// The code is always -1; the message is null when no model was produced, e.g. a
				// null request or an unsupported method.
				callback.onFailure(-1, result != null ? result.getErrorMessage() : null, null);
			}
		}
	}

	/**
	 * Retries only while doHttp returns null, which happens only for an unsupported method or null
	 * url; network errors and non-200 replies yield a non-null model and end the loop after one
	 * call. With MAX_RETRIES() = 2, the null case runs doHttp three times (time 0, 1, 2).
	 */
	private static RemoteBitmapModel produce(NetRequest request, Map<String, String> headers) {
		RemoteBitmapModel netModel = null;
		int time = 0;
		while (netModel == null && time <= NetworkConfig.MAX_RETRIES()) {
			netModel = doHttp(request.getMethod(), request.getUrl(), request.getBody(), headers);
			time++;
			// Logged at error level on every attempt, regardless of Debugger.logEnabled.
			Log.e(TAG, "time: " + time + ", result: " + netModel);
		}
		return netModel;
	}

	/**
	 * Public entry point; sends no extra headers.
	 */
	public static RemoteBitmapModel produce(NetRequest request) {
		return produce(request, null);
	}

	/**
	 * Returns null for an unsupported method or a null url.
	 */
	public static RemoteBitmapModel doHttp(String method, String urlStr, String data, Map<String, String> headers) {
		HttpURLConnection mHttpConnection = null;
		PrintWriter pw = null;
		InputStream inputStream = null;
		// These checks come before logging and tracking, so rejected calls produce no onRequest
		// event.
		if (!isSupportMethod(method)) {
			return null;
		}

		if (urlStr == null) {
			return null;
		}

		URL url;
		RemoteBitmapModel model;
		if (Debugger.logEnabled) {
			Log.d(TAG, "------start-------");
			Log.d(TAG, "url:" + urlStr + ", method:" + method);
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					Log.d(TAG, entry.getKey() + ":" + entry.getValue());
				}
			}
			Log.d(TAG, "body:" + data);
		}

		// Base for the elapsed milliseconds passed to every onResponse and onConnectFailed call.
		long startTime = System.currentTimeMillis();
		// Stays empty without a tracker; otherwise the same id links onRequest to the matching
		// onResponse or onConnectFailed.
		String trackId = "";
		if (PassStatistics.httpTrackCallback != null) {
			trackId = PassStatistics.httpTrackCallback.getTrackId();
			PassStatistics.httpTrackCallback.onRequest(trackId, urlStr, method, propertiesToHeaderMap(headers), data);
		}

		try {
			// The url string passes through BackendHosts.map before parsing, so the tracker sees
			// the unmapped urlStr.
			url = new URL(BackendHosts.map(urlStr));

			mHttpConnection = (HttpURLConnection) url.openConnection();
			mHttpConnection.setReadTimeout(NetworkConfig.TIMEOUT_READ());
			mHttpConnection.setConnectTimeout(NetworkConfig.TIMEOUT_CONNECT());
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					if (header != null) {
						mHttpConnection.setRequestProperty(header.getKey(), header.getValue());
					}
				}
			}
			mHttpConnection.setRequestMethod(method);

			// Only POST enables output; the body is written before connect(), and getOutputStream
			// already opens the connection, so the later connect() has no further effect in that
			// case.
			if (!METHOD_POST.equalsIgnoreCase(method)) {
				mHttpConnection.setDoInput(true);
				mHttpConnection.setDoOutput(false);
			} else {
				mHttpConnection.setDoInput(true);
				mHttpConnection.setDoOutput(true);
				if (!TextUtils.isEmpty(data)) {
					mHttpConnection.setUseCaches(false);
					pw = new PrintWriter(mHttpConnection.getOutputStream());
					pw.write(data);
					pw.flush();
				}
			}

			mHttpConnection.connect();

			int responseCode = mHttpConnection.getResponseCode();
			// Any status other than 200, including other 2xx or redirects left unfollowed, returns
			// a model with no bitmap; the tracker gets the code but no response headers.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				if (PassStatistics.httpTrackCallback != null) {
					PassStatistics.httpTrackCallback.onResponse(trackId, urlStr, method, propertiesToHeaderMap(headers), data, responseCode, null, null, System.currentTimeMillis() - startTime);
				}
				return new RemoteBitmapModel(null, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
			}

			// Any failure while reading or decoding the image is reported as a decode error
			try {
				inputStream = mHttpConnection.getInputStream();
				// Returns null rather than throwing when the bytes are not a decodable image,
				// which the null check below handles.
				Bitmap tmpBitmap = BitmapFactory.decodeStream(inputStream);
				Map<String, List<String>> headerFields = mHttpConnection.getHeaderFields();
				if (PassStatistics.httpTrackCallback != null) {
					PassStatistics.httpTrackCallback.onResponse(trackId, urlStr, method, propertiesToHeaderMap(headers), data, responseCode, headerFields, null, System.currentTimeMillis() - startTime);
				}
				if (tmpBitmap == null) {
					return new RemoteBitmapModel(null, "\u56fe\u7247\u9a8c\u8bc1\u7801\u89e3\u6790\u5931\u8d25");
				}
				if (Debugger.logEnabled) {
					Log.d(TAG, "image:" + "(" + tmpBitmap.getWidth() + ", " + tmpBitmap.getHeight() + ")");
					Log.d(TAG, "------end-------");
				}
				// The model keeps the result of Util.compress and the decoded bitmap is then
				// recycled; an empty message marks success.
				model = new RemoteBitmapModel(Util.compress(tmpBitmap), "");
				tmpBitmap.recycle();
				return model;
			} catch (Exception e) {
				e.printStackTrace();
				return new RemoteBitmapModel(null, "\u56fe\u7247\u9a8c\u8bc1\u7801\u89e3\u6790\u5931\u8d25");
			}
		} catch (ConnectTimeoutException ex) {
			if (PassStatistics.httpTrackCallback != null) {
				PassStatistics.httpTrackCallback.onConnectFailed(trackId, urlStr, method, propertiesToHeaderMap(headers), data, true, ex, System.currentTimeMillis() - startTime);
			}
			ex.printStackTrace();
			model = new RemoteBitmapModel(null, "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
		} catch (HttpHostConnectException ex) {
			if (PassStatistics.httpTrackCallback != null) {
				PassStatistics.httpTrackCallback.onConnectFailed(trackId, urlStr, method, propertiesToHeaderMap(headers), data, false, ex, System.currentTimeMillis() - startTime);
			}
			ex.printStackTrace();
			model = new RemoteBitmapModel(null, "\u4e3b\u673a\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
		} catch (SSLHandshakeException ex) {
			if (PassStatistics.httpTrackCallback != null) {
				PassStatistics.httpTrackCallback.onConnectFailed(trackId, urlStr, method, propertiesToHeaderMap(headers), data, false, ex, System.currentTimeMillis() - startTime);
			}
			ex.printStackTrace();
			String tip = "\u7f51\u7edc\u8fde\u63a5\u53d7\u9650\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
			// An empty message or the literal text "null" keeps the default tip; two known
			// certificate phrases select specific tips, and any other message is appended in
			// square brackets.
			if (!TextUtils.isEmpty(ex.getMessage()) && !"null".equals(ex.getMessage())) {
				if (ex.getMessage().contains("Trust anchor for certification path not found")) {
					tip = "\u7f51\u7edc\u8fde\u63a5\u53d7\u9650\uff0c\u8bf7\u5207\u6362\u81f3\u53ef\u4fe1\u7684\u7f51\u7edc\u73af\u5883";
				} else if (ex.getMessage().contains("Could not validate certificate")) {
					tip = "\u7f51\u7edc\u8fde\u63a5\u53d7\u9650\uff0c\u8bf7\u68c0\u67e5\u60a8\u624b\u673a\u7684\u65f6\u95f4\u662f\u5426\u8bbe\u7f6e\u6b63\u5e38";
				} else {
					tip = "\u7f51\u7edc\u8fde\u63a5\u53d7\u9650\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5" + '[' + ex.getMessage() + ']';
				}
			}
			model = new RemoteBitmapModel(null, tip);
		} catch (ClientProtocolException ex) {
			if (PassStatistics.httpTrackCallback != null) {
				PassStatistics.httpTrackCallback.onConnectFailed(trackId, urlStr, method, propertiesToHeaderMap(headers), data, false, ex, System.currentTimeMillis() - startTime);
			}
			ex.printStackTrace();
			model = new RemoteBitmapModel(null, "\u7f51\u7edc\u8bf7\u6c42\u91cd\u5b9a\u5411\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
		} catch (UnknownHostException e) {
			if (PassStatistics.httpTrackCallback != null) {
				PassStatistics.httpTrackCallback.onConnectFailed(trackId, urlStr, method, propertiesToHeaderMap(headers), data, false, e, System.currentTimeMillis() - startTime);
			}
			e.printStackTrace();
			model = new RemoteBitmapModel(null, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
		} catch (Exception ex) {
			if (PassStatistics.httpTrackCallback != null) {
				PassStatistics.httpTrackCallback.onConnectFailed(trackId, urlStr, method, propertiesToHeaderMap(headers), data, false, ex, System.currentTimeMillis() - startTime);
			}
			ex.printStackTrace();
			String tip = "\u7f51\u7edc\u8bf7\u6c42\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
			// Same rule as the SSL case: a usable exception message is appended in brackets,
			// otherwise the plain tip is used.
			if (!TextUtils.isEmpty(ex.getMessage()) && !"null".equals(ex.getMessage())) {
				tip = "\u7f51\u7edc\u8bf7\u6c42\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5" + '[' + ex.getMessage() + ']';
			}
			model = new RemoteBitmapModel(null, tip);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (pw != null) {
				pw.close();
			}

			if (mHttpConnection != null) {
				mHttpConnection.disconnect();
			}
		}
		return model;
	}

	/**
	 * Wraps each single header value in a one-element list for the tracker; a null map gives a new
	 * empty map.
	 */
	private static Map<String, List<String>> propertiesToHeaderMap(Map<String, String> properties) {
		Map<String, List<String>> headerMap = new HashMap<>();
		if (properties != null) {
			for (Map.Entry<String, String> entry :  properties.entrySet()) {
				headerMap.put(entry.getKey(), Collections.singletonList(entry.getValue()));
			}
		}
		return headerMap;
	}

	/**
	 * 构造返回值
	 */
	private static String buildResponse(int errno, String errmsg) {
		return buildResponse(errno, errmsg, "");
	}

	/**
	 * 构造返回值
	 */
	private static String buildResponse(int errno, String errmsg, String data) {
		// Keys are unquoted and values are not escaped; buildResponse(1, "x") gives
		// {errno:"1",errmsg:"x",data:""}.
		return "{errno:\"" + errno + "\"," + "errmsg:\"" + errmsg + "\"," + "data:\"" + data + "\"}";
	}

	/**
	 * 是否支持的http方法
	 * 
	 * @param method
	 *            http方法名
	 */
	private static boolean isSupportMethod(String method) {
		// A null method matches neither constant and is rejected.
		return METHOD_GET.equalsIgnoreCase(method) || METHOD_POST.equalsIgnoreCase(method);
	}
}
