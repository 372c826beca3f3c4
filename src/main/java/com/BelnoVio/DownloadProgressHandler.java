package com.BelnoVio;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

/**
 * On the main thread, for ApkDownloadTask: shows the progress, opens the installer for the
 * downloaded APK, and frees the ad for another download once it is done or failed.
 */
final class DownloadProgressHandler extends Handler {

  private final FloatingGifAd ad;

  DownloadProgressHandler(FloatingGifAd ad) {
    super(Looper.getMainLooper());
    this.ad = ad;
  }

  @Override
  public void handleMessage(Message msg) {
    ApkDownloadTask task = (ApkDownloadTask) msg.obj;
    switch (msg.what) {
      case 0:
        ad.updateDownloadNotification(task.item, msg.arg1 + "%");
        break;
      case 1:
        ad.downloadingAds.remove(task.item);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(task.path)),
            "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ad.context.startActivity(intent);
        break;
      default:
        ad.downloadingAds.remove(task.item);
        break;
    }
  }
}
