/*
 * Picasso Transformation whose transform returns null for any source and whose cache key is the
 * fixed string "100".
 */
package com.example.wk.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class HeadTrance implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {

        return null;
    }

    @Override
    public String key() {
        return "100";
    }
}
