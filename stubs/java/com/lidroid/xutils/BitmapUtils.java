// Stand-in for xUtils 2's BitmapUtils: a small working replacement written from this app's calls.
// display(view, url) loads an http(s) URL, a file: URI or a local path on a background thread and sets the
// bitmap on the main thread (an ImageView's image, any other view's background), with a small memory cache.
package com.lidroid.xutils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class BitmapUtils {

	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BitmapUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * This stub keeps only this memory cache of 40 bitmaps. xUtils' BitmapUtils also keeps a disk
	 * cache.
	 */
	private static final int MEMORY_CACHE_SIZE = 40;

	/** Loaded bitmaps by URL, least recently used first: {bitmap, time loaded in ms}. */
	private static final Map<String, Object[]> MEMORY_CACHE = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
			return size() > MEMORY_CACHE_SIZE;
		}
	};

	/** The URL each view asked for last (main thread only), so a recycled list row shows its own image. */
	private static final Map<View, String> WANTED = new WeakHashMap<View, String>();

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int defaultLoadingImage;
	private long defaultCacheExpiry = Long.MAX_VALUE;
	/** Raised by cancel(); a load delivers only if no cancel() came after its display(). */
	private int generation;
	private boolean paused;
	private final List<Runnable> heldDeliveries = new ArrayList<Runnable>();

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void configDefaultLoadingImage(int resId) {
		defaultLoadingImage = resId;
	}

	/** How long (ms) a bitmap in the memory cache may be shown again before it is loaded anew. */
	public void configDefaultCacheExpiry(long defaultCacheExpiry) {
		this.defaultCacheExpiry = defaultCacheExpiry;
	}

	public void clearMemoryCache() {
		synchronized (MEMORY_CACHE) {
			MEMORY_CACHE.clear();
		}
	}

	/** Stops delivering the loads still pending on this instance. */
	public void cancel() {
		generation++;
		heldDeliveries.clear();
	}

	/** Holds finished loads back until resumeTasks(); used by PauseOnScrollListener. */
	public void pauseTasks() {
		// Only the delivery of finished loads waits here, and loading goes on. In xUtils,
		// BitmapUtils' load tasks themselves wait while paused.
		paused = true;
	}

	public void resumeTasks() {
		paused = false;
		List<Runnable> held = new ArrayList<Runnable>(heldDeliveries);
		heldDeliveries.clear();
		for (Runnable delivery : held) {
			delivery.run();
		}
	}

	public void display(final View container, final String url) {
		final int startedIn = generation;
		WANTED.put(container, url);
		Object[] hit;
		synchronized (MEMORY_CACHE) {
			hit = MEMORY_CACHE.get(url);
		}
		if (hit != null && System.currentTimeMillis() - (Long) hit[1] < defaultCacheExpiry) {
			show(container, (Bitmap) hit[0]);
			return;
		}
		if (defaultLoadingImage != 0) {
			if (container instanceof ImageView) {
				((ImageView) container).setImageResource(defaultLoadingImage);
			} else {
				container.setBackgroundResource(defaultLoadingImage);
			}
		}
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				synchronized (MEMORY_CACHE) {
					MEMORY_CACHE.put(url, new Object[] { bitmap, System.currentTimeMillis() });
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (startedIn != generation) {
							return;
						}
						if (paused) {
							heldDeliveries.add(this);
						} else if (url.equals(WANTED.get(container))) {
							show(container, bitmap);
						}
					}
				});
			}
		});
	}

	private void show(View container, Bitmap bitmap) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	/** Returns null when the image cannot be had. */
	private static Bitmap load(String url) {
		try {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					if (conn.getResponseCode() / 100 != 2) {
						return null;
					}
					InputStream in = conn.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
			}
			return BitmapFactory.decodeFile(url.startsWith("file:") ? Uri.parse(url).getPath() : url);
		} catch (Exception e) {
			return null;
		}
	}
}
