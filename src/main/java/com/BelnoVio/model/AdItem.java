package com.BelnoVio.model;

/**
 * 类：AdItem
 * 功能：服务器返回的一条广告
 *
 */
public final class AdItem
{
	public int type = 0;				// 广告类型：2 下载APK，3 打开网页
	public int id = -1;					// 广告ID
	public String imageUrl = "";		// 图片地址
	public String title = "";
	public String packageName = "";
	public String content = "";			// 类型2为APK地址，类型3为网页地址
	public String position = "";		// 展示位置
	public String desc = "";			// 简介
	public String popular = "0";		// 评分，半星数 0~10
	public String size = "";
	public String localPath = "";		// 已下载图片的本地路径
}
