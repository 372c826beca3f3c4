/*
 * Shows an animated GIF in a floating, non-focusable overlay window and loads the ad data behind
 * it. A single shared instance holds the window parameters, the GIF view, the parsed gallery and
 * ad lists, and the per-ad notifications. start either places and shows the overlay once the GIFs
 * are marked ready, or launches one InitAdsTask to fetch them. downloadGifs, fetchGallery,
 * fetchAds and downloadResources do the network and file work and parse replies by plain substring
 * search. snapToEdge and setPositionGif swap the GIF to match the side of the screen, and clicks
 * on ads lead to downloadAd or to opening a URL.
 */
package com.BelnoVio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.BelnoVio.Gif.GifCallback;
import com.BelnoVio.Gif.GifView;
import com.BelnoVio.model.AdItem;
import com.BelnoVio.model.GalleryItem;
import com.BelnoVio.util.AdUtils;
import com.BelnoVio.util.Config;
import com.BelnoVio.util.HttpClient;
import com.BelnoVio.util.Logger;
import com.BelnoVio.util.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FloatingGifAd implements GifCallback {

  /**
   * Created lazily by getInstance and kept with the Context passed on that first call.
   */
  private static FloatingGifAd instance = null;

  Context context = null;

  private LinearLayout layout = null;

  boolean paused = false;

  private GifView gifView = null;

  public String requestXml = null;

  /**
   * Width in pixels, read in the constructor and refreshed by snapToEdge; fetchGallery chooses its
   * image ratio from it.
   */
  private int screenWidth = 0;

  /**
   * In this class it is set true only after the bundled asset GIFs are copied in downloadGifs;
   * start reads it to choose between showing the window and fetching the GIFs.
   */
  public boolean gotGif = false;

  /**
   * -1 means not yet measured; moveTo stores the visible frame's top once and subtracts it from
   * every y.
   */
  private int windowTop = -1;

  /**
   * Tells showWindow whether to add the layout or update it, and tells hide whether there is
   * anything to remove.
   */
  private boolean addedToWindow = false;

  private android.view.WindowManager windowManager = null;

  /**
   * Gravity is top-left, so x and y are offsets from the screen's top-left corner.
   */
  android.view.WindowManager.LayoutParams layoutParams = null;

  /**
   * The side whose GIF is loaded; null forces the next setPositionGif to load a file.
   */
  private ScreenPosition position = null;

  /**
   * Set by start before launching InitAdsTask so repeated starts don't launch another one until
   * finishGifTask clears it.
   */
  boolean inGifTask = false;

  boolean running = false;

  public List galleryItems = new ArrayList();

  public List upAds = new ArrayList();

  public List downAds = new ArrayList();

  public List downloadingAds = new ArrayList();

  /**
   * Maps notification id (item id plus 10000, boxed) to the Notification, so progress updates
   * reuse the same object.
   */
  public Map notifications = new HashMap();

  /**
   * Filled from the WawaDownloadUrl tag by the last parseAds call.
   */
  public String wawaDownloadUrl = "";

  /**
   * onBitmapReady sends message 0 here after changing the window size.
   */
  Handler layoutHandler = new LayoutHandler(this);

  Handler updateHandler = new DownloadProgressHandler(this);

  private FloatingGifAd(Context context) {
    this.context = context;
    position = null;
    screenWidth = this.context.getApplicationContext().getResources()
        .getDisplayMetrics().widthPixels;
    requestXml = AdUtils.buildRequestXml(this.context);
    windowManager = (android.view.WindowManager) this.context
        .getSystemService(Context.WINDOW_SERVICE);
    // TYPE_PHONE puts the layout in its own overlay window, and FLAG_NOT_FOCUSABLE leaves key
    // input with whatever window is behind it.
    layoutParams = new android.view.WindowManager.LayoutParams(
        android.view.WindowManager.LayoutParams.WRAP_CONTENT,
        android.view.WindowManager.LayoutParams.WRAP_CONTENT,
        android.view.WindowManager.LayoutParams.TYPE_PHONE,
        android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSPARENT);
    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    if (gifView == null) {
      gifView = new GifView(this.context);
      gifView.setCallback(this);
    }
    layout = new LinearLayout(this.context);
    layout.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    // 0x000000 has alpha zero, so the background is fully transparent and only the GIF shows.
    layout.setBackgroundColor(0x000000);
    layout.addView(gifView, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    layout.setOnTouchListener(new FloatTouchListener(this));

    // downloadResources saves gallery and ad images into this folder.
    StorageUtils.createDirectory(StorageUtils.getSdPath(this.context)
        + "/mini/ads/");
  }

  /**
   * Once the instance exists, the context argument is ignored.
   */
  public static FloatingGifAd getInstance(Context context) {
    if (instance == null) {
      instance = new FloatingGifAd(context);
    }
    return instance;
  }

  /**
   * Chooses a side from x: with screenWidth 480, GIF width 80 and margin 10, x up to 10 snaps
   * left, x from 390 snaps right, and anything between shows the center GIF. The new
   * layoutParams.x only takes effect when the layout params are next applied to the window.
   */
  void snapToEdge(int x) {
    int margin = Config.edgeMargin;
    screenWidth = context.getApplicationContext().getResources()
        .getDisplayMetrics().widthPixels;
    // Before the view has been measured its width is 0, so the margin stands in for the GIF width.
    int gifWidth = Config.edgeMargin;
    if (gifView.getWidth() > 0) {
      gifWidth = gifView.getWidth();
    }
    System.out.println("AutoChangeGif x:" + x + ",gifWidth:" + gifWidth);

    if (x <= margin) {
      layoutParams.x = 0;
      this.setPositionGif(ScreenPosition.SCREEN_LEFT);
    } else if (x >= screenWidth - gifWidth - margin) {
      layoutParams.x = screenWidth;
      this.setPositionGif(ScreenPosition.SCREEN_RIGHT);
    } else {
      this.setPositionGif(ScreenPosition.SCREEN_CENTER);
    }
  }

  /**
   * The first call for an item creates and stores a notification with the sound default and a
   * plain label. Later calls reuse the stored object, switch to the lights default and append the
   * progress text. Both use a PendingIntent wrapping an empty Intent.
   */
  void updateDownloadNotification(AdItem item, String progress) {
    // offset keeps download notification ids apart from other ids
    int notifyId = item.id + 10000;
    NotificationManager notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    String title = item.title;
    if (notifications.containsKey(notifyId)) {
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
          new Intent(), 0);
      Notification notification = (Notification) notifications.get(notifyId);
      notification.defaults = Notification.DEFAULT_LIGHTS;
      notification.setLatestEventInfo(context, title, "下载" + progress,
          pendingIntent);
      notificationManager.notify(notifyId, notification);
    } else {
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
          new Intent(), 0);
      Notification notification = new Notification(
          android.R.drawable.stat_sys_upload, "下载",
          System.currentTimeMillis());
      notifications.put(notifyId, notification);
      notification.setLatestEventInfo(context, title, "下载", pendingIntent);
      notification.defaults = Notification.DEFAULT_SOUND;
      notificationManager.notify(notifyId, notification);
    }
  }

  /**
   * Clears the four GIF files, downloads new ones named by a URL list, and copies the bundled
   * assets if any file is still missing.
   */
  void downloadGifs(String listUrl) {
    Logger.log("start CopyNetGif");
    Logger.log("start DeleteLocalGif");
    // Deleting first means a failed download leaves the file absent, which triggers the asset
    // fallback below.
    StorageUtils.deleteFile(StorageUtils.getSdPath(context)
        + "/mini/spirit_left.gif");
    StorageUtils.deleteFile(StorageUtils.getSdPath(context)
        + "/mini/spirit_right.gif");
    StorageUtils.deleteFile(StorageUtils.getSdPath(context)
        + "/mini/spirit_center.gif");
    StorageUtils.deleteFile(StorageUtils.getSdPath(context)
        + "/mini/spirit_click.gif");
    String leftPath = StorageUtils.getSdPath(context) + "/mini/spirit_left.gif";
    String rightPath = StorageUtils.getSdPath(context)
        + "/mini/spirit_right.gif";
    String centerPath = StorageUtils.getSdPath(context)
        + "/mini/spirit_center.gif";
    String clickPath = StorageUtils.getSdPath(context)
        + "/mini/spirit_click.gif";

    Map result = HttpClient.get(context, listUrl);
    if (result.get("status") != null
        && ((Integer) result.get("status")).intValue() == 200) {
      String sXml = ((ByteArrayOutputStream) result.get("body")).toString();
      Logger.log("sXml:" + sXml);
      String leftUrl = "";
      String rightUrl = "";
      String centerUrl = "";
      String clickUrl = "";
      if (sXml != null && !sXml.equals("")) {
        int offset = 0;
        // extractBetween returns the offset after a match or -1, so the loop walks every Url
        // element in turn.
        while (-1 != offset) {
          StringBuffer urlBuffer = new StringBuffer();
          offset = AdUtils.extractBetween(urlBuffer, sXml, "<Url", "Url>",
              offset);
          String sUrlItem = urlBuffer.toString();
          if (-1 != offset && !sUrlItem.equals("")) {
            StringBuffer indexBuffer = new StringBuffer();
            // For a slice such as ' index="left">X</' this yields index left, and the next
            // extraction takes X, the text between the first '>' and the next '<'.
            AdUtils.extractBetween(indexBuffer, sUrlItem, "index=\"", "\">", 0);
            String index = indexBuffer.toString();
            Logger.log("sIndexXml:" + index);
            StringBuffer valueBuffer = new StringBuffer();
            AdUtils.extractBetween(valueBuffer, sUrlItem, ">", "<", 0);
            String url = valueBuffer.toString();
            Logger.log("sUrlXml:" + url);
            // Entries with an unknown index are dropped, and duplicates overwrite earlier URLs for
            // the same side.
            if (!index.equals("")) {
              if (index.equals("left")) {
                leftUrl = url;
              } else if (index.equals("right")) {
                rightUrl = url;
              } else if (index.equals("center")) {
                centerUrl = url;
              } else if (index.equals("click")) {
                clickUrl = url;
              }
            }
          }
        }
      }

      // Each GIF is saved only on status 200 with a body; otherwise its file stays deleted.
      Map gifResult = HttpClient.download(context, leftUrl);
      if (gifResult.get("status") != null
          && ((Integer) gifResult.get("status")).intValue() == 200
          && gifResult.get("body") != null) {
        StorageUtils.saveBytes(leftPath,
            ((ByteArrayOutputStream) gifResult.get("body")).toByteArray());
      }
      gifResult = HttpClient.download(context, rightUrl);
      if (gifResult.get("status") != null
          && ((Integer) gifResult.get("status")).intValue() == 200
          && gifResult.get("body") != null) {
        StorageUtils.saveBytes(rightPath,
            ((ByteArrayOutputStream) gifResult.get("body")).toByteArray());
      }
      gifResult = HttpClient.download(context, centerUrl);
      if (gifResult.get("status") != null
          && ((Integer) gifResult.get("status")).intValue() == 200
          && gifResult.get("body") != null) {
        StorageUtils.saveBytes(centerPath,
            ((ByteArrayOutputStream) gifResult.get("body")).toByteArray());
      }
      gifResult = HttpClient.download(context, clickUrl);
      if (gifResult.get("status") != null
          && ((Integer) gifResult.get("status")).intValue() == 200
          && gifResult.get("body") != null) {
        StorageUtils.saveBytes(clickPath,
            ((ByteArrayOutputStream) gifResult.get("body")).toByteArray());
      }
    }

    // fall back to the gifs bundled in the assets
    if (!StorageUtils.fileExists(leftPath)
        || !StorageUtils.fileExists(rightPath)
        || !StorageUtils.fileExists(centerPath)
        || !StorageUtils.fileExists(clickPath)) {
      // If even one file is missing, all four are overwritten from the assets, including ones that
      // downloaded successfully.
      Logger.log("start CopyLocalGif");
      try {
        StorageUtils.copyStream(
            context.getResources().getAssets().open("spirit_left.gif"),
            leftPath);
        StorageUtils.copyStream(
            context.getResources().getAssets().open("spirit_right.gif"),
            rightPath);
        StorageUtils.copyStream(
            context.getResources().getAssets().open("spirit_center.gif"),
            centerPath);
        StorageUtils.copyStream(
            context.getResources().getAssets().open("spirit_click.gif"),
            clickPath);
        // Reached only if all four asset copies finish without an IOException.
        gotGif = true;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Lets the next start launch a new InitAdsTask if the GIFs are still not marked ready.
   */
  void finishGifTask() {
    inGifTask = false;
  }

  /**
   * Each call starts a new thread running BackgroundRunnable.
   */
  void startBackgroundThread() {
    new Thread(new BackgroundRunnable(this)).start();
  }

  /**
   * Positions first so that adding or updating the window uses the new coordinates.
   */
  final void moveAndShow(int x, int y) {
    moveTo(x, y);
    showWindow();
  }

  /**
   * Converts screen coordinates to window coordinates: with a visible frame top of 50, y = 300
   * becomes 250.
   */
  private void moveTo(int x, int y) {
    if (windowTop == -1) {
      View rootView = layout.getRootView();
      Rect rect = new Rect();
      rootView.getWindowVisibleDisplayFrame(rect);
      windowTop = rect.top;
    }
    layoutParams.x = x;
    layoutParams.y = y - windowTop;
  }

  /**
   * The first call starts the animation and attaches the layout; later calls only move or resize
   * it.
   */
  final void showWindow() {
    if (addedToWindow) {
      windowManager.updateViewLayout(layout, layoutParams);
    } else {
      gifView.start();
      windowManager.addView(layout, layoutParams);
      addedToWindow = true;
    }
  }

  /**
   * Loads a file only when the side changes, so repeated calls with the same side cost nothing.
   * hide resets position to null, so showing again reloads the GIF.
   */
  void setPositionGif(ScreenPosition tmpPosition) {
    if (position != tmpPosition) {
      position = tmpPosition;
      String gifFileName = "";
      switch (position) {
        case SCREEN_LEFT:
          gifFileName = "spirit_left.gif";
          break;
        case SCREEN_RIGHT:
          gifFileName = "spirit_right.gif";
          break;
        case SCREEN_CENTER:
          gifFileName = "spirit_center.gif";
          break;
        case SCREEN_CLICK:
          gifFileName = "spirit_click.gif";
          break;
        default:
          break;
      }
      try {
        Logger.log("setGifImage :" + gifFileName);
        // A missing file raises FileNotFoundException, which is caught below; the old GIF stays,
        // but position has already changed, so the same side will not be retried.
        FileInputStream is = new FileInputStream(StorageUtils.getSdPath(context)
            + "/mini/" + gifFileName);
        gifView.setGifStream(is);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Fills galleryItems with the text of each Url element. Empty input returns early and keeps the
   * previous list.
   */
  private void parseGallery(String sXml) {
    if (sXml == null || sXml.equals("")) {
      return;
    }
    galleryItems.clear();
    int offset = 0;
    while (-1 != offset) {
      StringBuffer urlBuffer = new StringBuffer("");
      offset = AdUtils.extractBetween(urlBuffer, sXml, "<Url>", "</Url>",
          offset);
      String tmpUrl = urlBuffer.toString();
      if (!tmpUrl.equals("") && tmpUrl != null) {
        GalleryItem item = new GalleryItem();
        item.url = tmpUrl;
        galleryItems.add(item);
      }
    }
  }

  /**
   * Parses every UpAds block, then every DownAds block, into AdItem objects, and reads one
   * WawaDownloadUrl. Missing tags leave the AdItem defaults in place. A non-numeric Type or Id
   * makes Integer.parseInt throw NumberFormatException, which is not caught here.
   */
  private void parseAds(String sXml) {
    if (sXml == null || sXml.equals("")) {
      return;
    }
    // Both lists are cleared only when there is XML to parse, so a null or empty reply keeps the
    // earlier ads.
    upAds.clear();
    downAds.clear();
    int offset = 0;
    while (offset != -1) {
      StringBuffer tmpBuffer = new StringBuffer("");
      offset = AdUtils
          .extractBetween(tmpBuffer, sXml, "<UpAds>", "</UpAds>", offset);
      if (tmpBuffer.length() > 0) {
        AdItem item = new AdItem();
        String sSubXml = tmpBuffer.toString();

        StringBuffer sBuffer = new StringBuffer();
        AdUtils.extractBetween(sBuffer, sSubXml, "<Type>", "</Type>", 0);
        String sContent = sBuffer.toString();
        // Each field search starts at 0 within the block's own text, so the order of tags inside a
        // block does not matter.
        if (sContent != null && !sContent.equals(""))
          item.type = Integer.parseInt(sContent);

        sBuffer = new StringBuffer();
        AdUtils.extractBetween(sBuffer, sSubXml, "<Id>", "</Id>", 0);
        sContent = sBuffer.toString();
        if (sContent != null && !sContent.equals(""))
          item.id = Integer.parseInt(sContent);

        sBuffer = new StringBuffer();
        AdUtils
            .extractBetween(sBuffer, sSubXml, "<ImageUrl>", "</ImageUrl>", 0);
        sContent = sBuffer.toString();
        if (sContent != null && !sContent.equals(""))
          item.imageUrl = sContent;

        sBuffer = new StringBuffer();
        // The title is read only when wrapped in CDATA exactly like this; any other form leaves
        // the title unset.
        AdUtils.extractBetween(sBuffer, sSubXml, "<Title><![CDATA[",
            "]]></Title>", 0);
        sContent = sBuffer.toString();
        if (sContent != null && !sContent.equals(""))
          item.title = sContent;

        sBuffer = new StringBuffer();
        AdUtils.extractBetween(sBuffer, sSubXml, "<PackageName>",
            "</PackageName>", 0);
        sContent = sBuffer.toString();
        if (sContent != null && !sContent.equals(""))
          item.packageName = sContent;

        sBuffer = new StringBuffer();
        AdUtils
            .extractBetween(sBuffer, sSubXml, "<Content>", "</Content>", 0);
        sContent = sBuffer.toString();
        if (sContent != null && !sContent.equals(""))
          item.content = sContent;

        sBuffer = new StringBuffer();
        AdUtils.extractBetween(sBuffer, sSubXml, "<Position>", "</Position>",
            0);
        sContent = sBuffer.toString();
        if (sContent != null && !sContent.equals(""))
          item.position = sContent;

        upAds.add(item);
      }
    }

    // The DownAds pass searches the whole reply again from the start, independent of where the
    // UpAds pass stopped.
    offset = 0;
    while (offset != -1) {
      StringBuffer tmpBuffer = new StringBuffer("");
      offset = AdUtils.extractBetween(tmpBuffer, sXml, "<DownAds>",
          "</DownAds>", offset);
      if (tmpBuffer.length() > 0) {
        AdItem item = new AdItem();
        String sSubXml = tmpBuffer.toString();

        StringBuffer sBuffer = new StringBuffer();
        AdUtils.extractBetween(sBuffer, sSubXml, "<Type>", "</Type>", 0);
        String sContent = sBuffer.toString();
        if (sContent != null && !sContent.equals(""))
          item.type = Integer.parseInt(sContent);

        sBuffer = new StringBuffer();
        AdUtils.extractBetween(sBuffer, sSubXml, "<Id>", "</Id>", 0);
        sContent = sBuffer.toString();
        if (sContent != null && !sContent.equals(""))
          item.id = Integer.parseInt(sContent);

        sBuffer = new StringBuffer();
        AdUtils
            .extractBetween(sBuffer, sSubXml, "<ImageUrl>", "</ImageUrl>", 0);
        sContent = sBuffer.toString();
        if (sContent != null && !sContent.equals(""))
          item.imageUrl = sContent;

        sBuffer = new StringBuffer();
        AdUtils.extractBetween(sBuffer, sSubXml, "<Title><![CDATA[",
            "]]></Title>", 0);
        sContent = sBuffer.toString();
        if (sContent != null && !sContent.equals(""))
          item.title = sContent;

        // DownAds blocks also carry Desc, Popular and Size, which UpAds blocks do not read.
        sBuffer = new StringBuffer();
        AdUtils.extractBetween(sBuffer, sSubXml, "<Desc><![CDATA[",
            "]]></Desc>", 0);
        sContent = sBuffer.toString();
        if (sContent != null && !sContent.equals(""))
          item.desc = sContent;

        sBuffer = new StringBuffer();
        AdUtils
            .extractBetween(sBuffer, sSubXml, "<Popular>", "</Popular>", 0);
        sContent = sBuffer.toString();
        if (sContent != null && !sContent.equals(""))
          item.popular = sContent;

        sBuffer = new StringBuffer();
        AdUtils.extractBetween(sBuffer, sSubXml, "<Position>", "</Position>",
            0);
        sContent = sBuffer.toString();
        if (sContent != null && !sContent.equals(""))
          item.position = sContent;

        sBuffer = new StringBuffer();
        AdUtils.extractBetween(sBuffer, sSubXml, "<PackageName>",
            "</PackageName>", 0);
        sContent = sBuffer.toString();
        if (sContent != null && !sContent.equals(""))
          item.packageName = sContent;

        sBuffer = new StringBuffer();
        AdUtils
            .extractBetween(sBuffer, sSubXml, "<Content>", "</Content>", 0);
        sContent = sBuffer.toString();
        if (sContent != null && !sContent.equals(""))
          item.content = sContent;

        sBuffer = new StringBuffer();
        AdUtils.extractBetween(sBuffer, sSubXml, "<Size>", "</Size>", 0);
        sContent = sBuffer.toString();
        if (sContent != null && !sContent.equals(""))
          item.size = sContent;

        downAds.add(item);
      }
    }
    // Searched once over the whole reply, not per block.
    StringBuffer sBuffer = new StringBuffer();
    AdUtils.extractBetween(sBuffer, sXml, "<WawaDownloadUrl>",
        "</WawaDownloadUrl>", 0);
    wawaDownloadUrl = sBuffer.toString();
  }

  /**
   * If the GIFs are marked ready, this snaps to a side and shows the window. Otherwise it only
   * records the position and starts a fetch if one is not already running.
   */
  public final void start(int x, int y) {
    Logger.log("Start mini! m_bIsGotGif:" + gotGif);
    running = true;
    if (gotGif) {
      snapToEdge(x);
      moveAndShow(x, y);
    } else {
      moveTo(x, y);
      Logger.log("GotGif m_bInGifTask:" + this.inGifTask);
      if (!this.inGifTask) {
        this.inGifTask = true;
        // The task receives the cartoon list URL.
        new InitAdsTask(this, context).execute(Config.cartoonListUrl);
      }
    }
  }

  /**
   * Runs only while the layout has no width yet. It sizes the window to the first bitmap, then
   * leaves the relayout to layoutHandler, which handles it on that handler's thread.
   */
  @Override
  public final void onBitmapReady(Bitmap bitmap) {
    if (layout.getWidth() <= 0 && bitmap != null) {
      Logger.log("reset m_LayoutParams width,height!");
      layoutParams.width = bitmap.getWidth();
      layoutParams.height = bitmap.getHeight();

      Message m = this.layoutHandler.obtainMessage();
      m.what = 0;
      this.layoutHandler.sendMessage(m);
    }
  }

  /**
   * Type 2 downloads the ad's package, type 3 opens the ad's content as a URL, and any other type
   * is ignored.
   */
  public final void handleClick(AdItem item) {
    switch (item.type) {
      case 2:
        this.downloadAd(item);
        break;
      case 3:
        AdUtils.openUrl(this.context, item.content);
        break;
      default:
        break;
    }
  }

  public final boolean isShowing() {
    return this.addedToWindow;
  }

  /**
   * running is cleared even if the window was never shown. Resetting position makes the next show
   * reload the GIF.
   */
  public final void hide() {
    running = false;
    if (this.addedToWindow) {
      this.addedToWindow = false;
      this.position = null;
      gifView.stop();
      windowManager.removeView(layout);
    }
  }

  /**
   * List.contains decides whether the item is already downloading. The item is added before its
   * thread starts, so a second click during the download shows no toast and starts no new thread.
   */
  public final void downloadAd(AdItem item) {
    boolean contains = this.downloadingAds.contains(item);
    Logger.log("m_lDownloadingAds.contains: " + item.title + "," + contains);
    if (item != null && !contains) {
      Toast.makeText(context, "开始下载", Toast.LENGTH_LONG).show();
      this.downloadingAds.add(item);
      Thread downloadThread = new Thread(new ApkDownloadTask(this, item));
      downloadThread.start();
    }
  }

  /**
   * Picks a ratio from the screen width: 320 gives 3, 480 gives 2 and 720 gives 1. The ratio is
   * appended to the picture list URL, and the reply is parsed into galleryItems.
   */
  final void fetchGallery() {
    int ratio = 1;
    if (screenWidth <= 320) {
      ratio = 3;
    } else if (screenWidth > 320 && screenWidth <= 600)
      ratio = 2;
    else {
      ratio = 1;
    }
    String url = Config.pictureListUrl + ratio;
    Map result = HttpClient.get(context, url);
    if (result.get("status") != null
        && ((Integer) result.get("status")).intValue() == 200) {
      ByteArrayOutputStream outputStream = (ByteArrayOutputStream) result
          .get("body");
      // The body is converted with the default charset, unlike fetchAds, which decodes through
      // AdUtils.
      String sXml = outputStream.toString();
      Logger.log("sXml:" + sXml);
      parseGallery(sXml);
    }
  }

  /**
   * Posts the request XML, built once in the constructor and encoded by AdUtils, then decodes the
   * reply and hands it to parseAds. Any status other than 200 leaves the ad lists unchanged.
   */
  final void fetchAds() {
    String url = Config.requestUrl;
    byte[] data = AdUtils.encodeXmlString(requestXml);
    Map result = HttpClient.post(context, url, data);
    Logger.log("m_sRequestXml:" + requestXml);

    if (result.get("status") != null
        && ((Integer) result.get("status")).intValue() == 200) {
      ByteArrayOutputStream outputStream = (ByteArrayOutputStream) result
          .get("body");
      String sXml = AdUtils.decodeStream(outputStream);
      Logger.log("sXml:" + sXml);
      parseAds(sXml);
    }
  }

  /**
   * Saves images for the gallery and both ad lists under the ads folder and records each file path
   * on its item. An item whose download fails keeps its previous localPath.
   */
  final void downloadResources() {
    // download gallery
    for (int i = 0; i < galleryItems.size(); i++) {
      Map result = HttpClient.get(context,
          ((GalleryItem) galleryItems.get(i)).url);
      if (result.get("status") != null
          && ((Integer) result.get("status")).intValue() == 200
          && result.get("body") != null) {
        ((GalleryItem) galleryItems.get(i)).localPath = StorageUtils
            .getSdPath(context) + "/mini/ads/Gallery_" + (i);

        ByteArrayOutputStream bos = (ByteArrayOutputStream) result.get("body");
        StorageUtils.saveBytes(((GalleryItem) galleryItems.get(i)).localPath,
            bos.toByteArray());
      }
    }

    // download upAds
    for (int i = 0; i < upAds.size(); i++) {
      String localPath = StorageUtils.getSdPath(context)
          + "/mini/ads/up_ads_" + ((AdItem) upAds.get(i)).id;
      // Ad images are cached by id, so an existing file is reused without any network request.
      if (StorageUtils.fileExists(localPath))
        ((AdItem) upAds.get(i)).localPath = localPath;
      else {
        Map result = HttpClient
            .get(context, ((AdItem) upAds.get(i)).imageUrl);
        if (result.get("status") != null
            && ((Integer) result.get("status")).intValue() == 200
            && result.get("body") != null) {
          ((AdItem) upAds.get(i)).localPath = localPath;

          ByteArrayOutputStream bos = (ByteArrayOutputStream) result
              .get("body");
          StorageUtils.saveBytes(((AdItem) upAds.get(i)).localPath,
              bos.toByteArray());
        }
      }
    }

    // download downAds
    for (int i = 0; i < downAds.size(); i++) {
      // Down ads use their own file prefix, so an up ad and a down ad with the same id don't
      // overwrite each other.
      String localPath = StorageUtils.getSdPath(context) + "/mini/ads/down_ads_"
          + ((AdItem) downAds.get(i)).id;
      if (StorageUtils.fileExists(localPath))
        ((AdItem) downAds.get(i)).localPath = localPath;
      else {
        Map result = HttpClient.get(context,
            ((AdItem) downAds.get(i)).imageUrl);
        if (result.get("status") != null
            && ((Integer) result.get("status")).intValue() == 200
            && result.get("body") != null) {
          ((AdItem) downAds.get(i)).localPath = localPath;

          ByteArrayOutputStream bos = (ByteArrayOutputStream) result
              .get("body");
          StorageUtils.saveBytes(((AdItem) downAds.get(i)).localPath,
              bos.toByteArray());
        }
      }
    }
  }
}
