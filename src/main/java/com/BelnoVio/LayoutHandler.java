package com.BelnoVio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Message 0: lays the shown sprite window out again with the size its GIF gave. */
final class LayoutHandler extends Handler {

  private final FloatingGifAd ad;

  LayoutHandler(FloatingGifAd ad) {
    super(Looper.getMainLooper());
    this.ad = ad;
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.what == 0 && ad.isShowing()) {
      ad.showWindow();
    }
  }
}
