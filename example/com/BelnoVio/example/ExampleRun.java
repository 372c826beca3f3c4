/*
 * Drives the host activity end to end under Robolectric and prints each stage a user would see:
 * the sprite window appearing, the ads arriving from the local server, two drags with their edge
 * snap, a tap that opens the ad wall, clicks on every up ad and on the first down ad, a
 * recommendation click on the detail screen, and hiding the sprite. Every asynchronous step is
 * awaited with waitFor, which idles the main looper between polls so handler messages and
 * AsyncTask results get delivered. Each step uses views or intents produced by the one before, so
 * the steps must stay in this order.
 */
package com.BelnoVio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.BelnoVio.AdMiniManager;
import com.BelnoVio.FloatingGifAd;
import com.BelnoVio.MiniDetailActivity;
import com.BelnoVio.MiniMainActivity;
import com.BelnoVio.model.AdItem;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Runs ExampleHostActivity under Robolectric against the ad server stand-in on this machine
 * (port from -Dstub.port, 8099 if not given) and prints what the host app's user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

  /**
   * Intents the library starts through an application context are recorded on this object's
   * shadow.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void run() throws Exception {
    String port = System.getProperty("stub.port", "8099");
    // Routing HttpURLConnection through a proxy at localhost on that port sends every request the
    // library makes, whatever its host name, to the local server.
    System.setProperty("http.proxyHost", "localhost");
    System.setProperty("http.proxyPort", port);

    // setup() runs the host's onCreate, which sets the channel and asks for the sprite at x=0,
    // y=200; the sprite appears asynchronously, hence the wait below.
    Robolectric.buildActivity(ExampleHostActivity.class).setup();
    final FloatingGifAd ad = FloatingGifAd.getInstance(app);
    waitFor("the sprite", () -> ad.isShowing());
    View sprite = null;
    // Takes the last TYPE_PHONE window added to the shadow window manager as the sprite; if none
    // matches, sprite stays null and place() fails with a NullPointerException.
    for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
      if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) {
        sprite = window;
      }
    }
    print("sprite window shown: " + AdMiniManager.IsMiniVisible(app) + ", " + place(ad, sprite));
    // AdItem.localPath stays empty until its picture is saved, so a filled path on the last down
    // ad is taken as the sign that fetching has got that far.
    waitFor("the ads from the stand-in on port " + port, () -> ad.downAds.size() > 0
        && !((AdItem) ad.downAds.get(ad.downAds.size() - 1)).localPath.equals(""));
    print("fetched: " + ad.galleryItems.size() + " gallery pictures, " + ad.upAds.size()
        + " up ads, " + ad.downAds.size() + " down ads");

    // Each drag presses where the window is, moves to the target and releases; the release snaps
    // the window to an edge, so the printed place can differ from the target.
    drag(sprite, 150, 300);
    print("dragged to x=150, y=300: " + place(ad, sprite));
    drag(sprite, 300, 300);
    print("dragged to x=300, y=300: " + place(ad, sprite));

    // A press and release with no move stays inside the touch slop, so FloatTouchListener treats
    // it as a tap: it switches to the click GIF and starts MiniMainActivity from the application
    // context.
    touch(sprite, MotionEvent.ACTION_DOWN, 0, 0);
    touch(sprite, MotionEvent.ACTION_UP, 0, 0);
    Intent started = shadowOf(app).getNextStartedActivity();
    print("tapped: " + place(ad, sprite) + "; started " + started.getComponent().getShortClassName());
    // Builds the wall from the recorded intent; its onCreate fills the three containers from the
    // manager's lists.
    MiniMainActivity wall = Robolectric.buildActivity(MiniMainActivity.class, started).setup().get();
    ViewGroup up = find(wall, "mini_up_ads");
    ViewGroup down = find(wall, "mini_down_ads");
    print("ad wall: " + ((ViewGroup) find(wall, "mini_gallery")).getChildCount() + " gallery pictures, "
        + up.getChildCount() + " up ads, " + down.getChildCount() + " down ads:");
    // Each down row holds the icon at index 0 and the title-and-size TextView at index 1; its
    // newline is flattened to keep one printed line per ad.
    for (int i = 0; i < down.getChildCount(); i++) {
      print("  " + ((TextView) ((ViewGroup) down.getChildAt(i)).getChildAt(1)).getText().toString().replace('\n', ' '));
    }

    // The wall adds up ads in the order of ad.upAds, so child i and upAds.get(i) are the same ad.
    for (int i = 0; i < up.getChildCount(); i++) {
      final AdItem item = (AdItem) ad.upAds.get(i);
      up.getChildAt(i).performClick();
      // An APK ad leaves downloadingAds once its download has completed or failed; an ad never
      // added passes at once.
      waitFor("the up ad " + item.title, () -> !ad.downloadingAds.contains(item));
      print("up ad " + item.title + " (type " + item.type + ") clicked: " + describe(shadowOf(app).getNextStartedActivity()));
    }

    down.getChildAt(0).performClick();
    // The wall starts the detail screen from itself, so this intent is on the wall's shadow, not
    // the application's.
    started = shadowOf(wall).getNextStartedActivity();
    final MiniDetailActivity detail = Robolectric.buildActivity(MiniDetailActivity.class, started).setup().get();
    print("down ad 0 clicked: detail screen " + text(detail, "mini_soft_title") + ", "
        + text(detail, "mini_size") + text(detail, "mini_language") + ", " + text(detail, "mini_content"));
    final ViewGroup screenshots = find(detail, "mini_ImageBrowser");
    // Screenshots appear only after NetworkLoadTask has fetched the recommendations on a worker
    // and the detail handler has run setupGallery on the main thread.
    waitFor("the recommendations", () -> screenshots.getChildCount() > 0);
    print("detail loaded: " + screenshots.getChildCount() + " screenshots; recommended: "
        + text(detail, "mini_txt1") + ", " + text(detail, "mini_txt2") + ", "
        + text(detail, "mini_txt3") + ", " + text(detail, "mini_txt4"));
    find(detail, "mini_img3").performClick();
    // Index 2 of detail.recommendations names the ad behind the third recommendation image.
    final AdItem recommended = (AdItem) detail.recommendations.get(2);
    waitFor("the recommended ad", () -> !ad.downloadingAds.contains(recommended));
    print("recommendation " + recommended.title + " clicked (the stand-in prints the click report): "
        + describe(shadowOf(app).getNextStartedActivity()));

    AdMiniManager.HiddenMini(app);
    print("HiddenMini: sprite window shown: " + AdMiniManager.IsMiniVisible(app));
  }

  private static String place(FloatingGifAd ad, View sprite) throws Exception {
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) sprite.getLayoutParams();
    // position is private in FloatingGifAd, so it is read by reflection; it names the GIF shown
    // for the current place.
    Field position = FloatingGifAd.class.getDeclaredField("position");
    position.setAccessible(true);
    return "window at x=" + params.x + ", y=" + params.y + ", GIF " + position.get(ad);
  }

  private static String describe(Intent intent) {
    // Missing action, data or type print as null; a null intent, when nothing was started, throws
    // here.
    return "started " + intent.getAction() + " " + intent.getDataString() + " (" + intent.getType() + ")";
  }

  private static void drag(View sprite, int x, int y) {
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) sprite.getLayoutParams();
    // Pressing at the window's own place makes the in-window offset 0,0, so the MOVE puts the
    // window's corner exactly at x, y before the UP snaps it.
    touch(sprite, MotionEvent.ACTION_DOWN, params.x, params.y);
    touch(sprite, MotionEvent.ACTION_MOVE, x, y);
    touch(sprite, MotionEvent.ACTION_UP, x, y);
  }

  /** A touch at a screen place, given to the window at its own place. */
  private static void touch(View sprite, int action, float x, float y) {
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) sprite.getLayoutParams();
    MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
    // offsetLocation shifts only getX/getY into the window's frame while getRawX/getRawY keep the
    // screen place, as FloatTouchListener expects: window at 0,200 and a touch at 150,300 give raw
    // 150,300 and local 150,100.
    event.offsetLocation(-params.x, -params.y);
    sprite.dispatchTouchEvent(event);
    // The event goes back to the MotionEvent pool once dispatched and must not be used again.
    event.recycle();
  }

  private static <T extends View> T find(Activity activity, String id) {
    // Views are looked up by resource name at run time, the same way the library's own activities
    // find them.
    return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
  }

  private static String text(Activity activity, String id) {
    return ((TextView) find(activity, id)).getText().toString().trim();
  }

  private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
    // Up to 500 rounds with 20 ms sleeps, about 10 s; each round idles the main looper first so
    // queued messages run before the condition is checked.
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) {
        return;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no " + what + " after 10 s");
  }

  private static void print(String line) {
    System.out.println("[example] " + line);
  }
}
