/*
 * Runs on the loader's handler thread and puts a fetched bitmap into the request's view, unless
 * that view has since been bound to another URL or the bitmap is null.
 */
package com.landadex.lanetott_2;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class BitmapDisplayer implements Runnable {
	ImageRequest request;
	Bitmap bitmap;
	final ImageLoader loader;

	public BitmapDisplayer(ImageLoader loader, Bitmap bitmap, ImageRequest request) {
		this.loader = loader;
		this.bitmap = bitmap;
		this.request = request;
	}

	public final void run() {
		if (!loader.isStale(request)) {
			if (bitmap != null) {
				((ImageView)request.viewRef.get()).setImageBitmap(bitmap);
			}
		}
	}
}
