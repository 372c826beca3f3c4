/*
 * Runs on a worker thread: the file is streamed chunk by chunk to path, whole-percent progress
 * goes to the main-thread handler as it rises, and only after the streams close is the ad's id
 * saved against its package name before the done message.
 */
package com.BelnoVio;

import com.BelnoVio.bean.AdInfo;
import com.BelnoVio.db.PackageStore;
import com.BelnoVio.model.AdItem;
import com.BelnoVio.util.Config;
import com.BelnoVio.util.StorageUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a type 2 ad's APK from its content URL into the storage dir and records it in
 * PackageStore. Tells FloatingGifAd.updateHandler: 0 progress (arg1 percent), 1 done, 2 failed;
 * each message's obj is this task.
 */
final class ApkDownloadTask implements Runnable {

  final FloatingGifAd ad;

  final AdItem item;

  final String path;

  ApkDownloadTask(FloatingGifAd ad, AdItem item) {
    this.ad = ad;
    this.item = item;
    // Example: ad id 102 gives <storage dir>/mini/ads/102.apk; if the ads directory does not
    // exist, FileOutputStream throws and the failure message is sent.
    path = StorageUtils.getSdPath(ad.context) + "/mini/ads/" + item.id + ".apk";
  }

  @Override
  public void run() {
    try {
      HttpURLConnection conn = (HttpURLConnection) new URL(item.content)
          .openConnection();
      // getContentLength returns -1 when the server sends no length; total is then not positive
      // and no progress message is sent.
      long total = conn.getContentLength();
      InputStream is = conn.getInputStream();
      FileOutputStream fos = new FileOutputStream(path);
      byte[] buffer = new byte[Config.bufferSize];
      long done = 0;
      int percent = -1;
      int count;
      while ((count = is.read(buffer)) != -1) {
        fos.write(buffer, 0, count);
        done += count;
        // percent starts at -1 so the first chunk always reports, then only a higher whole percent
        // does: with total 2000, chunks ending at 512 and 1024 report 25 and 51.
        if (total > 0 && done * 100 / total > percent) {
          percent = (int) (done * 100 / total);
          ad.updateHandler.obtainMessage(0, percent, 0, this).sendToTarget();
        }
      }
      fos.close();
      is.close();
      conn.disconnect();

      AdInfo adInfo = new AdInfo();
      adInfo.adId = item.id;
      adInfo.name = item.packageName;
      PackageStore.getInstance(ad.context).saveAd(adInfo);
      ad.updateHandler.obtainMessage(1, this).sendToTarget();
    } catch (IOException e) {
      e.printStackTrace();
      ad.updateHandler.obtainMessage(2, this).sendToTarget();
    }
  }
}
