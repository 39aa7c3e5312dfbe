/*
 * Sends NfcCardReader.messageHandler a what=1000 message. While readStep is zero or below, it is a
 * start-of-reading text; otherwise it shows the shared progress raised by one, followed by the
 * suffix.
 */
package cn.com.rennevia.mobilereader.mediator;

import android.os.Message;

final class IncrementingProgress implements Runnable
{
	private NfcCardReader reader;
	private final String suffix;

	IncrementingProgress(NfcCardReader reader, String suffix)
	{
		this.reader = reader;
		this.suffix = suffix;
	}

	@Override
	public final void run()
	{
		Message message = new Message();
		message.what = 1000;
		String text;
		if (NfcCardReader.readStep > 0)
		{
			try
			{
				// progress is capped before it reaches 100
				if (this.reader.progress < 95)
				{
					this.reader.progress = (1 + this.reader.progress);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Example: progress 94 becomes 95 and shows as 95% plus the suffix; from then on, runs
			// keep showing 95%.
			text = new StringBuilder().append("正在读卡......,进度:").append(this.reader.progress).append("%")
					.append(this.suffix).toString();
		}
		else
		{
			text = "开始读卡......";
		}
		message.obj = text;
		NfcCardReader.messageHandler.sendMessage(message);
	}
}
