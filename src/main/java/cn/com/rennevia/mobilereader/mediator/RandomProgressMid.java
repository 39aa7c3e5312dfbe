/*
 * Sends NfcCardReader.messageHandler a what=1000 card-reading message with a random percentage
 * from 22 to 35, as nextInt(14) yields 0 to 13.
 */
package cn.com.rennevia.mobilereader.mediator;

import android.os.Message;

final class RandomProgressMid implements Runnable
{
	private NfcCardReader reader;

	RandomProgressMid(NfcCardReader reader)
	{
	}

	@Override
	public final void run()
	{
		Message message = new Message();
		message.what = 1000;
		message.obj = ("正在读卡......,进度:" + (22 + NfcCardReader.random.nextInt(14)) + "%");
		NfcCardReader.messageHandler.sendMessage(message);
	}
}
