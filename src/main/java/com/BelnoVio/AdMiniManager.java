package com.BelnoVio;

import android.content.Context;

import com.BelnoVio.db.ChannelStore;

/**
 * 
 *  管理Mini悬浮广告的接口
 *
 */
public class AdMiniManager {
	/**
	 * 设置渠道的Id
	 * @param context 上下文
	 * @param channelId  渠道的Id
	 */
	public static void SetChannelId(Context context, String channelId)
	{
		// The channel is stored under the host app's package name.
		ChannelStore.getInstance(context).saveChannel(context.getPackageName(), channelId);
	}
	
	/**
	 *  显示悬浮广告
	 * @param context 上下文
	 * @param leftMargin 广告距离左边边距的距离
	 * @param topMargin 广告距离顶上边距的距离
	 */
	public static void ShowMini(Context context, int leftMargin, int topMargin)
	{
		// The application context is passed so the long-lived FloatingGifAd instance does not hold
		// the calling activity.
		FloatingGifAd.getInstance(context.getApplicationContext()).start(leftMargin, topMargin);
	}
	
	/**
	 *  显示悬浮广告
	 * @param context 上下文
	 */
	public static void ShowMini(Context context)
	{
		// Same as above with both margins 0.
		FloatingGifAd.getInstance(context.getApplicationContext()).start(0, 0);
	}
	
	/**
	 *  隐藏悬浮广告
	 * @param context 上下文
	 */
	public static void HiddenMini(Context context)
	{
		FloatingGifAd.getInstance(context.getApplicationContext()).hide();
	}
	
	/**
	 *  检测悬浮广告的是否被显示
	 * @param context 上下文
	 * @return 悬浮广告是否被显示
	 */
	public static boolean IsMiniVisible(Context context)
	{
		return FloatingGifAd.getInstance(context.getApplicationContext()).isShowing();
	}
	
}
