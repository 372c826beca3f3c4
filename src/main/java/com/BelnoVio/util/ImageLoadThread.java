/*
 * Runs per picture on its own thread; the drawable found is cached under the URL and handed on to
 * the ImageHandler as message 0.
 */
package com.BelnoVio.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 加载一张图片：从网络地址下载并保存为本地png，网络取不到时读已有的本地文件；
 * 加载到的图片放入缓存并交给ImageHandler显示。
 */
final class ImageLoadThread extends Thread
{
	private final ImageLoader loader;
	private final String sLocalImage;
	private final String url;
	private final ImageHandler handler;
	
	ImageLoadThread(ImageLoader imageLoader, String localImage, String pictureUrl, ImageHandler imageHandler)
	{
		loader = imageLoader;
		sLocalImage = localImage;
		url = pictureUrl;
		handler = imageHandler;
	}
	
	@Override
	public final void run()
	{
		Drawable drawable = ImageLoader.loadImageFromUrl(url);
		// The local file is read only when the download returned null.
		if(drawable == null && StorageUtils.fileExists(sLocalImage))
		{
			drawable = ImageLoader.loadImageFromLocal(sLocalImage);
		}
		else if(drawable instanceof BitmapDrawable)
		{
			try
			{
				FileOutputStream fos = new FileOutputStream(sLocalImage);
				((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		if(drawable != null)
		{
			loader.imageCache.put(url, drawable);
		}
		// Sent even when drawable is null, so the handler learns of a failure too.
		handler.sendMessage(handler.obtainMessage(0, drawable));
	}
}
