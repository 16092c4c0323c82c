package com.example.wk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * Decodes a drawable scaled down by a power of two so it keeps at most maxNumOfPixels pixels
	 * and, where possible, a shorter side of at least minSideLength (-1: no limit).
	 */
	public static Bitmap getBitmapById(Context context, int resId, int minSideLength, int maxNumOfPixels) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opts);
		int sample = maxNumOfPixels == -1 ? 1
				: (int) Math.ceil(Math.sqrt((double) opts.outWidth * opts.outHeight / maxNumOfPixels));
		if (minSideLength != -1 && maxNumOfPixels == -1) {
			sample = Math.max(1, Math.min(sample, Math.min(opts.outWidth, opts.outHeight) / minSideLength));
		}
		opts.inSampleSize = 1;
		while (opts.inSampleSize < sample) {
			opts.inSampleSize <<= 1;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, opts);
	}
}
