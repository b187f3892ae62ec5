package zm.life.style.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载图片. Downloads images on background threads and keeps them in a memory cache shared by
 * every loader (cleared by CacheHelper.cleanRunningCache). Results come back on the main thread.
 * While the loader is locked (a list being scrolled), requested loads are held back; on unlock they
 * run, except those whose position is outside the range last given to setLoadLimit.
 */
public class SyncImageLoader {

	private static final int CONNECT_TIMEOUT = 6000;
	private static final int READ_TIMEOUT = 10000;
	private static final int LOAD_THREADS = 3;

	/**
	 * url -> bitmap. Soft references let the system take the bitmaps back when memory runs low.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private static ExecutorService executor;

	private final Object lock = new Object();
	private boolean allowLoad = true;
	private boolean limited = false;
	private int startLoadLimit = 0;
	private int stopLoadLimit = 0;
	/**
	 * Loads asked for while locked, in the order asked.
	 */
	private final List<LoadRequest> pending = new ArrayList<LoadRequest>();

	private Handler handler;

	public interface OnImageLoadListener {
		/**
		 * Called on the main thread. bitmap is null when the download or decoding failed.
		 */
		void onImageLoad(int position, Bitmap bitmap, ImageView imageView);
	}

	private static class LoadRequest {
		final int position;
		final String url;
		final OnImageLoadListener listener;
		final ImageView imageView;

		LoadRequest(int position, String url, OnImageLoadListener listener, ImageView imageView) {
			this.position = position;
			this.url = url;
			this.listener = listener;
			this.imageView = imageView;
		}
	}

	public SyncImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * Back to the first state for a new list: unlocked and without a load limit. Loads held back for
	 * the previous list are dropped, as their positions no longer mean the same items.
	 */
	public void restore() {
		synchronized (lock) {
			limited = false;
			allowLoad = true;
			pending.clear();
		}
	}

	/**
	 * Holds back loads from now on, including queued ones that have not started yet.
	 */
	public void lock() {
		synchronized (lock) {
			allowLoad = false;
		}
	}

	/**
	 * Lets loads run again; the held-back ones inside the load limit start now.
	 */
	public void unlock() {
		synchronized (lock) {
			allowLoad = true;
			runPending();
		}
	}

	/**
	 * From now on only positions from start to end (both included) are loaded. An end before start
	 * (an empty list) lets nothing load.
	 */
	public void setLoadLimit(int start, int end) {
		synchronized (lock) {
			startLoadLimit = start;
			stopLoadLimit = end;
			limited = true;
		}
	}

	public void clearCacheBitmap() {
		clearCache();
	}

	/**
	 * The cached bitmap of url, or null when it was never loaded or has been reclaimed.
	 */
	public Bitmap getCacheBitmap(String url) {
		if (url == null) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(url);
			if (ref == null) {
				return null;
			}
			Bitmap bitmap = ref.get();
			if (bitmap == null || bitmap.isRecycled()) {
				imageCache.remove(url);
				return null;
			}
			return bitmap;
		}
	}

	/**
	 * A cached image is handed to the listener at once (posted to the main thread); otherwise the
	 * download is queued, or held back while locked. The listener gets the given position and
	 * imageView back.
	 */
	public void loadImage(int position, String url, OnImageLoadListener listener, ImageView imageView) {
		Bitmap cached = getCacheBitmap(url);
		if (cached != null) {
			deliver(listener, position, cached, imageView);
			return;
		}
		LoadRequest request = new LoadRequest(position, url, listener, imageView);
		synchronized (lock) {
			if (allowLoad) {
				submit(request);
			} else {
				pending.add(request);
			}
		}
	}

	/**
	 * Called holding lock, while unlocked.
	 */
	private void runPending() {
		for (LoadRequest request : pending) {
			submit(request);
		}
		pending.clear();
	}

	private void submit(final LoadRequest request) {
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					if (!allowLoad) {
						// Locked after it was queued: wait for the next unlock.
						pending.add(request);
						return;
					}
					if (limited && (request.position < startLoadLimit || request.position > stopLoadLimit)) {
						return;
					}
				}
				// An earlier load of the same url may have filled the cache meanwhile.
				Bitmap bitmap = getCacheBitmap(request.url);
				if (bitmap == null) {
					bitmap = download(request.url);
					if (bitmap != null) {
						synchronized (imageCache) {
							imageCache.put(request.url, new SoftReference<Bitmap>(bitmap));
						}
					}
				}
				deliver(request.listener, request.position, bitmap, request.imageView);
			}
		});
	}

	private void deliver(final OnImageLoadListener listener, final int position, final Bitmap bitmap,
			final ImageView imageView) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onImageLoad(position, bitmap, imageView);
			}
		});
	}

	/**
	 * Returns null on any failure (bad url, network error, HTTP error, data that is not an image).
	 */
	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = conn.getInputStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			Logger.e(e);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Empties the cache shared by all loaders. The bitmaps are not recycled, as views may still
	 * show them.
	 */
	static void clearCache() {
		synchronized (imageCache) {
			imageCache.clear();
		}
	}

	private static synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(LOAD_THREADS, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "SyncImageLoader");
					thread.setDaemon(true);
					return thread;
				}
			});
		}
		return executor;
	}
}
