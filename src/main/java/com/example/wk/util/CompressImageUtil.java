/*
 * readPictureDegree reads the rotation a photo file's EXIF asks for, getRotate turns a bitmap by
 * it, and compressImg encodes a bitmap as JPEG within a size limit.
 */
package com.example.wk.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CompressImageUtil {

	/** The rotation (0, 90, 180, 270) that the photo's EXIF orientation asks for. */
	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A file that cannot be read, and any other orientation including mirrored ones, counts as
		// no rotation.
		return 0;
	}

	public static Bitmap getRotate(Bitmap bitmap, int degree) {
		if (degree == 0) {
			// At 0 degrees the same bitmap comes back rather than a new one.
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static ByteArrayOutputStream compressImg(Bitmap image) {
		return compressImg(image, 100);
	}

	/** JPEG of image, its quality lowered in steps of 10 (down to 10) until it fits in size KB. */
	public static ByteArrayOutputStream compressImg(Bitmap image, int size) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Integer division rounds down, so 100.9 KB counts as 100 and passes a 100 KB limit; at
		// quality 10 the output is returned even if it is still larger.
		while (baos.size() / 1024 > size && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos;
	}
}
