/*
 * When run, sends NfcCardReader.messageHandler a what=999 message saying required configuration
 * was not obtained through the auth code.
 */
package cn.com.rennevia.mobilereader.mediator;

import android.os.Message;

final class MissingConfigNotifier implements Runnable
{
	private NfcCardReader reader;

	MissingConfigNotifier(NfcCardReader reader)
	{
	}

	@Override
	public final void run()
	{
		Message message = new Message();
		message.what = 999;
		message.obj = "通过授权码未获取到必要的配置信息";
		NfcCardReader.messageHandler.sendMessage(message);
	}
}
