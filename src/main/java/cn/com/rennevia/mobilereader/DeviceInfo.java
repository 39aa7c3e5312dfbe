/*
 * getDeviceId reads the platform's Android id afresh on each call; getSecondaryId returns the
 * stored installation id and creates it on first use.
 */
package cn.com.rennevia.mobilereader;

import android.content.Context;
import android.provider.Settings;

import cn.com.rennevia.mobilereader.mediator.ShareReferenceSaver;

import java.util.UUID;

/**
 * Ids the auth server knows this device by: the Android id and an installation id kept in the
 * reader's preferences.
 */
public class DeviceInfo
{
	private final Context context;

	public DeviceInfo(Context context)
	{
		this.context = context;
	}

	public String getDeviceId()
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getSecondaryId()
	{
		String id = ShareReferenceSaver.load(context, "nfc_install_id");
		// load returns "" when nothing is stored, so empty means first use; the new UUID is saved
		// so later calls and later runs return the same text until the preferences are cleared.
		if (id.length() == 0)
		{
			id = UUID.randomUUID().toString();
			ShareReferenceSaver.save(context, "nfc_install_id", id);
		}
		return id;
	}
}
