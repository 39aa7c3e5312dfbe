/*
 * Sends NfcCardReader.messageHandler a what=1000 message carrying the reader's result field, read
 * when run executes rather than at construction.
 */
package cn.com.rennevia.mobilereader.mediator;

import android.os.Message;

final class PostSavedResult implements Runnable
{
	private NfcCardReader reader;

	PostSavedResult(NfcCardReader reader)
	{
		this.reader = reader;
	}

	@Override
	public final void run()
	{
		Message message = new Message();
		message.what = 1000;
		message.obj = this.reader.result;
		NfcCardReader.messageHandler.sendMessage(message);
	}
}
