/*
 * Sends NfcCardReader.messageHandler a what=1000 card-reading message built from the reader's
 * progress at run time plus the suffix; progress 60 with suffix s reads 60% then s.
 */
package cn.com.rennevia.mobilereader.mediator;

import android.os.Message;

final class ProgressSuffixPoster implements Runnable
{
	private NfcCardReader reader;
	private final String suffix;

	ProgressSuffixPoster(NfcCardReader reader, String suffix)
	{
		this.reader = reader;
		this.suffix = suffix;
	}

	@Override
	public final void run()
	{
		Message message = new Message();
		message.what = 1000;
		message.obj = ("正在读卡......,进度:" + this.reader.progress + "%" + this.suffix);
		NfcCardReader.messageHandler.sendMessage(message);
	}
}
