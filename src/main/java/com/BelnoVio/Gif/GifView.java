package com.BelnoVio.Gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.InputStream;

/**
 * A view that plays a GIF: the frames are decoded by the GIF decoder and shown one after another,
 * each for its own delay, while the view is started.
 */
public class GifView extends View implements Runnable {

  /** Shortest time a frame stays, so that frames with no delay don't spin the main thread. */
  private static final int MIN_FRAME_DELAY = 20;

  private GifCallback callback = null;

  private GifDecoder decoder = null;

  private Bitmap frame = null;

  private boolean playing = false;

  public GifView(Context context) {
    super(context);
  }

  public void setCallback(GifCallback callback) {
    this.callback = callback;
  }

  public void setGifStream(InputStream is) {
    removeCallbacks(this);
    decoder = new StandardGifDecoder(new FrameProvider());
    decoder.read(is, 0);
    decoder.advance();
    frame = decoder.getNextFrame();
    if (callback != null) {
      callback.onBitmapReady(frame);
    }
    requestLayout();
    invalidate();
    if (playing) {
      nextFrameLater();
    }
  }

  public void start() {
    playing = true;
    removeCallbacks(this);
    nextFrameLater();
  }

  public void stop() {
    playing = false;
    removeCallbacks(this);
  }

  @Override
  public void run() {
    decoder.advance();
    Bitmap next = decoder.getNextFrame();
    if (next != null) {
      frame = next;
      invalidate();
    }
    nextFrameLater();
  }

  private void nextFrameLater() {
    if (decoder != null && decoder.getFrameCount() > 1) {
      postDelayed(this, Math.max(decoder.getNextDelay(), MIN_FRAME_DELAY));
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (frame == null) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } else {
      setMeasuredDimension(frame.getWidth(), frame.getHeight());
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (frame != null) {
      canvas.drawBitmap(frame, 0, 0, null);
    }
  }

  /** Gives the decoder plain new bitmaps and arrays. */
  private static final class FrameProvider implements GifDecoder.BitmapProvider {
    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
      return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void release(Bitmap bitmap) {
    }

    @Override
    public byte[] obtainByteArray(int size) {
      return new byte[size];
    }

    @Override
    public void release(byte[] bytes) {
    }

    @Override
    public int[] obtainIntArray(int size) {
      return new int[size];
    }

    @Override
    public void release(int[] array) {
    }
  }
}
