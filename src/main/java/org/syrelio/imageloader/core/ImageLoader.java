/*
 * Every request is identified by its key, or by its URL when it has no key. That key names the
 * memory-cache entry, and its MD5 hex names the disk file. displayImage answers from memory at
 * once; on a miss it records the key the view waits for and queues a load. A worker then decodes
 * the image, fills both caches and posts back to the main thread, where the view is set only if it
 * still waits for that key. init must run before any load, since it creates the handler and the
 * cache folder.
 */
package org.syrelio.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.syrelio.imageloader.core.listener.OnLoadingListener;
import org.syrelio.imageloader.core.loader.LocalLoader;
import org.syrelio.imageloader.core.model.UriInfo;
import org.syrelio.imageloader.util.Llog;

/**
 * Loads images by key into a disk cache (a folder in the app's cache dir) and a memory cache.
 * A request's source is, in order: its JPEG bytes, the disk cache, an http(s) URL, a local
 * file or video (LocalLoader). Work runs on a small pool; results come on the main thread.
 */
public final class ImageLoader {

	private static final ImageLoader instance = new ImageLoader();
	private static final int MAX_SIDE = 1024;

	private final String tag = getClass().getSimpleName();
	/**
	 * Three workers, so at most three decodes or downloads run at once and further requests queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final LoadingInfo.DisplayOption displayOption = new LoadingInfo.DisplayOption();
	/**
	 * The budget is an eighth of the heap in bytes, since sizeOf counts each bitmap's bytes; a
	 * 1000x750 ARGB_8888 bitmap counts 3,000,000.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	// The key each view waits for, so a recycled view does not get an older request's image.
	private final Map<ImageView, String> pendingViews = new WeakHashMap<>();
	private Handler mainHandler;
	private File cacheDir;

	private ImageLoader() {
	}

	public static ImageLoader getInstance() {
		return instance;
	}

	public void init(Context context) {
		mainHandler = new Handler(Looper.getMainLooper());
		cacheDir = new File(context.getCacheDir(), "imageloader");
		// A failed mkdirs is only logged; later writes into the folder then throw IOException,
		// which reaches the listener as a failure.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			Llog.e(tag, "Cannot create " + cacheDir);
		}
	}

	public boolean isCached(String key) {
		// Checks the disk file only, not the memory cache.
		return cacheFile(key).exists();
	}

	/** The disk-cache file of the key, whether or not it is cached yet. */
	public File getCacheFile(String key) {
		return cacheFile(key);
	}

	public void remove(String key) {
		memoryCache.remove(key);
		// delete returns false when the file is absent, which is the case this log reports.
		if (!cacheFile(key).delete()) {
			Llog.e(tag, "Not in the disk cache: " + key);
		}
	}

	/** Bytes held by the disk cache. */
	public long diskCacheSize() {
		long size = 0;
		// listFiles returns null for a missing or unreadable folder, which counts as zero; .tmp
		// files of running downloads are included.
		File[] files = cacheDir.listFiles();
		if (null != files) {
			for (File file : files) {
				size += file.length();
			}
		}
		return size;
	}

	public void clearDiskCache() {
		// Memory is emptied too, so no image outlives its file.
		memoryCache.evictAll();
		File[] files = cacheDir.listFiles();
		if (null != files) {
			for (File file : files) {
				if (!file.delete()) {
					Llog.e(tag, "Cannot delete " + file);
				}
			}
		}
	}

	public void loadImage(UriInfo uriInfo, OnLoadingListener listener) {
		// With no view attached, the result goes only to the listener and pendingViews is left
		// alone.
		load(uriInfo, null, listener);
	}

	/** Must be called on the main thread. */
	public void displayImage(ImageView imageView, UriInfo uriInfo) {
		// Must run on the main thread because pendingViews, a WeakHashMap, is also read there by
		// notifyResult's posted runnable.
		String key = keyOf(uriInfo);
		Bitmap bitmap = memoryCache.get(key);
		if (null != bitmap) {
			// Dropping the view's old wait stops an earlier, slower load from replacing this
			// cached image.
			pendingViews.remove(imageView);
			imageView.setImageBitmap(bitmap);
		} else {
			// A later call for the same view replaces this key, so only the newest request may set
			// its image.
			pendingViews.put(imageView, key);
			load(uriInfo, imageView, null);
		}
	}

	/** Saves the URL to the save path (the disk cache when it has none). */
	public void downloadImage(final UriInfo uriInfo, final OnLoadingListener listener) {
		// Unlike load, this skips the memory cache and never stores the result in it.
		notifyStarted(uriInfo, null, listener);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// With a save path the file lands outside the cache, so later loads of this key do
				// not find it there.
				File file = null != uriInfo.getSavePath() ? new File(uriInfo.getSavePath())
						: cacheFile(keyOf(uriInfo));
				try {
					download(uriInfo.getUrl(), file);
					// decodeFile returns null for a file that is not an image; the listener then
					// gets completion with a null bitmap.
					notifyResult(uriInfo, null, listener, decodeFile(file), null);
				} catch (IOException e) {
					notifyResult(uriInfo, null, listener, null, "Download failed: " + e);
				}
			}
		});
	}

	private void load(final UriInfo uriInfo, final ImageView view, final OnLoadingListener listener) {
		notifyStarted(uriInfo, view, listener);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				String message;
				try {
					bitmap = decode(uriInfo);
					// A null bitmap without an exception, such as a request with no bytes, no
					// cached file and no URL, is reported as a failure.
					message = null != bitmap ? null : "No image for " + keyOf(uriInfo);
				} catch (IOException e) {
					message = e.toString();
				}
				// Posted even for view-only requests, so a matching view leaves pendingViews.
				notifyResult(uriInfo, view, listener, bitmap, message);
			}
		});
	}

	private Bitmap decode(UriInfo uriInfo) throws IOException {
		String key = keyOf(uriInfo);
		String url = uriInfo.getUrl();
		File file = cacheFile(key);
		Bitmap bitmap = null;
		// Supplied bytes take priority over a cached file and overwrite it, so new bytes for a
		// known key replace the old image.
		if (null != uriInfo.getJpeg()) {
			byte[] jpeg = uriInfo.getJpeg();
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(jpeg);
			} finally {
				out.close();
			}
			// Decoded from the bytes already in hand, not read back from the file just written.
			bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length,
					displayOption.getBitmapOptions());
		} else if (file.exists()) {
			// A cached file comes before any network or local source, so an http image is fetched
			// only once until it is removed.
			bitmap = decodeFile(file);
		} else if (null != url && (url.startsWith("http://") || url.startsWith("https://"))) {
			download(url, file);
			bitmap = decodeFile(file);
		} else if (null != url) {
			// Any other URL goes to LocalLoader; its bitmap is saved as JPEG at quality 90, so the
			// next load takes the disk branch.
			bitmap = new LocalLoader().loadImage(new LoadingInfo(uriInfo, displayOption));
			if (null != bitmap) {
				OutputStream out = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
			}
		}
		// Only a decoded bitmap enters memory; on failure any file already written stays on disk.
		if (null != bitmap) {
			memoryCache.put(key, bitmap);
		}
		return bitmap;
	}

	/** Decodes with a power-of-two sample size so the longer side stays within MAX_SIDE. */
	private Bitmap decodeFile(File file) {
		BitmapFactory.Options options = displayOption.getBitmapOptions();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels; for a
		// non-image they are negative, so the loop below ends at once.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inSampleSize = 1;
		// Example: 4000x3000 checks 4000 at size 1 and 2000 at size 2, then 1000 at size 4, which
		// fits, giving a 1000x750 bitmap.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/** HTTP GET into a temporary file, renamed to the target once complete. */
	private void download(String url, File target) throws IOException {
		File parent = target.getParentFile();
		// The save path may be outside the cache folder, so its parent is created here.
		if (null != parent && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("Cannot create " + parent);
		}
		// Writing to a side file means decode's exists check never finds a half-finished download.
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Ten seconds to connect and thirty seconds between reads.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			// Only a complete copy gets the target name.
			if (!temp.renameTo(target)) {
				throw new IOException("Cannot rename to " + target);
			}
		} finally {
			connection.disconnect();
			// Runs on both success and failure; after a successful rename the temp file is gone,
			// so only leftovers are deleted.
			if (temp.exists() && !temp.delete()) {
				Llog.e(tag, "Cannot delete " + temp);
			}
		}
	}

	private void notifyStarted(final UriInfo uriInfo, final View view, final OnLoadingListener listener) {
		// Without a listener nothing is posted, since view-only loads need no start event.
		if (null == listener) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onLoadingStarted(uriInfo, view);
			}
		});
	}

	private void notifyResult(final UriInfo uriInfo, final ImageView view,
			final OnLoadingListener listener, final Bitmap bitmap, final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The key check drops stale results: a view reused for another key, or already
				// filled from memory, keeps its image.
				if (null != view && keyOf(uriInfo).equals(pendingViews.get(view))) {
					pendingViews.remove(view);
					// A failed load leaves the view's current image unchanged.
					if (null != bitmap) {
						view.setImageBitmap(bitmap);
					}
				}
				if (null == listener) {
					return;
				}
				if (null == message) {
					listener.onLoadingComplete(uriInfo, view, bitmap);
				} else {
					Llog.e(tag, message);
					listener.onLoadingFailed(uriInfo, view, message);
				}
			}
		});
	}

	private static String keyOf(UriInfo uriInfo) {
		// A request with neither key nor URL gets the key "null", so all such requests share one
		// entry.
		return null != uriInfo.getKey() ? uriInfo.getKey() : String.valueOf(uriInfo.getUrl());
	}

	private File cacheFile(String key) {
		try {
			StringBuilder name = new StringBuilder();
			// The 32-character hex MD5 of the key's UTF-8 bytes gives a flat file name for any
			// key, including URLs with slashes.
			for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
				name.append(String.format("%02x", b));
			}
			return new File(cacheDir, name.toString());
		} catch (NoSuchAlgorithmException | IOException e) {
			// The checked exceptions are wrapped, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
