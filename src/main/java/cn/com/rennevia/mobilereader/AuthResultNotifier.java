/*
 * A Runnable that, when run, sends one message with the given text as its object through
 * NFCReaderHelper's shared static handler, so the text reaches whichever thread owns that handler.
 */
package cn.com.rennevia.mobilereader;

import android.os.Message;

/**
 * Posts the auth check's outcome text to the app's handler (what 999, like the reader's other
 * notices).
 */
final class AuthResultNotifier implements Runnable
{
	private final AuthValidateTask task;
	private final String message;

	AuthResultNotifier(AuthValidateTask task, String message)
	{
		this.task = task;
		this.message = message;
	}

	@Override
	public final void run()
	{
		Message msg = new Message();
		msg.what = 999;
		msg.obj = this.message;
		NFCReaderHelper.handler.sendMessage(msg);
	}
}
