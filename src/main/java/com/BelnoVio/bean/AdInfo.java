package com.BelnoVio.bean;

/**
 * 类：AdInfo
 * 功能：用来装载一个广告对象的信息
 *
 */
public final class AdInfo
{
	public int adId = -1;				// 广告ID
	public String name = null;
	
}
