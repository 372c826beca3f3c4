/*
 * Source URL and saved local path of one gallery picture.
 */
package com.BelnoVio.model;

/**
 * 类：GalleryItem
 * 功能：画廊中的一张图片
 *
 */
public final class GalleryItem
{
	public String url = "";
	public String localPath = "";		// 已下载图片的本地路径
}
