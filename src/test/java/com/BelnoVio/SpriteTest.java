/*
 * Tests the floating sprite driven by AdMiniManager: the channel id in the coded ad request, where
 * the window is placed, the ad lists fetched, GIF frame playback, hiding, dragging and snapping to
 * an edge, and falling back to the bundled GIFs when the server cannot be reached. TestSupport
 * reads private fields and delivers raw touches translated into the window's own coordinates.
 */
package com.BelnoVio;

import static com.BelnoVio.TestSupport.field;
import static com.BelnoVio.TestSupport.touch;
import static com.BelnoVio.TestSupport.waitFor;
import static com.BelnoVio.TestSupport.windows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.BelnoVio.util.AdUtils;
import com.BelnoVio.util.StorageUtils;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class SpriteTest {

  private AdServerStub stub;
  private Application app;

  @Before
  public void setUp() throws Exception {
    stub = TestSupport.setUp();
    app = RuntimeEnvironment.getApplication();
  }

  @Test
  public void theAdRequestCarriesTheChannelIdSet() throws Exception {
    // The id is stored before showing, so the stub records it in the decoded request.
    AdMiniManager.SetChannelId(app, "777");
    TestSupport.showAndLoad(0, 0);
    assertTrue(stub.requests.get("RequestMiniXmlAds.do").contains("<ChannelId>777</ChannelId>"));
  }

  @Test
  public void withNoChannelIdStoredTheManifestOneIsUsed() {
    // Robolectric gives each test fresh app storage and setUp drops the ChannelStore instance, so
    // no stored id exists and 1001 is expected.
    assertTrue(AdUtils.buildRequestXml(app).contains("<ChannelId>1001</ChannelId>"));
  }

  @Test
  public void showMiniShowsTheSpriteAtItsPlaceAndFetchesTheAds() throws Exception {
    FloatingGifAd ad = TestSupport.showAndLoad(150, 100);
    assertTrue(AdMiniManager.IsMiniVisible(app));
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
    assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params.type);
    assertEquals(150, params.x);
    assertEquals(100, params.y);
    // x=150 lies between the left zone (x ≤ 20) and the right zone, so the sprite uses the center
    // GIF.
    assertEquals(ScreenPosition.SCREEN_CENTER, field(ad, "position"));
    // The stub's sprite_center.gif is saved locally under the name spirit_center.gif.
    assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/sprite_center.gif")),
        Files.readAllBytes(Paths.get(StorageUtils.getSdPath(app) + "/mini/spirit_center.gif")));
    assertEquals(2, ad.galleryItems.size());
    assertEquals(2, ad.upAds.size());
    assertEquals(5, ad.downAds.size());

    // the stand-in's sprite has two frames, and the view plays them
    Object gifView = field(ad, "gifView");
    Bitmap first = field(gifView, "frame");
    // Advancing the main looper 400 ms lets the view step to its next frame Bitmap.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    assertNotSame(first, field(gifView, "frame"));
  }

  @Test
  public void hiddenMiniRemovesTheSprite() throws Exception {
    TestSupport.showAndLoad(0, 0);
    AdMiniManager.HiddenMini(app);
    assertFalse(AdMiniManager.IsMiniVisible(app));
    assertTrue(windows().isEmpty());
  }

  @Test
  public void aDragMovesTheSpriteAndTheReleaseSnapsIt() throws Exception {
    FloatingGifAd ad = TestSupport.showAndLoad(0, 0);
    View sprite = windows().get(0);
    touch(sprite, MotionEvent.ACTION_DOWN, 10, 10);
    touch(sprite, MotionEvent.ACTION_MOVE, 160, 210);
    // The window starts at x=0, so moving from raw x 10 to 160 shifts it by 150.
    assertEquals(150, ad.layoutParams.x);
    touch(sprite, MotionEvent.ACTION_UP, 160, 210);
    // On release x=150 lies in the center zone, so the position stays centered.
    assertEquals(ScreenPosition.SCREEN_CENTER, field(ad, "position"));

    touch(sprite, MotionEvent.ACTION_DOWN, 160, 210);
    touch(sprite, MotionEvent.ACTION_MOVE, 300, 210);
    touch(sprite, MotionEvent.ACTION_UP, 300, 210);
    int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
    // The second drag takes x to 150 + 140 = 290, which lies in the right zone, so release snaps x
    // to the full screen width.
    assertEquals(screenWidth, ad.layoutParams.x);
    assertEquals(ScreenPosition.SCREEN_RIGHT, field(ad, "position"));
    // The window's own params match too, which shows the snap pushed the new layout to the window.
    assertEquals(screenWidth, ((WindowManager.LayoutParams) sprite.getLayoutParams()).x);
  }

  @Test
  public void snapZonesFollowTheMarginAndTheGifWidth() throws Exception {
    FloatingGifAd ad = TestSupport.showAndLoad(0, 0);
    int gifWidth = ((View) field(ad, "gifView")).getWidth();
    assertEquals(64, gifWidth);
    // The right zone starts one GIF width plus the 20-pixel margin before the screen edge.
    int right = app.getResources().getDisplayMetrics().widthPixels - gifWidth - 20;
    // x=20 is the last left-zone value and 21 the first center value; right-1 and right mark the
    // center/right boundary.
    ad.snapToEdge(20);
    assertEquals(ScreenPosition.SCREEN_LEFT, field(ad, "position"));
    ad.snapToEdge(21);
    assertEquals(ScreenPosition.SCREEN_CENTER, field(ad, "position"));
    ad.snapToEdge(right - 1);
    assertEquals(ScreenPosition.SCREEN_CENTER, field(ad, "position"));
    ad.snapToEdge(right);
    assertEquals(ScreenPosition.SCREEN_RIGHT, field(ad, "position"));
  }

  @Test
  public void theBundledGifsAreUsedWhenTheListCantBeHad() throws Exception {
    try (ServerSocket closed = new ServerSocket(0)) {
      // The port was bound and then closed, so nothing listens there and every proxied request
      // fails.
      System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
    }
    AdMiniManager.ShowMini(app);
    final FloatingGifAd ad = FloatingGifAd.getInstance(app);
    waitFor(() -> ad.isShowing());
    try (InputStream bundled = app.getAssets().open("spirit_left.gif")) {
      // The bundled asset is read in a single call of up to 4096 bytes, then compared with the
      // saved copy.
      byte[] expected = new byte[4096];
      int length = bundled.read(expected);
      byte[] saved = Files.readAllBytes(Paths.get(StorageUtils.getSdPath(app) + "/mini/spirit_left.gif"));
      assertArrayEquals(java.util.Arrays.copyOf(expected, length), saved);
    }
    // With no list fetched, the sprite still shows, using the bundled left GIF at the left edge.
    assertEquals(ScreenPosition.SCREEN_LEFT, field(ad, "position"));
  }
}
