/*
 * Logging helper whose d, e and i methods take a tag and message and do nothing with them.
 */
package ir.lanrevex.mashhadoffline.Extra;

public class BLog
{
	public static void d(String tag , String content)
	{
	}

	public static void e(String tag , String content)
	{
	}

	public static void i(String tag , String content)
	{
	}
}
