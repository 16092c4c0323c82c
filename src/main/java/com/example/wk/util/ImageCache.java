package com.example.wk.util;

import android.content.Context;

import java.io.File;

/** The cache settings an ImageFetcher takes: a disk folder and the memory cache's share. */
public class ImageCache {

	public static class ImageCacheParams {
		public File diskCacheDir;
		public int memCacheSize = 5 * 1024 * 1024;

		/** uniqueName is a folder in the external cache dir (the internal one when there is none). */
		public ImageCacheParams(Context context, String uniqueName) {
			File base = context.getExternalCacheDir();
			diskCacheDir = new File(base != null ? base : context.getCacheDir(), uniqueName);
		}

		/** percent (0.05 to 0.8) of the app's memory. */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}
}
