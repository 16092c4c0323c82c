/*
 * Draws the source through a clamped BitmapShader into a new ARGB_8888 bitmap of the same size, as
 * one rounded rectangle inset by margin on every side. The pixels outside that rectangle stay
 * transparent.
 */
package com.example.wk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Picasso transformation: rounds the corners by radius, inside a transparent margin. */
public class RoundedTransformation implements Transformation {
	private final int radius;
	private final int margin;

	public RoundedTransformation(int radius, int margin) {
		this.radius = radius;
		this.margin = margin;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawRoundRect(new RectF(margin, margin, source.getWidth() - margin,
				source.getHeight() - margin), radius, radius, paint);
		// Picasso expects a transformation that returns a new bitmap to recycle its input.
		source.recycle();
		return output;
	}

	@Override
	public String key() {
		// Both values are in the key, so Picasso caches differently rounded results apart.
		return "rounded(radius=" + radius + ", margin=" + margin + ")";
	}
}
