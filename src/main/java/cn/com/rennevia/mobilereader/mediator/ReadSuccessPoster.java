/*
 * Sends NfcCardReader.messageHandler a what=1000 message whose fixed text reports that the card
 * was read successfully.
 */
package cn.com.rennevia.mobilereader.mediator;

import android.os.Message;

final class ReadSuccessPoster implements Runnable
{
	private NfcCardReader reader;

	ReadSuccessPoster(NfcCardReader reader)
	{
	}

	@Override
	public final void run()
	{
		Message message = new Message();
		message.what = 1000;
		message.obj = "读卡成功";
		NfcCardReader.messageHandler.sendMessage(message);
	}
}
