/*
 * Robolectric tests of the ad wall: starting from TestSupport.showAndLoad, a tap on the sprite
 * opens MiniMainActivity, and the tests check what it lists and what its clicks start, including
 * an APK download, its failure path, and how PackageStore keeps one row per ad.
 */
package com.BelnoVio;

import static com.BelnoVio.TestSupport.field;
import static com.BelnoVio.TestSupport.touch;
import static com.BelnoVio.TestSupport.waitFor;
import static com.BelnoVio.TestSupport.windows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BelnoVio.bean.AdInfo;
import com.BelnoVio.db.PackageStore;
import com.BelnoVio.model.AdItem;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdWallTest {

  private Application app;

  @Before
  public void setUp() throws Exception {
    TestSupport.setUp();
    app = RuntimeEnvironment.getApplication();
  }

  /**
   * Opens the wall the way a user does: a press and release at 10,10 without moving is a tap,
   * which switches to the click GIF and starts the wall from the application context.
   */
  private MiniMainActivity openWall() throws Exception {
    FloatingGifAd ad = TestSupport.showAndLoad(0, 0);
    View sprite = windows().get(0);
    touch(sprite, MotionEvent.ACTION_DOWN, 10, 10);
    touch(sprite, MotionEvent.ACTION_UP, 10, 10);
    assertEquals(ScreenPosition.SCREEN_CLICK, field(ad, "position"));
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(MiniMainActivity.class.getName(), intent.getComponent().getClassName());
    // Required because the start comes from a non-activity context.
    assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    return Robolectric.buildActivity(MiniMainActivity.class, intent).setup().get();
  }

  private LinearLayout view(MiniMainActivity wall, String id) {
    return (LinearLayout) wall.findViewById(wall.getResources().getIdentifier(id, "id", wall.getPackageName()));
  }

  @Test
  public void aTapOpensTheWallWithTheFetchedAds() throws Exception {
    MiniMainActivity wall = openWall();
    // screenWidth is static and set in onCreate.
    assertEquals(app.getResources().getDisplayMetrics().widthPixels, MiniMainActivity.screenWidth);
    // Expected counts come from the ad data served to the tests.
    assertEquals(2, view(wall, "mini_gallery").getChildCount());
    assertEquals(2, view(wall, "mini_up_ads").getChildCount());
    LinearLayout downAds = view(wall, "mini_down_ads");
    assertEquals(5, downAds.getChildCount());
    LinearLayout third = (LinearLayout) downAds.getChildAt(2);
    // Row child 1 is the TextView built as title, newline, the size label and size.
    assertEquals("旅行攻略\n大小：0.5M", ((TextView) third.getChildAt(1)).getText().toString());

    third.performClick();
    Intent detail = shadowOf(wall).getNextStartedActivity();
    assertEquals(MiniDetailActivity.class.getName(), detail.getComponent().getClassName());
    // The extra carries the row's position, 2 for the third row.
    assertEquals(2, detail.getIntExtra("index", -1));
  }

  @Test
  public void aWebAdOpensItsPageInTheBrowser() throws Exception {
    MiniMainActivity wall = openWall();
    // Up ad 0 is a web ad; it opens its page with ACTION_VIEW and no download.
    view(wall, "mini_up_ads").getChildAt(0).performClick();
    Intent browser = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("http://www.adhost.example/comics.html", browser.getDataString());
  }

  @Test
  public void anApkAdDownloadsAndOpensTheInstaller() throws Exception {
    MiniMainActivity wall = openWall();
    FloatingGifAd ad = FloatingGifAd.getInstance(app);
    AdItem item = (AdItem) ad.upAds.get(1);
    view(wall, "mini_up_ads").getChildAt(1).performClick();
    // handleClick marks the ad synchronously, before the download finishes.
    assertTrue(ad.downloadingAds.contains(item));

    // The download handler removes the ad on completion, after starting the installer.
    waitFor(() -> ad.downloadingAds.isEmpty());
    Intent installer = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, installer.getAction());
    assertEquals("application/vnd.android.package-archive", installer.getType());
    // The saved APK must be byte for byte the file the server serves.
    assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/sample.apk")),
        Files.readAllBytes(Paths.get(installer.getData().getPath())));
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Progress notifications use the ad id plus 10000 as their id.
    assertTrue(shadowOf(notifications).getNotification(item.id + 10000) != null);
    // Completion records the ad id against the package name.
    assertEquals(102, PackageStore.getInstance(app).getPackage("com.example.pixelrun").adId);
  }

  @Test
  public void aFailedDownloadFreesTheAdForAnotherTry() throws Exception {
    FloatingGifAd ad = TestSupport.showAndLoad(0, 0);
    AdItem item = (AdItem) ad.upAds.get(1);
    // A URL the server has no file for makes the download fail.
    item.content = "http://dm.adhost.example/files/missing.apk";
    ad.handleClick(item);
    waitFor(() -> ad.downloadingAds.isEmpty());
    // No installer and no PackageStore row after a failure.
    assertNull(shadowOf(app).getNextStartedActivity());
    assertNull(PackageStore.getInstance(app).getPackage("com.example.pixelrun"));
    // The failed ad was removed from downloadingAds, so a second click starts a new download.
    ad.handleClick(item);
    assertTrue(ad.downloadingAds.contains(item));
    waitFor(() -> ad.downloadingAds.isEmpty());
  }

  @Test
  public void packageStoreKeepsOneRowPerAdAndDeletesIt() {
    PackageStore store = PackageStore.getInstance(app);
    AdInfo first = new AdInfo();
    first.adId = 7;
    first.name = "com.example.old";
    store.saveAd(first);
    AdInfo second = new AdInfo();
    second.adId = 7;
    second.name = "com.example.new";
    store.saveAd(second);
    // Saving the same adId again replaces the row, so the old package name is gone.
    assertNull(store.getPackage("com.example.old"));
    assertEquals(7, store.getPackage("com.example.new").adId);
    // deleteAd works by ad id.
    store.deleteAd(7);
    assertNull(store.getPackage("com.example.new"));
  }
}
