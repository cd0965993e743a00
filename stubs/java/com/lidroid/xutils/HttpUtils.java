// Stand-in for xUtils 2's HttpUtils: a small working replacement written from this app's calls, on the JVM's
// HttpURLConnection. Requests run on a background thread; the callbacks come on the main thread.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * send and download return nothing in this stub, so a request cannot be cancelled, unlike xUtils,
 * whose versions return an HttpHandler for that; this stub also never calls onStart on the
 * callback.
 */
public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** Successful GET replies by URL: {time received in ms, body}. */
	private static final Map<String, Object[]> GET_CACHE = new HashMap<String, Object[]>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** How long (ms) a GET reply may be reused by this instance; 0, the default, never reuses one. */
	private long currentHttpCacheExpiry;

	public void configCurrentHttpCacheExpiry(long currentHttpCacheExpiry) {
		this.currentHttpCacheExpiry = currentHttpCacheExpiry;
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpMethod method, String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final String target = method == HttpMethod.GET && params != null
				? url + (url.contains("?") ? "&" : "?") + params.toQueryString() : url;
		final long expiry = currentHttpCacheExpiry;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				if (method == HttpMethod.GET && expiry > 0) {
					Object[] hit;
					synchronized (GET_CACHE) {
						hit = GET_CACHE.get(target);
					}
					if (hit != null && System.currentTimeMillis() - (Long) hit[0] < expiry) {
						deliverSuccess(callBack, (String) hit[1]);
						return;
					}
				}
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(target).openConnection();
					if (method == HttpMethod.POST) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						(params != null ? params : new RequestParams()).writeBody(conn);
					}
					if (!isOk(conn, callBack)) {
						return;
					}
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					copy(conn.getInputStream(), bytes, -1, null);
					String body = bytes.toString("UTF-8");
					if (method == HttpMethod.GET) {
						synchronized (GET_CACHE) {
							GET_CACHE.put(target, new Object[] { System.currentTimeMillis(), body });
						}
					}
					deliverSuccess(callBack, body);
				} catch (IOException e) {
					deliverFailure(callBack, new HttpException(e), e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/** Streams url into the file at target, reporting progress through onLoading(total, current, false). */
	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					if (!isOk(conn, callBack)) {
						return;
					}
					File file = new File(target);
					copy(conn.getInputStream(), new FileOutputStream(file), conn.getContentLengthLong(), callBack);
					deliverSuccess(callBack, file);
				} catch (IOException e) {
					deliverFailure(callBack, new HttpException(e), e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/** A status outside 2xx is reported as a failure. */
	private boolean isOk(HttpURLConnection conn, RequestCallBack<?> callBack) throws IOException {
		int code = conn.getResponseCode();
		if (code >= 200 && code < 300) {
			return true;
		}
		String msg = conn.getResponseMessage();
		deliverFailure(callBack, new HttpException(code + " " + msg), msg);
		return false;
	}

	/** Copies and closes both streams; with a callBack, posts onLoading after each chunk. */
	private void copy(InputStream in, OutputStream out, final long total, final RequestCallBack<?> callBack)
			throws IOException {
		try {
			byte[] buf = new byte[8192];
			long current = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				current += n;
				if (callBack != null) {
					final long now = current;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(total, now, false);
						}
					});
				}
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private <T> void deliverSuccess(final RequestCallBack<T> callBack, final T result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private void deliverFailure(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
