/*
 * Sends NfcCardReader.messageHandler a what=1000 card-reading message with a random percentage
 * from 8 to 17, as nextInt(10) yields 0 to 9.
 */
package cn.com.rennevia.mobilereader.mediator;

import android.os.Message;

final class RandomProgressLow implements Runnable
{
	private NfcCardReader reader;

	RandomProgressLow(NfcCardReader reader)
	{
	}

	@Override
	public final void run()
	{
		Message message = new Message();
		message.what = 1000;
		message.obj = ("正在读卡......,进度:" + (8 + NfcCardReader.random.nextInt(10)) + "%");
		NfcCardReader.messageHandler.sendMessage(message);
	}
}
