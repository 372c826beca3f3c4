/*
 * Static file helpers around the storage root that getSdPath picks.
 */
package com.BelnoVio.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 类：StorageUtils
 * 功能：存储目录与文件操作。
 *
 */
public final class StorageUtils
{
	/**
	 * 方法：getSdPath	存储目录：SD卡已挂载时为SD卡根目录，否则为应用的文件目录
	 */
	public static String getSdPath(Context ctx)
	{
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return Environment.getExternalStorageDirectory().getPath();
		}
		return ctx.getFilesDir().getPath();
	}
	
	public static void createDirectory(String path)
	{
		// mkdirs creates missing parents; its result is ignored, so callers learn of a failure
		// only when writing.
		new File(path).mkdirs();
	}
	
	public static void deleteFile(String path)
	{
		new File(path).delete();
	}
	
	public static boolean fileExists(String path)
	{
		return new File(path).exists();
	}
	
	public static void saveBytes(String path, byte[] data)
	{
		// Write errors are printed and swallowed; the caller cannot tell whether the file was
		// written.
		try
		{
			FileOutputStream fos = new FileOutputStream(path);
			fos.write(data);
			fos.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void copyStream(InputStream is, String path) throws IOException
	{
		// On success both the file and the given input stream are closed, so the stream cannot be
		// used afterwards.
		FileOutputStream fos = new FileOutputStream(path);
		byte[] buffer = new byte[Config.bufferSize];
		int count;
		while((count = is.read(buffer)) != -1)
		{
			fos.write(buffer, 0, count);
		}
		fos.close();
		is.close();
	}
}
