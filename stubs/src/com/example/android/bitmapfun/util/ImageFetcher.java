// Stand-in for the image fetcher of the Android "bitmapfun" sample: hands the loading on to Picasso,
// which keeps its own cache and works off the main thread, so the cache and pause calls do nothing.
package com.example.android.bitmapfun.util;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageFetcher {

	private final Context context;
	private int loadingImage;
	private boolean fadeIn = true;

	// imageSize is not used: the ImageView scales the image.
	public ImageFetcher(Context context, int imageSize) {
		this.context = context;
	}

	public void loadImage(String url, ImageView imageView) {
		RequestCreator request = Picasso.with(context).load(url);
		if (loadingImage != 0) {
			request.placeholder(loadingImage);
		}
		if (!fadeIn) {
			request.noFade();
		}
		request.into(imageView);
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
	}

	public void setPauseWork(boolean pauseWork) {
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
	}

	public void flushCache() {
	}

	public void closeCache() {
	}
}
