/*
 * Worker-pool task that fetches one request's bitmap through the loader's disk cache, then posts a
 * BitmapDisplayer to the loader's handler so the view is set on that handler's thread.
 */
package com.landadex.lanetott_2;

import android.graphics.Bitmap;

final class BitmapLoader implements Runnable {
	ImageRequest request;
	final boolean cancelled;
	final ImageLoader loader;

	BitmapLoader(ImageLoader loader, ImageRequest request) {
		this.loader = loader;
		cancelled = false;
		this.request = request;
	}

	public final void run() {
		try {
			// Staleness is checked before and after the fetch, so a view rebound to another URL
			// during a slow download is not handed the old image; any Throwable, including
			// out-of-memory errors, is only printed.
			if (!loader.isStale(request)) {
				Bitmap bitmap = loader.cache.getBitmap((String)request.urlRef.get());
				if (!loader.isStale(request)) {
					BitmapDisplayer displayer = new BitmapDisplayer(loader, bitmap, request);
					loader.handler.post(displayer);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
