package com.BelnoVio;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Gets the sprite GIFs in the background; then, on the main thread, shows the sprite at the place
 * start() moved it to (if it is still wanted) and starts fetching the ads.
 */
final class InitAdsTask extends AsyncTask<String, Void, Void> {

  private final FloatingGifAd ad;

  InitAdsTask(FloatingGifAd ad, Context context) {
    this.ad = ad;
  }

  @Override
  protected Void doInBackground(String... urls) {
    ad.downloadGifs(urls[0]);
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    ad.finishGifTask();
    ad.gotGif = true;
    if (ad.running) {
      ad.snapToEdge(ad.layoutParams.x);
      ad.showWindow();
    }
    ad.startBackgroundThread();
  }
}
