/*
 * Static helpers for an ad client: extracting text between markers, building the XML request that
 * describes the device and channel, XOR-masking request and response bytes with a keystream from a
 * fixed seed, opening URLs in a browser, and reading the Wi-Fi MAC address and manifest metadata.
 * encodeXmlString and decodeStream pair each byte with the keystream entry at the same index, so
 * masking twice with equal lengths gives back the original bytes. buildRequestXml gets the channel
 * from ChannelStore and falls back to the manifest key named in Config.
 */
package com.BelnoVio.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.BelnoVio.db.ChannelStore;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类：AdUtils
 * 功能：提供各种常用功能的静态方法，作为工具类。
 *
 */
public final class AdUtils
{	
	/**
	 * 方法：extractBetween 从起始文本和结束文本的中间抽取指定内容
	 * @param sExtractContent	缓存，用来装载截取到的内容
	 * @param sData				数据源
	 * @param sBegin			起始文本
	 * @param sEnd				结束文本
	 * @param beginChar			抽取开始的字符
	 * @return					-1：未抽取到
	 * 							>=0：下一次抽取的起始字符
	 */
	public static int extractBetween(StringBuffer sExtractContent, String sData, String sBegin, String sEnd, int beginChar)
	{
		// Example: data "a<b>x</b>", begin "<b>", end "</b>", beginChar 0 gives zstart 1, begin 4,
		// end 5; it appends "x" and returns 9, the index just past the end marker, ready for the
		// next call.
		int begin = -1;
		int end = -1;
		int zstart = -1;
		int retChar = -1;
		
		// A start index at or past the end of the data returns -1 without searching, so callers
		// that feed back the returned index stop there.
		if(beginChar < sData.length())
		{
			zstart = sData.indexOf(sBegin, beginChar);
			if (zstart != -1)
			{
				begin = zstart + sBegin.length();
				end = sData.indexOf(sEnd, begin);
				// A begin marker with no end marker after it appends nothing and returns -1.
				if (end == -1)
				{
					Logger.log("cant find word: " + sEnd);
				}
				else
				{
					sExtractContent.append(sData.substring(begin, end));
					retChar = end + sEnd.length();
				}			
			}
		}
		
		return retChar;
	}
	
	/**
	 * 方法：buildRequestXml	根据参数手机信息组装XML网络请求包
	 * @param ctx				应用程序上下文
	 */
	public static String buildRequestXml(Context ctx)
	{
		DisplayMetrics dm = ctx.getApplicationContext().getResources().getDisplayMetrics();
		
		TelephonyManager tManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE); 
		String deviceId = tManager.getDeviceId();
		
		String macAddress = getMacAddress(ctx);
		// The Imei element holds the device ID and MAC address joined by an underscore; a null
		// part is concatenated as the text "null".
		String imei = deviceId + "_" + macAddress;
		String version = Config.sdkVersion;
		String model = android.os.Build.MODEL.replace(" ", "");
		// For example, a width of 480 and a height of 800 give "480X800".
		String screenSize = dm.widthPixels + "X" + dm.heightPixels;
		String platForm = android.os.Build.VERSION.RELEASE;
		String OS = "Android";
		
		String channelId = ChannelStore.getInstance(ctx).getChannel(ctx.getPackageName());
		// getChannel returns the empty string when no row is stored, and in that case the manifest
		// metadata value is used.
		if (channelId.equals("") || channelId == null)	
		{
			channelId = getMetaDataValue(ctx, Config.channelMetaKey);
		}
		
		// Each value is concatenated into the markup as it is, with no escaping.
		String xmlInfo_1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		String xmlInfo_2 = "<Request>";
		String xmlInfo_3 = "<MobileInfo>";
		
		String xmlInfo_4 = "<Imei>" + imei + "</Imei>";
		String xmlInfo_5 = "<Version>" + version + "</Version>";
		String xmlInfo_6 = "<Model>" + model + "</Model>";
		String xmlInfo_7 = "<ScreenSize>" + screenSize + "</ScreenSize>";
		String xmlInfo_8 = "<PlatForm>" + platForm + "</PlatForm>";
		String xmlInfo_9 = "<Os>" + OS + "</Os>";
		String xmlInfo_10= "<IconId>-1</IconId>";
		String xmlInfo_11= "</MobileInfo>";
		String xmlInfo_12= "<ChannelId>" + channelId + "</ChannelId>";
		String xmlInfo_13= "</Request>";
		
		String sRequestXml = xmlInfo_1 + xmlInfo_2;
		sRequestXml += xmlInfo_3;
		sRequestXml += xmlInfo_4;
		sRequestXml += xmlInfo_5;
		sRequestXml += xmlInfo_6;
		sRequestXml += xmlInfo_7;
		sRequestXml += xmlInfo_8;
		sRequestXml += xmlInfo_9;
		sRequestXml += xmlInfo_10;
		sRequestXml += xmlInfo_11;
		sRequestXml += xmlInfo_12;
		sRequestXml += xmlInfo_13;
		return sRequestXml;
	}
	
	/**
	 * 方法：decodeStream	根据密钥流解密从服务器上返回的XML数据
	 * @param inStream			从服务器返回上来的数据流
	 */
	public static String decodeStream(ByteArrayOutputStream inStream)
	{
		// Returns null for a null or empty stream, and also when UTF-8 decoding throws.
		byte[] buf = null;
		String sXml = null;
		
		if(inStream != null)
		{
			buf = inStream.toByteArray();
			if(buf.length > 0)
			{
				// The keystream has exactly buf.length entries, so each byte is XORed with the
				// entry at its own index, the same pairing encodeXmlString uses.
				List<Integer> keyStream = generateKeyStream(buf.length);
				for (int i = 0; i < keyStream.size(); i++)
				{
					buf[i] = (byte) (buf[i] ^ keyStream.get(i));
				}
				try {
					sXml = new String(buf,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		
		return sXml;
	}
	
	private static List<Integer> generateKeyStream(Integer length)
	{
		// Each value is 255 minus (2·ek³ mod 255), so it is always in 1..255 and the product (at
		// most 2·255³) fits in an int. From seed 20 the first value is 255 − (16000 mod 255) = 255
		// − 190 = 65. The sequence depends only on position, so both directions get the same key
		// bytes.
		int ek = 20;
		
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < length; i++)
		{
			ek = 255 - (ek * 2 * ek * ek) % 255;
			list.add(ek);
		}
		return list;
	}
	
	/**
	 * 方法：openUrl	使用系统自带的浏览器打开指定的URL网页
	 * @param url				指定的URL
	 */
    public static void openUrl(Context ctx, String url)
    {
    	// Tries the stock browser activity by explicit class name first. If it is missing or
    	// refuses the call, it retries with an implicit view intent for any text/html handler.
    	// Both kinds of failure are only printed and never propagate.
    	Uri uri = Uri.parse(url);
		try 
		{		
			Intent i = new Intent( Intent.ACTION_VIEW);
			// NEW_TASK lets the activity start when ctx is not an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			i.setDataAndType(uri, "text/html");
			ctx.startActivity(i);
		} 
		catch (android.content.ActivityNotFoundException ew)
		{
			ew.printStackTrace();
			try
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(uri, "text/html");
				ctx.startActivity(i);
			}
			catch(android.content.ActivityNotFoundException e)
			{
				e.printStackTrace();
			}
			catch(SecurityException ex)
			{
				ex.printStackTrace();
			}
		}
		catch(SecurityException e)
		{
			e.printStackTrace();
			try
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(uri, "text/html");
				ctx.startActivity(i);
			}
			catch(android.content.ActivityNotFoundException ex)
			{
				ex.printStackTrace();
			}
			catch(SecurityException ek)
			{
				ek.printStackTrace();
			}
		}
    }
    
    public static byte[] encodeXmlString(String sXmlData)
    {
    	byte[] buf = null;
    	
    	// An empty string returns the bytes of "error" instead of masked data.
    	if(sXmlData.equals("") || sXmlData == null)
    	{
    		System.out.println("xmlString is null");
    		return "error".getBytes();
    	}
    	else
    	{
			List<Integer> intContent = new ArrayList<Integer>();
			try {
				buf = sXmlData.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			for(int i = 0; i < buf.length; i++){
				// Bytes stay signed here; XOR followed by the cast to byte keeps the same low 8
				// bits that unsigned arithmetic would give.
				intContent.add(Integer.valueOf(buf[i]));
			}
			
			List<Integer> intKeyStream = generateKeyStream(buf.length);
			// A new array of the same length receives the masked bytes, one per keystream entry.
			buf = new byte[buf.length];
			
			for (int i = 0; i < intKeyStream.size(); i++)
			{
				buf[i] = (byte) (intKeyStream.get(i) ^ intContent.get(i));
			}
			
			return buf;
    	}
    }
    
/**************************** 私有方法 *******************************/
    
    private static String getMacAddress(Context ctx)
    {
		// Returns null when there is no WifiManager or no connection info.
		String sMacAddress = null;
		
		WifiManager wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
		
		if (info != null)
		{
			sMacAddress = info.getMacAddress();
			
			if ("".equals(sMacAddress) || sMacAddress == null)
			{
				if (wifi != null)
				{
					//则临时打开wifi
					boolean isWifiEnabledBeforeOpen = wifi.isWifiEnabled();
					// When the MAC address is empty, Wi-Fi is turned on. If it had been off, the
					// thread blocks for 15 seconds before reading the address again and then turns
					// Wi-Fi back off, so the calling thread can stall for that long.
					wifi.setWifiEnabled(true);
					
					//获取mac，获取后是否需要关闭wifi？
					if (!isWifiEnabledBeforeOpen)
					{
						try
						{
							Thread.sleep(15 * 1000);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					
					//在从wifi类里拿一次，获取其Mac地址
					wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
					info = (wifi == null) ? null : wifi.getConnectionInfo();
					if (info != null)
					{
						sMacAddress = info.getMacAddress();
					}				
					if (!isWifiEnabledBeforeOpen && wifi != null)
					{
						wifi.setWifiEnabled(false);
					}
				}			
			}			
		}
		
		return sMacAddress;
	}
	
	/**
	 * Returns "" when the package is not found, the metadata bundle is absent or the key is
	 * missing. Other values are converted with String.valueOf, so an integer 12 becomes "12".
	 */
	private static String getMetaDataValue(Context ctx, String keyName)
	{
		String sValue = "";
		
		try
		{
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        	Bundle metaData = appInfo.metaData;
        	Logger.log("keyName:" + keyName);
        	Object value = null;
        	try
        	{
        		value = metaData.get(keyName);
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}	
        	sValue = value == null ? "" : String.valueOf(value);	       	
		}
		catch (NameNotFoundException e)
		{
			e.printStackTrace();
		}
        
        return sValue;
	}
}
