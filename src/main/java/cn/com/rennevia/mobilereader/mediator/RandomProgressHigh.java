/*
 * Sends NfcCardReader.messageHandler a what=1000 card-reading message with a random percentage
 * from 38 to 59, as nextInt(22) yields 0 to 21.
 */
package cn.com.rennevia.mobilereader.mediator;

import android.os.Message;

final class RandomProgressHigh implements Runnable
{
	private NfcCardReader reader;

	RandomProgressHigh(NfcCardReader reader)
	{
	}

	@Override
	public final void run()
	{
		Message message = new Message();
		message.what = 1000;
		message.obj = ("正在读卡......,进度:" + (38 + NfcCardReader.random.nextInt(22)) + "%");
		NfcCardReader.messageHandler.sendMessage(message);
	}
}
