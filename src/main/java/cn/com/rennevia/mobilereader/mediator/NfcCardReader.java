package cn.com.rennevia.mobilereader.mediator;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Handler;

import cn.com.rennevia.mobilereader.decode.FileStorageHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Random;

/**
 * Reads an ID card held to the phone's NFC. The card's secure reading runs against the reading
 * service whose ip and port the auth check hands out: the service sends card commands (2-byte
 * big-endian length, then the command), the reader answers each with the card's response in the
 * same framing, and a zero length ends the exchange, followed by the card data in the same framing.
 * Progress and outcome reach the app's handler as messages (1000 progress/result, 999 notices).
 */
public class NfcCardReader
{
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
	private final boolean isTestEnv;

	public NfcCardReader(Handler handler, Context context, boolean isTestEnv)
	{
		messageHandler = handler;
		NfcCardReader.context = context;
		this.isTestEnv = isTestEnv;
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
		final IsoDep isoDep = IsoDep.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
		new ValidateReaderTask(this, (byte) 0).execute();
		readStep = 0;
		progress = 0;
		new Thread(() -> relay(isoDep)).start();
		return uid;
	}

	private void relay(IsoDep isoDep)
	{
		messageHandler.post(new IncrementingProgress(this, ""));
		try (Socket socket = new Socket())
		{
			socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), 10000);
			socket.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			isoDep.connect();
			for (int len; (len = in.readUnsignedShort()) > 0; )
			{
				byte[] cmd = new byte[len];
				in.readFully(cmd);
				byte[] rsp = isoDep.transceive(cmd);
				out.writeShort(rsp.length);
				out.write(rsp);
				out.flush();
				readStep++;
				messageHandler.post(new IncrementingProgress(this, ""));
			}
			byte[] data = new byte[in.readUnsignedShort()];
			in.readFully(data);
			result = FileStorageHelper.toHexString(data);
			messageHandler.post(new ReadSuccessNotifier(this));
			messageHandler.post(new PostReadResult(this));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = "读卡失败";
			messageHandler.post(new PostReadResult(this));
		}
		finally
		{
			try { isoDep.close(); } catch (Exception e) { }
		}
	}
}
