package com.BelnoVio;

/** Fetches the gallery list and the ads, then their pictures. */
final class BackgroundRunnable implements Runnable {

  private final FloatingGifAd ad;

  BackgroundRunnable(FloatingGifAd ad) {
    this.ad = ad;
  }

  @Override
  public void run() {
    ad.fetchGallery();
    ad.fetchAds();
    ad.downloadResources();
  }
}
