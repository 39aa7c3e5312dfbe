/*
 * All state is static, so the most recently built reader's handler and context serve every
 * instance, and ip and port stay loaded for the life of the process. readCard checks for NFC, then
 * for a saved server address, then for the tag's UID, and only after all three starts the
 * validation task and posts a result. Each failed check posts its own notice and returns null.
 * readUid can also be called alone to get just the UID.
 */
package cn.com.rennevia.mobilereader.mediator;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;

import cn.com.rennevia.mobilereader.decode.FileStorageHelper;

import java.util.Random;

/**
 * Reads an ID card held to the phone's NFC. The card's secure reading runs in the licensed reading
 * service whose ip and port the auth check hands out; that service is not here, so a started read
 * reports "读卡失败". Progress and outcome reach the app's handler as messages (1000 progress/result,
 * 999 notices).
 */
public class NfcCardReader
{
	/**
	 * Public and static, so other code can set them directly; empty means not yet known and makes
	 * readCard load them from preferences.
	 */
	public static String ip = "";
	public static String port = "";
	static Handler messageHandler;
	static Context context;
	static boolean isUseNew = true;
	static String appKey = "";
	static String appSecret = "";
	static int readStep = 0;
	static final Random random = new Random();

	int progress = 0;
	String result;

	public NfcCardReader(Handler handler, Context context, boolean isTestEnv)
	{
		// Overwrites the shared handler and context; a phone without NFC gets its warning here,
		// before any read.
		messageHandler = handler;
		NfcCardReader.context = context;
		if (NfcAdapter.getDefaultAdapter(context) == null)
		{
			messageHandler.post(new NfcUnsupportedWarning(this));
		}
	}

	/** The tag's UID in upper-case hex, or null when the phone has no NFC or the intent no tag. */
	public String readUid(Intent intent)
	{
		if (NfcAdapter.getDefaultAdapter(context) == null)
		{
			messageHandler.post(new NfcUnsupportedNotice(this));
			return null;
		}
		Tag tag = intent == null ? null : intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null || tag.getId() == null)
		{
			messageHandler.post(new UidFetchFailedNotifier(this));
			return null;
		}
		return FileStorageHelper.toHexString(tag.getId());
	}

	/**
	 * Starts reading the card in the intent; the outcome arrives through the handler. Returns the
	 * card's UID when the read was started, otherwise null.
	 */
	public String readCard(Intent intent, String appKey, String appSecret)
	{
		NfcCardReader.appKey = appKey;
		NfcCardReader.appSecret = appSecret;
		if (NfcAdapter.getDefaultAdapter(context) == null)
		{
			messageHandler.post(new NfcUnsupportedAlert(this));
			return null;
		}
		// Both are reloaded only when either is empty; the next check then catches a device where
		// nothing was ever saved, because load returns "" in that case.
		if (ip.length() == 0 || port.length() == 0)
		{
			ip = ShareReferenceSaver.load(context, "nfc_ip");
			port = ShareReferenceSaver.load(context, "nfc_port");
		}
		if (ip.length() == 0 || port.length() == 0)
		{
			messageHandler.post(new MissingConfigNotifier(this));
			return null;
		}
		String uid = readUid(intent);
		if (uid == null) return null;
		new ValidateReaderTask(this, (byte) 0).execute();
		readStep = 0;
		progress = 0;
		result = "读卡失败";
		messageHandler.post(new PostReadResult(this));
		return uid;
	}
}
