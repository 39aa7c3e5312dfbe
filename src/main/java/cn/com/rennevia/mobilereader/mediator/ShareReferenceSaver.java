/*
 * Both methods open the same private preferences file by name on every call; save uses apply, so
 * the disk write happens in the background while a later load in the same process already sees the
 * new value.
 */
package cn.com.rennevia.mobilereader.mediator;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader's settings (auth server's ip, port, device id) in its own SharedPreferences.
 */
public class ShareReferenceSaver
{
	private static final String PREFS = "nfc_reader";

	public static void save(Context context, String key, String value)
	{
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/** The stored value, or "" when none is stored. */
	public static String load(Context context, String key)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}
}
