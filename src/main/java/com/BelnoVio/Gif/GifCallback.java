package com.BelnoVio.Gif;

import android.graphics.Bitmap;

/** Told the first frame of each GIF that a GifView is given. */
public interface GifCallback {
  void onBitmapReady(Bitmap bitmap);
}
