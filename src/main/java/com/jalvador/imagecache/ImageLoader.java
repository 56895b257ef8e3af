/*
 * Loads remote images into views through two caches: an in-memory LRU keyed by URL and weighed in
 * bytes, and, when enabled, PNG files under imagecache in the external cache directory. display
 * answers from getBitmap when it can. Otherwise it records a PendingImage for the view and starts
 * an ImageRequest, whose decoded body fills both caches through decodeAndCache. onRequestResult
 * applies the bitmap only if the view still waits for that URL.
 */
package com.jalvador.imagecache;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.jalvador.net.ImageRequest;
import com.jalvador.net.RequestTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Random;

public class ImageLoader implements RequestTask.ResultCallback {
	/**
	 * Shared loader. ImageRequest decodes through getInstance, so call initInstance with a context
	 * first; otherwise the lazily built loader has no cache directory and assumes memory class 16.
	 */
	static ImageLoader instance = null;
	protected File cacheDir;
	private boolean diskCacheEnabled = false;
	public Random random;
	/**
	 * With n above 1, about one cached hit in n also refetches from the network; a value of 1
	 * never refetches.
	 */
	private int sampleSize = 1;

	/**
	 * Holds the latest request for each view. A later display for the same view replaces or
	 * removes the entry, which is how stale responses are spotted.
	 */
	Hashtable<View, PendingImage> pendingViews = null;
	private LruCache<String, Bitmap> memoryCache = null;

	public interface BitmapTransform {
		Bitmap transform(Bitmap bitmap);
	}

	class PendingImage {
		public View imageView;
		public View progressView;
		public String url;
		public float alpha = 1.0f;
		public BitmapTransform transform;
	}

	public ImageLoader(Context context) {
		initialize(false, context);
	}

	protected void setCacheContext(Context context) {
		synchronized (this) {
			if (context != null) {
				cacheDir = context.getExternalCacheDir();
			}
		}
	}

	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader(null);
		}
		return instance;
	}

	/**
	 * Builds the shared loader from a context, or only updates the cache directory of an existing
	 * one; the memory budget stays as first set.
	 */
	public static ImageLoader initInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		} else {
			instance.setCacheContext(context);
		}
		return instance;
	}

	public Bitmap display(View imageView, View progress, String url) {
		return display(imageView, progress, url, 1f, null);
	}

	public Bitmap display(View imageView, View progress, String url, float alpha, BitmapTransform transform) {
		Bitmap ret = null;
		if (url == null || url.isEmpty()) {
			return null;
		}
		boolean loadFromNetwork = true;
		ret = this.getBitmap(url);
		if (ret != null) {
			if (transform != null) {
				ret = transform.transform(ret);
			}
			// Removing the entry makes onRequestResult drop any response still in flight for an
			// earlier URL on this view.
			if (pendingViews.containsKey(imageView)) {
				pendingViews.remove(imageView);
			}
			this.applyBitmap(imageView, ret, alpha);
			loadFromNetwork = false;
			if (diskCacheEnabled) {
				// occasionally refresh a cached image from the network
				int r = random.nextInt(sampleSize);
				// Example: sampleSize 4 gives r in 0..3, so on average one hit in four keeps the
				// cached image shown and replaces it when the fresh download arrives.
				if (sampleSize != 1 && r == 0) {
					loadFromNetwork = true;
				}
			}
		}
		if (loadFromNetwork) {
			// request image from network
			PendingImage pendingImage = new PendingImage();
			pendingImage.imageView = imageView;
			pendingImage.url = url;
			pendingImage.progressView = progress;
			pendingImage.alpha = alpha;
			pendingImage.transform = transform;
			// start animating progressbar
			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
			}
			if (imageView != null) {
				synchronized (this) {
					pendingViews.put(imageView, pendingImage);
				}
				startRequest(pendingImage, url);
			}
		}
		return ret;
	}

	public Bitmap getMemoryBitmap(String url) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		synchronized (memoryCache) {
			return memoryCache.get(url);
		}
	}

	/**
	 * Decodes a downloaded image and caches it in memory under url and, with the disk cache on, as
	 * a file. Disk errors are swallowed, so the memory entry and the return value stand.
	 */
	public Bitmap decodeAndCache(String url, InputStream is) throws UnsupportedEncodingException {
		Bitmap ret = BitmapFactory.decodeStream(is);
		String namePartMD5 = URLEncoder.encode(url, "UTF-8");
		synchronized (memoryCache) {
			memoryCache.put(url, ret);
		}
		synchronized (this) {
			if (diskCacheEnabled) {
				File cacheDirWithOffset = new File(cacheDir, "imagecache");
				if (cacheDirWithOffset != null) {
					if (!cacheDirWithOffset.isDirectory()) {
						cacheDirWithOffset.mkdir();
					}
				}
				File cacheFile = new File(cacheDirWithOffset, namePartMD5);
				try {
					if (cacheFile.exists()) {
						cacheFile.delete();
					}
					FileOutputStream out = new FileOutputStream(cacheFile);
					ret.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (Exception ex) {
				}
			}
		}
		return ret;
	}

	public void enableDiskCache() {
		enableDiskCacheWithSample(1);
	}

	/**
	 * sample must be at least 1, since display passes it to Random.nextInt.
	 */
	public void enableDiskCacheWithSample(int sample) {
		diskCacheEnabled = true;
		sampleSize = sample;
	}

	@TargetApi(11)
	void applyBitmap(View imageView, Bitmap ret, float alpha) {
		if (imageView instanceof ImageView) {
			((ImageView) imageView).setImageBitmap(ret);
		}
		if (Build.VERSION.SDK_INT >= 11) {
			imageView.setAlpha(alpha);
		}
	}

	void startRequest(PendingImage pendingImage, String url) {
		ImageRequest nreq = new ImageRequest(url);
		new RequestTask(nreq, this).start(pendingImage);
	}

	@Override
	public void onRequestResult(Object result, Object data) {
		if (result == null || data == null) {
			return;
		}
		if (!(result instanceof Object[])) {
			return;
		}
		// result is the parameter array RequestTask returned from doInBackground, with the
		// PendingImage at index 0; data is the ImageRequest.
		Object[] arr = (Object[]) result;
		if (arr.length <= 0) {
			return;
		}
		PendingImage pendingImage = (PendingImage) arr[0];
		Bitmap ret = (Bitmap) ((ImageRequest) data).getResult();
		// check if imageview has been re-used by comparing the pending url 
		if (pendingViews.containsKey(pendingImage.imageView)) {
			// If the view was reused for another URL meanwhile, this result is dropped, though
			// decodeAndCache has already cached it for later displays.
			if(pendingViews.get(pendingImage.imageView).url.equals(pendingImage.url)){
				pendingViews.remove(pendingImage.imageView);
				if (pendingImage.progressView != null) {
					pendingImage.progressView.setVisibility(View.INVISIBLE);
				}
				if (ret != null) {
					if (pendingImage.transform != null) {
						ret = pendingImage.transform.transform(ret);
					}
					applyBitmap(pendingImage.imageView, ret, pendingImage.alpha);
				}
			}
		}
	}

	protected void initialize(boolean cacheToDisk, Context context) {
		diskCacheEnabled = cacheToDisk;
		pendingViews = new Hashtable<View, PendingImage>();
		// get available memory
		int memClass = 16;
		if (context != null) {
			try {
				ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
				memClass = am.getMemoryClass();
			} catch (Exception e) {
			}
		}
		// One eighth of the memory class in bytes: class 16 gives 16 * 1048576 / 8 = 2,097,152.
		final int cacheSize = 1024 * 1024 * memClass / 8;

		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@TargetApi(12)
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Weighs entries in bytes to match the budget; before API 12, row bytes times
				// height gives the same count.
				if (Build.VERSION.SDK_INT >= 12) {
					return value.getByteCount();
				} else {
					return value.getRowBytes() * value.getHeight();
				}
			}
		};
		random = new Random();
		if (context != null) {
			cacheDir = context.getExternalCacheDir();
		}
	}

	/**
	 * Checks memory first, then the disk file, which is promoted into memory on a hit. Returns
	 * null when neither holds the URL and never touches the network.
	 */
	public Bitmap getBitmap(String url) {
		// try the memory cache first, then the SD card cache
		Bitmap ret = getMemoryBitmap(url);
		if (ret != null) {
			return ret;
		}
		synchronized (this) {
			// still not found, load from SD card cache and then store in Memoery bitmap				
			if (diskCacheEnabled) {
				FileInputStream fis = null;
				try {
					String namePartMD5 = URLEncoder.encode(url, "UTF-8");
					File cacheDirWithOffset = new File(cacheDir, "imagecache");
					File cacheFile = new File(cacheDirWithOffset, namePartMD5);
					if (cacheFile.exists()) {
						fis = new FileInputStream(cacheFile);
						ret = BitmapFactory.decodeStream(fis);
						memoryCache.put(url, ret);
					}
				} catch (Exception ex) {
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception ex) {
						}
					}
				}
			}
			return ret;
		}
	}
}
