/*
 * When run, sends NfcCardReader.messageHandler a what=999 message whose fixed text states that NFC
 * is not supported.
 */
package cn.com.rennevia.mobilereader.mediator;

import android.os.Message;

final class NfcUnsupportedAlert implements Runnable
{
	private NfcCardReader reader;

	NfcUnsupportedAlert(NfcCardReader reader)
	{
	}

	@Override
	public final void run()
	{
		Message message = new Message();
		message.what = 999;
		message.obj = "不支持NFC";
		NfcCardReader.messageHandler.sendMessage(message);
	}
}
