/*
 * All three calls run the same synchronous request on the caller's thread: a body makes it a POST,
 * otherwise it is a GET, and the whole response is read into memory.
 */
package com.BelnoVio.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 类：HttpClient
 * 功能：HTTP请求。结果Map中"status"为响应码(Integer)，"body"为响应内容(ByteArrayOutputStream)；
 * 请求失败时没有"status"。
 *
 */
public final class HttpClient
{
	public static Map get(Context ctx, String url)
	{
		return request(url, null);
	}
	
	public static Map post(Context ctx, String url, byte[] data)
	{
		return request(url, data);
	}
	
	public static Map download(Context ctx, String url)
	{
		return request(url, null);
	}
	
	private static Map request(String strUrl, byte[] data)
	{
		Map result = new HashMap();
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			// Only a non-null body switches to POST; get and download both send a plain GET.
			if(data != null)
			{
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.close();
			}
			int status = conn.getResponseCode();
			// Codes from 400 up are read from the error stream, which can be null, leaving an
			// empty body.
			InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if(is != null)
			{
				byte[] buffer = new byte[Config.bufferSize];
				int count;
				while((count = is.read(buffer)) != -1)
				{
					body.write(buffer, 0, count);
				}
				is.close();
			}
			// An IOException thrown partway through reading discards the partial body and leaves
			// the map empty.
			result.put("status", Integer.valueOf(status));
			result.put("body", body);
		}
		catch(IOException e)
		{
			Logger.log("request failed: " + strUrl + " " + e);
		}
		finally
		{
			if(conn != null)
			{
				// The connection is released on success and failure alike.
				conn.disconnect();
			}
		}
		return result;
	}
}
