/*
 * Callback that receives a Bitmap through its single onComplete method.
 */
package com.fenrivel.base.interfaces;

import android.graphics.Bitmap;

public interface IBitmapResult {
    void onComplete(Bitmap bitmap);
}
