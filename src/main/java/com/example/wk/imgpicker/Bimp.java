package com.example.wk.imgpicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos chosen for sending: their paths (at most MAX) and bitmaps.
 */
public class Bimp {
	public static final int MAX = 9;
	public static List<String> drr = new ArrayList<String>();
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	/** Decodes the image at path, halved until it fits in 1000 x 1000 pixels. */
	public static Bitmap revitionImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int i = 1;
		while (options.outWidth / i > 1000 || options.outHeight / i > 1000) {
			i *= 2;
		}
		options.inSampleSize = i;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
