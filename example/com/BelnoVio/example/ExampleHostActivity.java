package com.BelnoVio.example;

import android.app.Activity;
import android.os.Bundle;

import com.BelnoVio.AdMiniManager;

/** A host app's part: set its channel, then float the sprite at the left edge, 200 px down. */
public class ExampleHostActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AdMiniManager.SetChannelId(this, "2024");
    AdMiniManager.ShowMini(this, 0, 200);
  }
}
