package com.BelnoVio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.BelnoVio.db.ChannelStore;
import com.BelnoVio.db.PackageStore;
import com.BelnoVio.model.AdItem;
import com.BelnoVio.util.ImageLoader;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.AdServerStub;

/** Starts the ad server stand-in once, resets the SDK's singletons, waits for its threads. */
final class TestSupport {

  static AdServerStub stub;

  /** Points the JVM at the stand-in and forgets the singletons of an earlier test. */
  static AdServerStub setUp() throws Exception {
    if (stub == null) {
      stub = AdServerStub.start(0);
    }
    System.setProperty("http.proxyHost", "localhost");
    System.setProperty("http.proxyPort", String.valueOf(stub.port()));
    for (Class<?> type : new Class<?>[] {FloatingGifAd.class, ChannelStore.class,
        PackageStore.class, ImageLoader.class}) {
      Field instance = type.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
    stub.clickReports.clear();
    stub.requests.clear();
    return stub;
  }

  /** Runs the main looper until the condition holds, for up to 10 seconds. */
  static void waitFor(Callable<Boolean> condition) throws Exception {
    long deadline = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) {
        return;
      }
      Thread.sleep(20);
    }
    fail("timed out");
  }

  /** ShowMini at the place given, then waits until the sprite shows and the ads are fetched. */
  static FloatingGifAd showAndLoad(int left, int top) throws Exception {
    AdMiniManager.ShowMini(RuntimeEnvironment.getApplication(), left, top);
    final FloatingGifAd ad = FloatingGifAd.getInstance(RuntimeEnvironment.getApplication());
    waitFor(() -> ad.isShowing() && ad.downAds.size() > 0
        && !((AdItem) ad.downAds.get(ad.downAds.size() - 1)).localPath.equals(""));
    return ad;
  }

  static List<View> windows() {
    WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
        .getSystemService(android.content.Context.WINDOW_SERVICE);
    return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
  }

  /** A touch at a place on the screen, given to the window at its own place. */
  static void touch(View window, int action, float rawX, float rawY) {
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
    MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
    event.offsetLocation(-params.x, -params.y);
    window.dispatchTouchEvent(event);
    event.recycle();
  }

  @SuppressWarnings("unchecked")
  static <T> T field(Object owner, String name) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(owner);
  }
}
