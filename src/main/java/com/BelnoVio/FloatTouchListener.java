/*
 * DOWN stores the screen point and the point inside the window; MOVE becomes a drag once the
 * finger leaves the touch slop and then moves the window; UP either snaps and reshows it or,
 * without a drag, opens the ad wall.
 */
package com.BelnoVio;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch on the sprite: a drag moves the window and the release snaps it to an edge; a touch
 * without a drag shows the click GIF and opens the ad wall.
 */
final class FloatTouchListener implements View.OnTouchListener {

  private final FloatingGifAd ad;

  private float downX, downY;

  /**
   * Where inside the window the finger pressed; subtracting it from the raw point keeps that spot
   * under the finger: a press at 10,10 inside and a move to 150,300 puts the window at 140,290.
   */
  private float offsetX, offsetY;

  private boolean dragging = false;

  FloatTouchListener(FloatingGifAd ad) {
    this.ad = ad;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getRawX();
        downY = event.getRawY();
        offsetX = event.getX();
        offsetY = event.getY();
        dragging = false;
        break;
      case MotionEvent.ACTION_MOVE:
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        if (Math.abs(event.getRawX() - downX) > slop
            || Math.abs(event.getRawY() - downY) > slop) {
          // Once set it stays set until the next DOWN, so coming back within the slop still moves
          // the window.
          dragging = true;
        }
        if (dragging) {
          ad.moveAndShow((int) (event.getRawX() - offsetX),
              (int) (event.getRawY() - offsetY));
        }
        break;
      case MotionEvent.ACTION_UP:
        if (dragging) {
          ad.snapToEdge(ad.layoutParams.x);
          ad.showWindow();
        } else {
          ad.setPositionGif(ScreenPosition.SCREEN_CLICK);
          Intent intent = new Intent(ad.context, MiniMainActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
          ad.context.getApplicationContext().startActivity(intent);
        }
        break;
      default:
        break;
    }
    // Consuming every event, DOWN included, keeps the MOVE and UP coming to this listener.
    return true;
  }
}
