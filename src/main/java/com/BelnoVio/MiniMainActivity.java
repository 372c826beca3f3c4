/*
 * Builds the ad wall once in onCreate from the manager's three lists: gallery pictures, up ads
 * that the manager handles on click, and down ad rows that open the detail screen. Pictures come
 * from the local paths the manager filled, and each clickable view's tag tells onClick which kind
 * it is.
 */
package com.BelnoVio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BelnoVio.model.AdItem;
import com.BelnoVio.model.GalleryItem;

/**
 * 广告墙：画廊图片、上方广告和下方广告列表
 * 
 */
public class MiniMainActivity extends Activity implements View.OnClickListener {
	/**
	 * Set from the display width on every onCreate; the sizes below are fractions of it.
	 */
	public static int screenWidth = 0;	// 屏幕宽度，详情界面按它布局
	
	FloatingGifAd manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Layout and ids are found by name at run time.
		setContentView(this.getResources().getIdentifier("mini_main", "layout", this.getPackageName()));
		
		screenWidth = this.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		manager = FloatingGifAd.getInstance(this);
		
		LinearLayout galleryView = (LinearLayout) findViewById(this.getResources().getIdentifier("mini_gallery", "id", this.getPackageName()));
		for (int i = 0; i < manager.galleryItems.size(); i++) {
			// Gallery pictures are two thirds by one third of the width: 1080 px gives 720 by 360.
			galleryView.addView(newImage(((GalleryItem) manager.galleryItems.get(i)).localPath, screenWidth * 2 / 3, screenWidth / 3));
		}
		
		// 上方广告：点击交给管理器处理
		LinearLayout upView = (LinearLayout) findViewById(this.getResources().getIdentifier("mini_up_ads", "id", this.getPackageName()));
		for (int i = 0; i < manager.upAds.size(); i++) {
			AdItem ad = (AdItem) manager.upAds.get(i);
			// Up ad images are half the width by a fifth: 540 by 216 on 1080 px.
			ImageView imageView = newImage(ad.localPath, screenWidth / 2, screenWidth / 5);
			// The AdItem tag marks an up ad for onClick.
			imageView.setTag(ad);
			imageView.setOnClickListener(this);
			upView.addView(imageView);
		}
		
		// 下方广告：图标、标题和大小，点击打开详情界面
		LinearLayout downView = (LinearLayout) findViewById(this.getResources().getIdentifier("mini_down_ads", "id", this.getPackageName()));
		for (int i = 0; i < manager.downAds.size(); i++) {
			AdItem ad = (AdItem) manager.downAds.get(i);
			LinearLayout row = new LinearLayout(this);
			// A square icon a fifth of the width on each side.
			row.addView(newImage(ad.localPath, screenWidth / 5, screenWidth / 5));
			TextView textView = new TextView(this);
			textView.setText(ad.title + "\n大小：" + ad.size);
			textView.setPadding(10, 0, 0, 0);
			row.addView(textView);
			// The Integer tag is the row's index in downAds, passed on to the detail screen.
			row.setTag(Integer.valueOf(i));
			row.setOnClickListener(this);
			downView.addView(row);
		}
	}
	
	private ImageView newImage(String path, int width, int height) {
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		layoutParams.setMargins(5, 5, 5, 5);
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// An empty path, the AdItem default before the picture is saved, leaves the image blank.
		if (path != null && !path.equals("")) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(path));
		}
		return imageView;
	}
	
	@Override
	public void onClick(View view) {
		// Dispatches by tag type: AdItem for up ads, Integer for down rows; gallery images have no
		// listener.
		if (view.getTag() instanceof AdItem) {
			manager.handleClick((AdItem) view.getTag());
		} else {
			Intent intent = new Intent(this, MiniDetailActivity.class);
			intent.putExtra("index", ((Integer) view.getTag()).intValue());
			startActivity(intent);
		}
	}
}
