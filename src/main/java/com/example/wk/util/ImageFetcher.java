/*
 * Loads URLs into ImageViews through a Picasso instance, cropped to an imageSize square, with an
 * optional placeholder and fade. Until addImageCache is called it uses the shared default Picasso.
 * addImageCache swaps in a private instance whose memory cache is sized from the params and whose
 * downloader keeps each URL as a file in diskCacheDir. Every request is tagged with this fetcher,
 * so setPauseWork and setExitTasksEarly pause, resume or cancel only this fetcher's loads.
 */
package com.example.wk.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Loads images into views at a square size, through Picasso with the given ImageCache settings. */
public class ImageFetcher {
	private Context context;
	private Picasso picasso;
	private int imageSize;
	private int loadingImage;
	private boolean fadeIn = true;
	private boolean exitTasksEarly;

	public ImageFetcher(Context context, int imageSize) {
		this.context = context;
		this.imageSize = imageSize;
		// Starts on the shared default instance; closeCache compares against it to tell whether
		// this fetcher built its own.
		picasso = Picasso.with(context);
	}

	/**
	 * Requests made before this call stay on the previous instance, so it must run before
	 * loadImage.
	 */
	public void addImageCache(FragmentManager fragmentManager, final ImageCache.ImageCacheParams params) {
		picasso = new Picasso.Builder(context).memoryCache(new LruCache(params.memCacheSize))
				.downloader(new Downloader() {
					@Override
					public Response load(Uri uri, int networkPolicy) throws IOException {
						// The file name is the MD5 hex of the full URL, so each distinct URL
						// string gets its own file.
						String name = MD5Util.toMD5(uri.toString());
						File file = new File(params.diskCacheDir, name);
						boolean cached = file.exists();
						if (!cached) {
							// The download is written under a ".tmp" name and renamed afterwards,
							// so a file with the final name appears only after a complete
							// download.
							new FileUtil().writeToSDfromInput(params.diskCacheDir.getPath(), name + ".tmp",
									HttpUtils_2.getStreamFromURL(uri.toString())).renameTo(file);
						}
						// cached tells Picasso whether the bytes came from disk rather than the
						// network.
						return new Response(new FileInputStream(file), cached, file.length());
					}

					@Override
					public void shutdown() {
					}
				}).build();
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setImageSize(int size) {
		imageSize = size;
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	public void setPauseWork(boolean pauseWork) {
		if (pauseWork) {
			picasso.pauseTag(this);
		} else {
			picasso.resumeTag(this);
		}
	}

	/** While set (the screen is paused) nothing new is loaded and running loads are dropped. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
		if (exitTasksEarly) {
			picasso.cancelTag(this);
		}
	}

	/** Files are written whole as each download ends, so nothing is left to write. */
	public void flushCache() {
	}

	public void closeCache() {
		// Only an instance built by addImageCache is shut down; the shared default is left
		// running.
		if (picasso != Picasso.with(context)) {
			picasso.shutdown();
		}
	}

	public void loadImage(String url, ImageView imageView) {
		if (exitTasksEarly) {
			return;
		}
		// A blank or "null" url is passed to Picasso as null, so no download starts and only the
		// placeholder is set.
		RequestCreator request = picasso.load(StringUtil.isStringEmpty(url) ? null : url).tag(this);
		if (imageSize > 0) {
			request.resize(imageSize, imageSize).centerCrop();
		}
		if (loadingImage != 0) {
			request.placeholder(loadingImage);
		}
		if (!fadeIn) {
			request.noFade();
		}
		request.into(imageView);
	}
}
