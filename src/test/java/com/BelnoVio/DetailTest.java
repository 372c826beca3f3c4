/*
 * Runs MiniDetailActivity under Robolectric against the local AdServerStub, opening it with an
 * "index" extra that picks a down ad, the same way the wall does. Each test first loads the ads
 * through TestSupport.showAndLoad, then checks one part of the screen: its texts, rating stars,
 * expand button, download, recommendations and screenshots, and that the screen closes when no ads
 * are loaded.
 */
package com.BelnoVio;

import static com.BelnoVio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BelnoVio.db.PackageStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

  private AdServerStub stub;
  private Application app;

  @Before
  public void setUp() throws Exception {
    // Must run before every test: it points HTTP at the stub, drops the SDK singletons and clears
    // the recorded requests, so no ad list or report from an earlier test leaks in.
    stub = TestSupport.setUp();
    app = RuntimeEnvironment.getApplication();
  }

  /** The detail screen of a down ad, opened as the wall opens it. */
  private MiniDetailActivity open(int index) throws Exception {
    // Waits until the last down ad has a local path, so downAds is full before the detail screen
    // reads from it.
    TestSupport.showAndLoad(0, 0);
    Robolectric.buildActivity(MiniMainActivity.class).setup();
    // "index" is a position in FloatingGifAd.downAds, so open(0) shows the first down ad.
    Intent intent = new Intent(app, MiniDetailActivity.class).putExtra("index", index);
    return Robolectric.buildActivity(MiniDetailActivity.class, intent).setup().get();
  }

  private <T extends View> T view(MiniDetailActivity detail, String id) {
    // getIdentifier returns 0 for an unknown name and findViewById then gives null, so a renamed
    // layout id fails as a NullPointerException or a failed cast.
    return detail.findViewById(detail.getResources().getIdentifier(id, "id", detail.getPackageName()));
  }

  private Bitmap star(MiniDetailActivity detail, int n) {
    // Views showing the same image resource share one Bitmap here, so assertSame and assertNotSame
    // tell full, half and empty stars apart.
    return ((BitmapDrawable) ((ImageView) view(detail, "mini_star" + n)).getDrawable()).getBitmap();
  }

  @Test
  public void theDetailScreenShowsTheAd() throws Exception {
    MiniDetailActivity detail = open(0);
    assertEquals("天气通", ((TextView) view(detail, "mini_soft_title")).getText().toString());
    TextView content = view(detail, "mini_content");
    assertEquals("七天天气预报，空气质量与生活指数。", content.getText().toString());
    assertEquals("大小：2.1M   ", ((TextView) view(detail, "mini_size")).getText().toString());

    // popular 7: three full stars, a half and an empty one
    assertSame(star(detail, 1), star(detail, 3));
    assertNotSame(star(detail, 3), star(detail, 4));
    assertNotSame(star(detail, 4), star(detail, 5));
    // Checking star 1 against star 5 as well shows that all three pictures differ, not only the
    // neighbouring pairs.
    assertNotSame(star(detail, 1), star(detail, 5));

    // The content starts at 3 lines, and each click on the more button toggles between 3 and 10.
    assertEquals(3, content.getMaxLines());
    view(detail, "mini_more_btn").performClick();
    assertEquals(10, content.getMaxLines());
    view(detail, "mini_more_btn").performClick();
    assertEquals(3, content.getMaxLines());

    FloatingGifAd ad = FloatingGifAd.getInstance(app);
    view(detail, "mini_download").performClick();
    // Clicking download puts downAds[0], the ad this screen shows, into downloadingAds.
    assertTrue(ad.downloadingAds.contains(ad.downAds.get(0)));
    // Waits for the download thread to finish, so it does not outlive this test's singletons.
    waitFor(() -> ad.downloadingAds.isEmpty());

    view(detail, "mini_close_detail").performClick();
    assertTrue(detail.isFinishing());
  }

  @Test
  public void tenHalfStarsFillAllFive() throws Exception {
    // All five stars share star 1's bitmap, which the first test shows is the full star.
    MiniDetailActivity detail = open(1);
    for (int n = 2; n <= 5; n++) {
      assertSame(star(detail, 1), star(detail, n));
    }
  }

  @Test
  public void theRecommendationsAndScreenshotsLoadAndAClickIsReported() throws Exception {
    final MiniDetailActivity detail = open(0);
    final LinearLayout screenshots = view(detail, "mini_ImageBrowser");
    // Screenshots come from a separate RequestMiniDetail.do call, so the strip fills only later.
    waitFor(() -> screenshots.getChildCount() == 2);
    // 201 is the content id expected for down ad 0.
    assertTrue(stub.requests.get("RequestMiniDetail.do").contains("<CurrentContentId>201</CurrentContentId>"));
    String[] titles = {"记账本", "旅行攻略", "消消乐", "闹钟"};
    for (int n = 1; n <= 4; n++) {
      assertEquals(titles[n - 1], ((TextView) view(detail, "mini_txt" + n)).getText().toString());
    }
    // The second screenshot counts as loaded once its drawable is a bitmap 120 pixels wide.
    waitFor(() -> ((ImageView) screenshots.getChildAt(1)).getDrawable() instanceof BitmapDrawable
        && ((BitmapDrawable) ((ImageView) screenshots.getChildAt(1)).getDrawable()).getBitmap().getWidth() == 120);

    // mini_img3 is the third recommendation, and the checks below expect it to carry content id
    // 204.
    view(detail, "mini_img3").performClick();
    // The click report goes out on another thread, so the test polls the stub's list.
    waitFor(() -> stub.clickReports.size() == 1);
    assertTrue(stub.clickReports.get(0).contains("<ContentId>204</ContentId>"));
    assertTrue(stub.clickReports.get(0).contains("<Action>click</Action><Type>2</Type>"));
    FloatingGifAd ad = FloatingGifAd.getInstance(app);
    waitFor(() -> ad.downloadingAds.isEmpty());
    // Once the download triggered by the click finishes, PackageStore maps the package to ad 204.
    assertEquals(204, PackageStore.getInstance(app).getPackage("com.example.match").adId);
  }

  /** Real pixels, so each picture shown can be told from the stand-in's other files. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aSecondDetailScreenShowsItsOwnScreenshots() throws Exception {
    for (int index = 0; index < 2; index++) {
      // The first pass loads the ads through open(0). The second pass reuses those loaded ads and
      // opens index 1 directly, so it checks that the second screen does not show the first
      // screen's pictures.
      final MiniDetailActivity detail = index == 0 ? open(0) : Robolectric.buildActivity(
          MiniDetailActivity.class, new Intent(app, MiniDetailActivity.class).putExtra("index", 1)).setup().get();
      final LinearLayout screenshots = view(detail, "mini_ImageBrowser");
      waitFor(() -> screenshots.getChildCount() == 2);
      for (int n = 0; n < 2; n++) {
        String url = (String) detail.screenshots.get(n);
        // The URL's last path segment names the file the stub serves from stubs/data, and that
        // file is decoded here as the expected picture.
        final Bitmap expected = BitmapFactory.decodeFile("stubs/data/" + url.substring(url.lastIndexOf('/') + 1));
        final ImageView shown = (ImageView) screenshots.getChildAt(n);
        // Comparing one pixel needs real decoding, hence the NATIVE graphics mode.
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
            && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(60, 100) == expected.getPixel(60, 100));
      }
      view(detail, "mini_close_detail").performClick();
    }
  }

  @Test
  public void withNoAdsLoadedTheScreenCloses() {
    Intent intent = new Intent(app, MiniDetailActivity.class).putExtra("index", 0);
    // No ads were loaded, so setup already has the screen finishing.
    assertTrue(Robolectric.buildActivity(MiniDetailActivity.class, intent).setup().get().isFinishing());
  }
}
