// Stand-in for the image cache of the Android "bitmapfun" sample: only its settings holder is called,
// and the settings go unused because Picasso keeps the cache (see ImageFetcher).
package com.example.android.bitmapfun.util;

import android.content.Context;

public class ImageCache {

	public static class ImageCacheParams {

		public ImageCacheParams(Context context, String uniqueName) {
		}

		public void setMemCacheSizePercent(float percent) {
		}
	}
}
