/*
 * Looks up and fetches bitmaps keyed by URL, using a caller-supplied map of soft references as the
 * memory cache. Every read and write of that map holds its lock. setCache2File chooses whether
 * getBitmapFromUrl goes through a file in cachedDir or decodes straight from the network.
 */
package com.example.wk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.wk.application.AppApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Map;

/** Fetches bitmaps for AsyncBitmapLoader2: memory, then the file cache (named by url MD5), then the net. */
public class LoaderImpl {
	private Map<String, SoftReference<Bitmap>> imageCache;
	private boolean cache2File;
	/**
	 * Defaults to the app's internal cache folder when the instance is created.
	 */
	public String cachedDir = AppApplication.getIns().getCacheDir().getAbsolutePath();

	public LoaderImpl(Map<String, SoftReference<Bitmap>> imageCache) {
		this.imageCache = imageCache;
	}

	public void setCache2File(boolean flag) {
		cache2File = flag;
	}

	public void setCachedDir(String dir) {
		cachedDir = dir;
	}

	public Bitmap getBitmapFromMemory(String url) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(url);
			// A soft reference can be cleared by the collector, so null means either never loaded
			// or since reclaimed.
			return ref == null ? null : ref.get();
		}
	}

	public Bitmap getBitmapFromUrl(String url) {
		Bitmap bitmap;
		try {
			if (cache2File) {
				String name = MD5Util.toMD5(url);
				File file = new File(cachedDir, name);
				if (!file.exists()) {
					// The file is written as ".tmp" and then renamed, so a partial download never
					// has the final name.
					new FileUtil().writeToSDfromInput(cachedDir, name + ".tmp", HttpUtils_2.getStreamFromURL(url))
							.renameTo(file);
				}
				bitmap = BitmapFactory.decodeFile(file.getPath());
			} else {
				InputStream in = HttpUtils_2.getStreamFromURL(url);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On an I/O error nothing is cached and null is returned.
			return null;
		}
		// A failed decode is not cached, so the next call tries the URL again.
		if (bitmap != null) {
			synchronized (imageCache) {
				imageCache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}
}
