/*
 * Holds the mutable static settings the other classes share: the SDK version sent in requests, the
 * manifest key used for the channel fallback, server endpoints, size constants, and the database
 * name, version and table names used by DbOpenHelper and both stores.
 */
package com.BelnoVio.util;

/**
 * 类：Config
 * 功能：全局的配置参数。
 *
 */

public final class Config
{
	public static boolean debug = false;											// 是否为调试版本
	/**
	 * Sent as the Version element of every request XML.
	 */
	public static String sdkVersion = "1.4.0";										// SDK版本号
	
	/**
	 * Read by getMetaDataValue when ChannelStore has no channel saved for the package.
	 */
	public static String channelMetaKey = "tgMiniChannelId";						// manifest文件中的渠道ID Key值
	public static String packageNameKey = "packageName";							// 包名 Key值
	public static String targetPackage = "com.Xt.WawaCartoon";						// 目标包名
	
	// 服务器地址相关信息
	public static String requestUrl =
			"http://ads.adhost.example:8081/adsplatform-mini/mini/RequestMiniXmlAds.do";
			
	public static String reportInstallUrl =
			"http://ads.adhost.example:8081/adsplatform-mini/mini/report/ReportMiniInstall.do";
			
	public static String detailUrl =
			"http://ads.adhost.example:8081/adsplatform-mini/mini/RequestMiniDetail.do";
			
	public static String reportClickUrl =
			"http://ads.adhost.example:8081/adsplatform-mini/mini/report/ReportMiniClick.do";
			
	public static String reportCartoonClickUrl =
			"http://ads.adhost.example:8081/adsplatform-mini/mini/report/reportMiniCartoonClick.do";
			
	public static String cartoonListUrl =
			"http://dm.adhost.example/weiman/interfaces/getCartoon.do?user=miniads";
			
	public static String pictureListUrl =
			"http://dm.adhost.example/weiman/interfaces/getPicture.do?user=miniads&type=";
	
	/*********************  系统常量 ********************/
	
	public static int edgeMargin = 20;
	public static int bufferSize = 8192;
	
	/********************** 数据库相关 ********************/
	
	public static String dbName = "BelnoVio.db";
	/**
	 * Changing this makes DbOpenHelper drop and recreate both tables on existing installs.
	 */
	public static int dbVersion = 1;
	
	/**
	 * Table names are concatenated straight into SQL text, so they have to stay plain identifiers.
	 */
	public static String packagesTable = "packages";
	public static String configTable = "config";
	
}
