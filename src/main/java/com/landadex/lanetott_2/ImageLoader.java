/*
 * Holds the shared state for image loading: pendingTags maps each ImageView to the URL it should
 * show, and isStale compares a request against that map. Fetches run on a pool of five threads and
 * post their results through handler.
 */
package com.landadex.lanetott_2;

import android.content.Context;
import android.os.Handler;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {
	/**
	 * Views are weak keys, so discarded views drop out of the map; the synchronized wrapper lets
	 * worker and UI threads read it together.
	 */
	Map pendingTags = Collections.synchronizedMap(new WeakHashMap());
	/**
	 * Bound to the Looper of the thread that constructs the loader, which is where BitmapDisplayer
	 * runs.
	 */
	Handler handler = new Handler();
	ExecutorService executor;
	DiskCache cache;

	public ImageLoader(Context context) {
		cache = new DiskCache(context);
		// at most 5 threads for downloading images
		executor = Executors.newFixedThreadPool(5);
	}

	final boolean isStale(ImageRequest request) {
		String tag = (String)pendingTags.get(request.viewRef.get());
		// For example, a view now tagged "b" makes a request for "a" stale, and so does a view
		// with no tag.
		return tag == null || !tag.equals(request.urlRef.get());
	}
}
