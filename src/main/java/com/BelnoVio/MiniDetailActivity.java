/*
 * Shows a full-screen, portrait detail page for one entry of the floating ad's downAds list,
 * picked by the "index" intent extra. onCreate resolves every view by resource name, sizes views
 * from the screen width, and fills the title, description, size, star rating and logo from that
 * AdItem. It then starts a NetworkLoadTask thread. requestRecommendations sends
 * manager.requestXml, extended with the current item and every upAds and downAds position, and
 * passes the reply to parseAds, which appends to recommendations and screenshots. setupGallery
 * turns those two lists into screenshot thumbnails and up to four recommendation tiles.
 */
package com.BelnoVio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BelnoVio.model.AdItem;
import com.BelnoVio.util.Config;
import com.BelnoVio.util.Logger;
import com.BelnoVio.util.AdUtils;
import com.BelnoVio.util.HttpClient;
import com.BelnoVio.util.ImageLoader;
import com.BelnoVio.util.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 悬浮广告的详细信息界面活动
 * 
 */
public class MiniDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * These view fields are assigned only in onCreate's else branch, so they stay null when the
	 * activity finishes early because an ad list is empty.
	 */
	private ImageView logoView; // 图标显示
	private TextView titleView; // 标题
	private TextView contentView; // 简介内容
	private ImageView moreButton; // 点击开关简介内容
	private TextView sizeView; // 大小显示
	private TextView languageView; // 语言显示
	private Button downloadButton; // 点击下载按钮
	/**
	 * All five stars share one LayoutParams object, sized to a twentieth of the screen width in
	 * onCreate.
	 */
	private ImageView starImage1,starImage2,starImage3,starImage4,starImage5;	//星级评分
	private ImageView lineView1,lineView2,lineView3;	//分割线
	/**
	 * Slots 1 to 4 show recommendations entries 0 to 3, and setupGallery fills only as many slots
	 * as there are entries.
	 */
	private TextView recommendText1, recommendText2, recommendText3, recommendText4;
	private ImageView recommendImage1, recommendImage2, recommendImage3, recommendImage4;
	
	private ImageView closeButton;	//关闭Activity
	
	/**
	 * False means the description is capped at 3 lines and true means 10; onClick flips it
	 * together with the arrow icon.
	 */
	private boolean expanded = false;
	/**
	 * Placeholder for each screenshot thumbnail until ImageLoader supplies the real image; it
	 * stays null if the asset fails to decode.
	 */
	private Bitmap bigDefaultBitmap = null;
	/**
	 * Placeholder for the four recommendation icons, loaded in onCreate before any network data
	 * arrives.
	 */
	private Bitmap smallDefaultBitmap = null;
	
	/**
	 * Set to this in onCreate and cleared in onDestroy; it feeds storage paths and the HTTP post,
	 * so work that runs after destroy sees null here.
	 */
	Context context = null;
	
	/**
	 * The FloatingGifAd singleton; it supplies upAds, downAds and requestXml, and receives
	 * recommendation clicks through handleClick.
	 */
	FloatingGifAd manager;
	
	/**
	 * Precondition: this must be a valid position in manager.downAds, because get(index) is called
	 * on it with no bounds check.
	 */
	int index;                                                            // 当前应用在列表中的索引
	/**
	 * screenshots holds URL strings and recommendations holds AdItem objects; parseAds only
	 * appends, so parsing twice adds a second set of entries.
	 */
	public List screenshots = new ArrayList();
	public List recommendations = new ArrayList();
	
	@Override
	public void onClick(View view) {
		// Only moreButton is routed here; the other controls have their own listener classes.
		if (view == moreButton) {
			Bitmap collapseBitmap = null;
			Bitmap expandBitmap = null;
			// 展开收缩标识
			try {
				// Both arrow assets are decoded again on every click; if either one throws, it
				// stays null and setImageBitmap(null) clears the icon.
				collapseBitmap = BitmapFactory.decodeStream(getResources().getAssets().open("content_shouqi.png"));
				expandBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open("content_zhankai.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// From the collapsed state, the text expands to 10 lines and the button shows the
			// collapse arrow; the else branch reverses both.
			if (expanded == false) {
				contentView.setMaxLines(10);
				moreButton.setImageBitmap(collapseBitmap);
				expanded = true;
			} else {
				contentView.setMaxLines(3);
				moreButton.setImageBitmap(expandBitmap);
				expanded = false;
			}
		}
	}
	
	/**
	 * 解析推荐广告
	 */
	final void parseAds(String source)
	{ 
		// A null or empty reply leaves both lists untouched.
		if(source != null && ! source.equals(""))
		{
			//先解析Ad
			int startIndex = 0;
			
			// Termination depends on extractBetween returning -1 once no further block exists; the
			// value it returns is used as the start offset of the next search.
			while(startIndex != -1)
			{
				// A new buffer on every pass means an empty length shows that this pass found
				// nothing, which includes the final pass that returns -1.
				StringBuffer xmlAd = new StringBuffer();
				startIndex = AdUtils.extractBetween(xmlAd, source, "<RecommendAds>", "</RecommendAds>", startIndex);
				
				if(xmlAd.length() > 0)
				{
					AdItem ad = new AdItem();
					
					String str = xmlAd.toString();
					
					//解析广告类型
					StringBuffer stringType = new StringBuffer();
					// Each tag is searched from offset 0 inside the one block, so a tag missing
					// from this block can't be taken from the next. A missing tag keeps the AdItem
					// default, and a non-numeric Type or Id makes parseInt throw out of parseAds.
					AdUtils.extractBetween(stringType, str, "<Type>", "</Type>", 0);
					String type = stringType.toString();
					if(type != null && ! type.equals(""))ad.type = Integer.parseInt(type);
					
					//解析广告Id
					StringBuffer stringId = new StringBuffer();
					AdUtils.extractBetween(stringId, str, "<Id>", "</Id>", 0);
					String id = stringId.toString();
					if(id != null && ! id.equals(""))ad.id = Integer.parseInt(id);
					
					//解析图标url
					StringBuffer stringIconUrl = new StringBuffer();
					AdUtils.extractBetween(stringIconUrl, str, "<ImageUrl>", "</ImageUrl>", 0);
					String iconUrl = stringIconUrl.toString();
					if(iconUrl != null && ! iconUrl.equals(""))ad.imageUrl = iconUrl;
					
					//解析标题
					StringBuffer stringTitle = new StringBuffer();
					// The CDATA wrapper is part of the delimiters, so a title sent without CDATA
					// is not picked up.
					AdUtils.extractBetween(stringTitle, str, "<Title><![CDATA[", "]]></Title>", 0);
					String title = stringTitle.toString();
					if(title != null && ! title.equals(""))ad.title = title;
					
					//解析包名
					StringBuffer stringPackageName = new StringBuffer();
					AdUtils.extractBetween(stringPackageName, str, "<PackageName>", "</PackageName>", 0);
					String packageName = stringPackageName.toString();
					if(packageName != null && ! packageName.equals(""))ad.packageName = packageName;
					
					//解析内容
					StringBuffer stringContent = new StringBuffer();
					AdUtils.extractBetween(stringContent, str, "<Content>", "</Content>", 0);
					String content = stringContent.toString();
					if(content != null && ! content.equals(""))ad.content = content;
					
					//解析展示位置
					StringBuffer stringPosition = new StringBuffer();
					AdUtils.extractBetween(stringPosition, str, "<Position>", "</Position>", 0);
					String position = stringPosition.toString();
					if(position != null && ! position.equals(""))ad.position = position;
					
					// Every non-empty block is added, even when none of its tags matched.
					recommendations.add(ad);
				}
			}
			
			//再解析展示截图
			startIndex = 0;
			
			// Screenshots are scanned over the whole reply from offset 0, independently of the
			// block loop above.
			while(startIndex != -1)
			{
				StringBuffer urlBuffer = new StringBuffer();
				startIndex = AdUtils.extractBetween(urlBuffer, source, "<ScreenShot>", "</ScreenShot>", startIndex);
				if(urlBuffer.length() > 0)
				{
					screenshots.add(urlBuffer.toString());
				}
			}
		}
	}
	
	/**
	 * 上报推荐广告的点击并交给管理器处理
	 */
	static void openRecommendation(MiniDetailActivity activity, AdItem ad, String action)
	{
		// A null ad is ignored; otherwise the report and the manager call both happen.
		if(ad != null)
		{
			String id = String.valueOf(ad.id);
			String type = String.valueOf(ad.type);
			// The click report runs on its own thread while handleClick runs at once on the
			// caller's thread, so neither waits for the other. For example, id 42 and type 1 are
			// sent as "42" and "1".
			new Thread(new ClickReportTask(activity, id, action, type)).start();
			activity.manager.handleClick(ad);
		}
	}
	
	/**
	 * 向服务器请求推荐广告和截图，并解析返回结果
	 */
	static void requestRecommendations(MiniDetailActivity activity)
	{
		// The position list holds all upAds entries followed by all downAds entries. An item with
		// id 7 and position P becomes
		// <Position><ContentId>7</ContentId><PositionId>P</PositionId></Position>.
		String url = Config.detailUrl;
		String positions = "";
		for(int i = 0; i < activity.manager.upAds.size(); i++)
		{
			positions = positions + "<Position>";
			positions = positions + "<ContentId>" + ((AdItem) activity.manager.upAds.get(i)).id + "</ContentId>";
			positions = positions + "<PositionId>" + ((AdItem) activity.manager.upAds.get(i)).position + "</PositionId>";
			positions = positions + "</Position>";
		}
		for(int i = 0; i < activity.manager.downAds.size(); i++)
		{
			positions = positions + "<Position>";
			positions = positions + "<ContentId>" + ((AdItem) activity.manager.downAds.get(i)).id + "</ContentId>";
			positions = positions + "<PositionId>" + ((AdItem) activity.manager.downAds.get(i)).position + "</PositionId>";
			positions = positions + "</Position>";
		}
		// The current item comes from downAds at the activity's index, the same entry shown on
		// screen.
		AdItem current = (AdItem) activity.manager.downAds.get(activity.index);
		// The extra elements are spliced in by replacing "</Request>". For example,
		// "<Request>X</Request>" becomes
		// "<Request>X<CurrentContentId>7</CurrentContentId><CurrentPosition>P</CurrentPosition>…</Request>".
		// If requestXml has no closing tag, nothing is added.
		String postData = activity.manager.requestXml.replace("</Request>",
				"<CurrentContentId>" + current.id + "</CurrentContentId><CurrentPosition>"
				+ current.position + "</CurrentPosition>" + positions + "</Request>");
		Logger.log("sPostData:" + postData);
		// The response comes back synchronously as a map with "status" and "body" entries, so this
		// method waits for the network.
		Map map = HttpClient.post(activity.context, url, AdUtils.encodeXmlString(postData));
		// Only a 200 status is parsed; any other status leaves recommendations and screenshots as
		// they were.
		if(map.get("status") != null && ((Integer) map.get("status")).intValue() == 200)
		{
			String xml = AdUtils.decodeStream((ByteArrayOutputStream) map.get("body"));
			Logger.log("sXml:" + xml);
			activity.parseAds(xml);
		}
	}
	
	/**
	 * 设置广告画廊展示
	 */
	final void setupGallery()
	{
		// The container is found by resource name, and every screenshot view is appended to it in
		// list order.
		LinearLayout linearLayout = (LinearLayout) this.findViewById(this.getResources().getIdentifier("mini_ImageBrowser", "id", this.getPackageName()));
		DisplayMetrics displayMetrics = this.getApplicationContext().getResources().getDisplayMetrics();
		
		final int count = screenshots.size();
		
		for(int index = 0; index < count; ++ index)
		{
			ImageView imageView = new ImageView(this);
			// Integer division runs left to right. With a width of 720 px, the thumbnail width is
			// 720/5*2 = 288 and the height is 720/3/3*5 = 400. With 1080 px, they are 432 and 600.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayMetrics.widthPixels / 5 * 2, displayMetrics.widthPixels / 3 / 3 * 5);
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.topMargin = 10;
			layoutParams.bottomMargin = 10;
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The placeholder shows until ImageLoader puts the downloaded image in place.
			imageView.setImageBitmap(bigDefaultBitmap);
			
			// The cache file is named by list position (0.png, 1.png, …), so a later set of
			// screenshots reuses the same files.
			String imagePath = StorageUtils.getSdPath(context) + "/mini/screenshot/" + index + ".png";
			ImageLoader.getInstance().display((String) screenshots.get(index), imagePath, imageView);
			
			linearLayout.addView(imageView);
		}
		
		// There are no breaks, so a size of n falls through and fills slots n down to 1. For
		// example, 3 fills slots 3, 2 and 1, and slot 4 keeps its placeholder. A size of 0 or
		// above 4 reaches default and fills nothing.
		switch(recommendations.size())
		{
		case 4:
			String recommendImagePath = StorageUtils.getSdPath(context) + "/mini/recommend/" + "4" + ".png";
			ImageLoader.getInstance().display(((AdItem) recommendations.get(4 - 1)).imageUrl, recommendImagePath, recommendImage4);
			recommendText4.setText(((AdItem) recommendations.get(4 - 1)).title);
			// The digit in each listener's name is the slot number minus one, which matches the
			// list index that slot shows.
			recommendImage4.setOnClickListener(new DetailItem3ClickListener(this));
			
		case 3:
			recommendImagePath = StorageUtils.getSdPath(context) + "/mini/recommend/" + "3" + ".png";
			ImageLoader.getInstance().display(((AdItem) recommendations.get(3 - 1)).imageUrl, recommendImagePath, recommendImage3);
			recommendText3.setText(((AdItem) recommendations.get(3 - 1)).title);
			recommendImage3.setOnClickListener(new DetailItem2ClickListener(this));
			
		case 2:
			recommendImagePath = StorageUtils.getSdPath(context) + "/mini/recommend/" + "2" + ".png";
			ImageLoader.getInstance().display(((AdItem) recommendations.get(2 - 1)).imageUrl, recommendImagePath, recommendImage2);
			recommendText2.setText(((AdItem) recommendations.get(2 - 1)).title);
			recommendImage2.setOnClickListener(new DetailItem1ClickListener(this));
			
		case 1:
			recommendText1.setText(((AdItem) recommendations.get(1 - 1)).title);
			recommendImagePath = StorageUtils.getSdPath(context) + "/mini/recommend/" + "1" + ".png";
			ImageLoader.getInstance().display(((AdItem) recommendations.get(1 - 1)).imageUrl, recommendImagePath, recommendImage1);
			recommendImage1.setOnClickListener(new DetailItem0ClickListener(this));
			
		default:
			break;
		}
		
	}
	
	/**
	 * The Handler is created while the activity is constructed, so it binds to that thread's
	 * looper, and its messages are handled by DetailHandlerCallback there.
	 */
	Handler handler = new Handler(new DetailHandlerCallback(this));
	
	/**
	 * 用于初始化
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		// The bitmaps are declared up front so the separate try blocks can assign them; any asset
		// that fails to decode leaves its variable null.
		Bitmap downBitmap = null, downClickBitmap = null;
		Bitmap closeBitmap = null;
		Bitmap lineBitmap = null;
		Bitmap moreBitmap = null;
		Bitmap nullBitmap = null;
		Bitmap fullBitmap = null;
		Bitmap halfBitmap = null;
		
		super.onCreate(savedInstanceState);
		// mini_detail的布局
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature and full-screen flags are applied before setContentView, because
		// window features can't be requested once content is set.
		this.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout and every view id are resolved by name through getIdentifier, which returns 0
		// for an unknown name, so findViewById would then return null.
		setContentView(this.getResources().getIdentifier("mini_detail", "layout", this.getPackageName()));
		
		context = this;
		
		// 获取当前应用的索引。
		index = this.getIntent().getExtras().getInt("index");
		// getExtras() must be non-null here; getInt returns 0 when "index" is absent.
		manager = FloatingGifAd.getInstance(this);
		// If either list is empty, the activity finishes and none of the setup below runs,
		// including the network thread.
		if (manager.downAds.size() == 0 || manager.upAds.size() == 0) {
			finish();
		} else {
			// The cache directories are created before any ImageLoader call writes into them.
			String recommendImageDir = StorageUtils.getSdPath(context) + "/mini/recommend/";
			String screenshotImageDir = StorageUtils.getSdPath(context) + "/mini/screenshot/";
			StorageUtils.createDirectory(recommendImageDir);
			StorageUtils.createDirectory(screenshotImageDir);
			
			downloadButton = (Button) findViewById(this.getResources().getIdentifier("mini_download", "id", this.getPackageName()));
			BitmapDrawable drawable = null;
			BitmapDrawable drawableClick = null;
			try {
				
				downBitmap = BitmapFactory
						.decodeStream(this.getResources().getAssets()
								.open("detaildown.png"));
				downClickBitmap = BitmapFactory
						.decodeStream(this.getResources().getAssets()
								.open("detaildown_click.png"));
				ViewGroup.LayoutParams layoutParams = downloadButton.getLayoutParams();
				// The width comes from the static MiniMainActivity.screenWidth, and the height
				// keeps the asset's aspect ratio by multiplying before dividing. For example, a
				// width of 720 gives 680, and a 600×100 image gives a height of 680*100/600 = 113.
				layoutParams.width = MiniMainActivity.screenWidth - 40;
				layoutParams.height = MiniMainActivity.screenWidth - 40;
				layoutParams.height *= downBitmap.getHeight();
				layoutParams.height /= downBitmap.getWidth();
				downloadButton.setLayoutParams(layoutParams);
				drawable = new BitmapDrawable(downBitmap);
				drawableClick = new BitmapDrawable(downClickBitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A StateListDrawable uses the first state set that matches, so pressed and focused
			// states come before plain enabled, and the empty set last is the fallback.
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] {
					android.R.attr.state_pressed, android.R.attr.state_enabled },
					drawableClick);
			stateListDrawable.addState(new int[] { android.R.attr.state_enabled,
					android.R.attr.state_focused }, drawableClick);
			stateListDrawable.addState(new int[] { android.R.attr.state_enabled },
					drawable);
			stateListDrawable.addState(new int[] { android.R.attr.state_focused },
					drawableClick);
			stateListDrawable.addState(new int[] { android.R.attr.state_window_focused },
					drawable);
			stateListDrawable.addState(new int[] {}, drawable);
			downloadButton.setBackgroundDrawable(stateListDrawable);
			downloadButton.setOnClickListener(new DetailDownloadClickListener(this));

			moreButton = (ImageView) findViewById(this.getResources()
					.getIdentifier("mini_more_btn", "id", this.getPackageName()));
			logoView = (ImageView) findViewById(this.getResources().getIdentifier(
					"mini_logo", "id", this.getPackageName()));
			titleView = (TextView) findViewById(this.getResources().getIdentifier(
					"mini_soft_title", "id", this.getPackageName()));
			contentView = (TextView) findViewById(this.getResources()
					.getIdentifier("mini_content", "id", this.getPackageName()));
			sizeView = (TextView) findViewById(this.getResources().getIdentifier(
					"mini_size", "id", this.getPackageName()));
			languageView = (TextView) findViewById(this.getResources().getIdentifier(
					"mini_language", "id", this.getPackageName()));
			starImage1 = (ImageView) findViewById(this.getResources().getIdentifier(
					"mini_star1", "id", this.getPackageName()));
			starImage2 = (ImageView) findViewById(this.getResources().getIdentifier(
					"mini_star2", "id", this.getPackageName()));
			starImage3 = (ImageView) findViewById(this.getResources().getIdentifier(
					"mini_star3", "id", this.getPackageName()));
			starImage4 = (ImageView) findViewById(this.getResources().getIdentifier(
					"mini_star4", "id", this.getPackageName()));
			starImage5 = (ImageView) findViewById(this.getResources().getIdentifier(
					"mini_star5", "id", this.getPackageName()));
			// This width is read from display metrics, separately from
			// MiniMainActivity.screenWidth, which the other sizes use.
			int screenWidth = this.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			
			//根据分辨率设置星级图片的大小
			ViewGroup.LayoutParams layoutParams = starImage1.getLayoutParams();
			// With a width of 720 px, each star is 720/20 = 36 px square.
			layoutParams.width = screenWidth / 20;
			layoutParams.height = screenWidth / 20;
			starImage1.setLayoutParams(layoutParams);
			starImage2.setLayoutParams(layoutParams);
			starImage3.setLayoutParams(layoutParams);
			starImage4.setLayoutParams(layoutParams);
			starImage5.setLayoutParams(layoutParams);
			
			//布局分割线
			lineView1 = (ImageView) findViewById(this.getResources().getIdentifier("mini_line1", "id", this.getPackageName()));
			lineView2 = (ImageView) findViewById(this.getResources().getIdentifier("mini_line2", "id", this.getPackageName()));
			lineView3 = (ImageView) findViewById(this.getResources().getIdentifier("mini_line3", "id", this.getPackageName()));
			
			//布局推荐广告
			recommendText1 = (TextView) findViewById(this.getResources().getIdentifier("mini_txt1", "id", this.getPackageName()));
			recommendText2 = (TextView) findViewById(this.getResources().getIdentifier("mini_txt2", "id", this.getPackageName()));
			recommendText3 = (TextView) findViewById(this.getResources().getIdentifier("mini_txt3", "id", this.getPackageName()));
			recommendText4 = (TextView) findViewById(this.getResources().getIdentifier("mini_txt4", "id", this.getPackageName()));
			recommendImage1 = (ImageView) findViewById(this.getResources().getIdentifier("mini_img1", "id", this.getPackageName()));
			recommendImage2 = (ImageView) findViewById(this.getResources().getIdentifier("mini_img2", "id", this.getPackageName()));
			recommendImage3 = (ImageView) findViewById(this.getResources().getIdentifier("mini_img3", "id", this.getPackageName()));
			recommendImage4 = (ImageView) findViewById(this.getResources().getIdentifier("mini_img4", "id", this.getPackageName()));
			
			//关闭按钮
			int closeId=this.getResources().getIdentifier("mini_close_detail",
					"id", this.getPackageName());
			
			try{
				closeBitmap=BitmapFactory.decodeStream(this.getResources().getAssets().open("return.png"));
			}catch (IOException e){
				e.printStackTrace();
			}
			closeButton = (ImageView) findViewById(closeId);
			closeButton.setImageBitmap(closeBitmap);
			// A null closeBitmap from a failed decode still leaves the button clickable, just
			// without an image.
			closeButton.setOnClickListener(new CloseClickListener(this));

			// The recommendation icons and the logo are screenWidth/5 squares, which is 144 px at
			// 720. Their LayoutParams are edited in place, so the sizes apply at the first layout.
			ViewGroup.LayoutParams layoutParams1 = recommendImage1.getLayoutParams();
			layoutParams1.height = MiniMainActivity.screenWidth / 5;
			layoutParams1.width = MiniMainActivity.screenWidth / 5;
			
			ViewGroup.LayoutParams layoutParams2 = recommendImage2.getLayoutParams();
			layoutParams2.height = MiniMainActivity.screenWidth / 5;
			layoutParams2.width = MiniMainActivity.screenWidth / 5;
			
			ViewGroup.LayoutParams layoutParams3 = recommendImage3.getLayoutParams();
			layoutParams3.height = MiniMainActivity.screenWidth / 5;
			layoutParams3.width = MiniMainActivity.screenWidth / 5;
			
			ViewGroup.LayoutParams layoutParams4 = recommendImage4.getLayoutParams();
			layoutParams4.height = MiniMainActivity.screenWidth / 5;
			layoutParams4.width = MiniMainActivity.screenWidth / 5;
			
			try {
				bigDefaultBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open("big_default.png"));
				smallDefaultBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open("small_default.png"));
				
				lineBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open("line.png"));
				
				moreBitmap = BitmapFactory
						.decodeStream(this.getResources().getAssets()
								.open("content_zhankai.png"));
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			recommendImage1.setImageBitmap(smallDefaultBitmap);
			recommendImage2.setImageBitmap(smallDefaultBitmap);
			recommendImage3.setImageBitmap(smallDefaultBitmap);
			recommendImage4.setImageBitmap(smallDefaultBitmap);
			// The description text comes from the item's desc field; the content field is not used
			// here.
			contentView.setText(((AdItem) manager.downAds.get(index)).desc);
			titleView.setText(((AdItem) manager.downAds.get(index)).title);
			
			//设置Logo图标的大小
			ViewGroup.LayoutParams layoutParams5 = logoView.getLayoutParams();
			layoutParams5.height = MiniMainActivity.screenWidth / 5;
			layoutParams5.width = MiniMainActivity.screenWidth / 5;
			
			//有本地图标路径时从本地加载图标，否则按图片地址加载
			String path = ((AdItem) manager.downAds.get(index)).localPath;
			// A non-empty localPath is decoded directly from the file; otherwise the image is
			// downloaded and cached as down_ads_<id> under the mini/ads directory.
			if(path != null && ! path.equals(""))
			{
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				logoView.setImageBitmap(bitmap);
			}
			else
			{
				ImageLoader.getInstance().display(((AdItem) manager.downAds.get(index)).imageUrl, StorageUtils.getSdPath(context) + "/mini/ads/down_ads_" + ((AdItem) manager.downAds.get(index)).id, logoView);
			}
			
			//设置分割线
			lineView1.setImageBitmap(lineBitmap);
			lineView2.setImageBitmap(lineBitmap);
			lineView3.setImageBitmap(lineBitmap);
			
			//设置更多
			moreButton.setImageBitmap(moreBitmap);
			moreButton.setOnClickListener(this);

			// The size value is shown as received, with trailing spaces, and the language label is
			// fixed.
			sizeView.setText("大小："+ ((AdItem) manager.downAds.get(index)).size + "   "); // 显示大小
			languageView.setText("语言：中文"); // 语言的显示
			
			try {
				nullBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open("star_null.png"));
				fullBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open("star_full.png"));
				halfBitmap = BitmapFactory.decodeStream(this.getResources().getAssets().open("star_half.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// popular runs from 0 to 10 in half-stars: value/2 full stars, plus one half star when
			// the value is odd. For example, 7 gives three full stars and a half fourth star. A
			// value outside 0 to 10 matches no case, and non-numeric text makes parseInt throw.
			switch(Integer.parseInt(((AdItem) manager.downAds.get(index)).popular))
			{
			case 0:
				starImage1.setImageBitmap(nullBitmap);
				starImage2.setImageBitmap(nullBitmap);
				starImage3.setImageBitmap(nullBitmap);
				starImage4.setImageBitmap(nullBitmap);
				starImage5.setImageBitmap(nullBitmap);
				break;
				
			case 1:
				starImage1.setImageBitmap(halfBitmap);
				starImage2.setImageBitmap(nullBitmap);
				starImage3.setImageBitmap(nullBitmap);
				starImage4.setImageBitmap(nullBitmap);
				starImage5.setImageBitmap(nullBitmap);
				break;
				
			case 2:
				starImage1.setImageBitmap(fullBitmap);
				starImage2.setImageBitmap(nullBitmap);
				starImage3.setImageBitmap(nullBitmap);
				starImage4.setImageBitmap(nullBitmap);
				starImage5.setImageBitmap(nullBitmap);
				break;
				
			case 3:
				starImage1.setImageBitmap(fullBitmap);
				starImage2.setImageBitmap(halfBitmap);
				starImage3.setImageBitmap(nullBitmap);
				starImage4.setImageBitmap(nullBitmap);
				starImage5.setImageBitmap(nullBitmap);
				break;
				
			case 4:
				starImage1.setImageBitmap(fullBitmap);
				starImage2.setImageBitmap(fullBitmap);
				starImage3.setImageBitmap(nullBitmap);
				starImage4.setImageBitmap(nullBitmap);
				starImage5.setImageBitmap(nullBitmap);
				break;
				
			case 5:
				starImage1.setImageBitmap(fullBitmap);
				starImage2.setImageBitmap(fullBitmap);
				starImage3.setImageBitmap(halfBitmap);
				starImage4.setImageBitmap(nullBitmap);
				starImage5.setImageBitmap(nullBitmap);
				break;
				
			case 6:
				starImage1.setImageBitmap(fullBitmap);
				starImage2.setImageBitmap(fullBitmap);
				starImage3.setImageBitmap(fullBitmap);
				starImage4.setImageBitmap(nullBitmap);
				starImage5.setImageBitmap(nullBitmap);
				break;
				
			case 7:
				starImage1.setImageBitmap(fullBitmap);
				starImage2.setImageBitmap(fullBitmap);
				starImage3.setImageBitmap(fullBitmap);
				starImage4.setImageBitmap(halfBitmap);
				starImage5.setImageBitmap(nullBitmap);
				break;
				
			case 8:
				starImage1.setImageBitmap(fullBitmap);
				starImage2.setImageBitmap(fullBitmap);
				starImage3.setImageBitmap(fullBitmap);
				starImage4.setImageBitmap(fullBitmap);
				starImage5.setImageBitmap(nullBitmap);
				break;
				
			case 9:
				starImage1.setImageBitmap(fullBitmap);
				starImage2.setImageBitmap(fullBitmap);
				starImage3.setImageBitmap(fullBitmap);
				starImage4.setImageBitmap(fullBitmap);
				starImage5.setImageBitmap(halfBitmap);
				break;
				
			case 10:
				starImage1.setImageBitmap(fullBitmap);
				starImage2.setImageBitmap(fullBitmap);
				starImage3.setImageBitmap(fullBitmap);
				starImage4.setImageBitmap(fullBitmap);
				starImage5.setImageBitmap(fullBitmap);
				break;
			}	
			
			// The thread starts only after all views are bound, so anything it touches on the
			// activity already exists.
			Thread thread = new Thread(new NetworkLoadTask(this));
			thread.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the reference on destroy means later background use of context gets null rather
		// than the destroyed activity.
		context = null;
	}
	
	@Override
	protected void onResume() {
		// Portrait is requested on every resume, but only when it isn't already set, which avoids
		// a redundant orientation request.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

}
