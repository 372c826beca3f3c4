/*
 * Prints to standard output only when Config.debug is true.
 */
package com.BelnoVio.util;

/**
 * 类：Logger
 * 功能：调试版本下输出日志。
 *
 */
public final class Logger
{
	public static void log(String sMsg)
	{
		if(Config.debug)
		{
			System.out.println(sMsg);
		}
	}
}
