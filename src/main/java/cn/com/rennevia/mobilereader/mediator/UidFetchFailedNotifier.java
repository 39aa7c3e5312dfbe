/*
 * Sends NfcCardReader.messageHandler a what=1000 message whose fixed text says the uid information
 * could not be obtained.
 */
package cn.com.rennevia.mobilereader.mediator;

import android.os.Message;

final class UidFetchFailedNotifier implements Runnable
{
	private NfcCardReader reader;

	UidFetchFailedNotifier(NfcCardReader reader)
	{
	}

	@Override
	public final void run()
	{
		Message message = new Message();
		message.what = 1000;
		message.obj = "uid信息获取失败";
		NfcCardReader.messageHandler.sendMessage(message);
	}
}
