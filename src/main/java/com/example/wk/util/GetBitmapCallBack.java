/*
 * Callback for a delivered bitmap with its path, a deletion by int position, and a big-image
 * event.
 */
package com.example.wk.util;

import android.graphics.Bitmap;

public interface GetBitmapCallBack {
    void onGetBitmap(Bitmap bitmap, String path);
    void onDeleteBitmap(int pos);
    void onBigImage();
}
