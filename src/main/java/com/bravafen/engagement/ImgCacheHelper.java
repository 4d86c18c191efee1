/*
 * Wraps the Universal Image Loader singleton. initImageLoader configures it and creates the single
 * helper instance; the static methods then display, load or clear images. fetchImage groups
 * requests by URI: the first caller for a URI starts one asynchronous load, and later callers only
 * join that URI's handler list. The shared listener passes the start, the bitmap or the failure to
 * every queued handler. Completion or failure removes the entry, so a later fetch starts a new
 * load.
 */
package com.bravafen.engagement;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.bravafen.engagement.module.Module;
import com.bravafen.engagement.precache.ImgHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ImgCacheHelper implements Module {
	/**
	 * In megabytes: 100 * 1024 * 1024 gives 104857600 bytes.
	 */
	private static final int DISK_CACHE_SIZE = 100;
	private static ImgCacheHelper instance;
	/**
	 * Pending handlers per URI, guarded by locking on the map itself. The 300 is initial capacity,
	 * not a limit.
	 */
	private HashMap<String, List<ImgHandler>> requests = new LinkedHashMap<String, List<ImgHandler>>(300);

	/**
	 * The listener passes on only the URI, so results are matched back to their handlers through
	 * requests.
	 */
	private SimpleImageLoadingListener imageListener = new SimpleImageLoadingListener() {
		public void onLoadingStarted(String imageUri, View view) {
			ImgCacheHelper.this.onLoadingStarted(imageUri);
		}

		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			ImgCacheHelper.this.handleBitmap(imageUri, loadedImage);
		}

		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			ImgCacheHelper.this.handleUnableToFetchBitmap(imageUri);
		}

	};

	/**
	 * Must run before fetchImage or getInstance, which throw otherwise. Each call replaces the
	 * instance and drops any pending requests.
	 */
	public static void initImageLoader(Context context) {
		instance = new ImgCacheHelper();
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// MIN_PRIORITY is 1, so loader threads run at priority 3.
		config.threadPriority(Thread.MIN_PRIORITY + 2);
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(DISK_CACHE_SIZE * 1024 * 1024); // 100 MiB
		config.defaultDisplayImageOptions(defaultOptions);
		// With LIFO, the most recently queued load runs first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);

		ImageLoader.getInstance().init(config.build());
	}

	public static void clearCache() {
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
	}

	public static void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	public static void fetchImage(ImgHandler handler, String imageUri) {
		if (instance == null) {
			throw new RuntimeException("ImgCacheHelper not initialized");
		} else {
			instance._fetchImage(handler, imageUri);
		}
	}

	public static Bitmap getLocalImage(String fileName) {
		return ImageLoader.getInstance().loadImageSync("file://" + fileName);
	}

	public static Bitmap getLocalImageFromDisk(String fileName) {
		fileName = "file://" + fileName;
		// Both cache entries are evicted first, so the bitmap is decoded from the file as it is
		// now.
		MemoryCacheUtils.removeFromCache(fileName, ImageLoader.getInstance().getMemoryCache());
		DiskCacheUtils.removeFromCache(fileName, ImageLoader.getInstance().getDiskCache());
		return ImageLoader.getInstance().loadImageSync(fileName);
	}

	public static ImgCacheHelper getInstance() {
		if (instance == null) {
			throw new RuntimeException("ImgCacheHelper not initialized");
		}
		return instance;
	}

	private ImgCacheHelper() {
	}

	private void _fetchImage(ImgHandler handler, String imageUri) {
		synchronized (requests) {
			// Holding the lock during the check keeps two callers from both finding the URI absent
			// and starting two loads.
			if (!requests.containsKey(imageUri)) {
				List<ImgHandler> requestHandlers = new ArrayList<ImgHandler>();
				requestHandlers.add(handler);
				requests.put(imageUri, requestHandlers);
				Log.d("LOADER", "fetching image::" + imageUri);
				ImageLoader.getInstance().loadImage(imageUri, this.imageListener);
			}
			else {
				List<ImgHandler> requestHandlers = requests.get(imageUri);
				requestHandlers.add(handler);	
			}
		}
	}

	private void onLoadingStarted(String imageUri) {
		// Reads without the lock and leaves the entry in place, because completion or failure
		// still needs these handlers.
		List<ImgHandler> requestHandlers = requests.get(imageUri);
		if (requestHandlers != null && !requestHandlers.isEmpty()) {
			for (ImgHandler handler : requestHandlers) {
				handler.imageLoadInitiated(imageUri);
			}
		}
	}

	private void handleBitmap(String imageUri, Bitmap loadedImage) {
		List<ImgHandler> requestHandlers;
		synchronized (requests) {
			// The entry is removed under the lock, and handlers are called only after the lock is
			// released. A fetch of this URI arriving after the removal starts a fresh load.
			requestHandlers = requests.remove(imageUri);
		}

		if (requestHandlers != null && !requestHandlers.isEmpty()) {
			for (ImgHandler handler : requestHandlers) {
				handler.handleBitmap(loadedImage, imageUri);
			}
		}
	}

	private void handleUnableToFetchBitmap(String imageUri) {
		List<ImgHandler> requestHandlers;
		synchronized (requests) {
			requestHandlers = requests.remove(imageUri);
		}

		if (requestHandlers != null && !requestHandlers.isEmpty()) {
			for (ImgHandler handler : requestHandlers) {
				handler.handleUnableToFetchBitmap(imageUri);
			}
		}
	}
}
