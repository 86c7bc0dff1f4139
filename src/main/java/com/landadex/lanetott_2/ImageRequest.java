/*
 * Bundles the URL and target view of one image load, both held weakly, for BitmapLoader and
 * BitmapDisplayer.
 */
package com.landadex.lanetott_2;

import java.lang.ref.WeakReference;

final class ImageRequest {
	public WeakReference urlRef;
	public WeakReference viewRef;
	final ImageLoader loader;

	public ImageRequest(ImageLoader loader, WeakReference urlRef, WeakReference viewRef) {
		this.loader = loader;
		this.urlRef = urlRef;
		this.viewRef = viewRef;
	}
}
