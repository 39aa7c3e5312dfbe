/*
 * Asks the server to validate this reader on an AsyncTask worker thread. validateReader sends
 * DeviceInfo's two ids, NfcCardReader's app key and secret, and an empty parameter map. It uses
 * NewAuthRequester when NfcCardReader.isUseNew is set and AuthRequester otherwise. Either
 * requester's timeout or network-error marker becomes a network-timeout text.
 */
package cn.com.rennevia.mobilereader.mediator;

import android.os.AsyncTask;

import cn.com.rennevia.mobilereader.DeviceInfo;
import cn.com.rennevia.mobilereader.decode.AuthRequester;
import cn.com.rennevia.mobilereader.decode.NewAuthRequester;

import java.util.HashMap;

final class ValidateReaderTask extends AsyncTask
{
	private NfcCardReader reader;

	private ValidateReaderTask(NfcCardReader reader)
	{
	}

	ValidateReaderTask(NfcCardReader reader, byte ignored)
	{
		this(reader);
	}

	/**
	 * Runs validateReader off the main thread and hands its string to onPostExecute.
	 */
	@Override
	protected final Object doInBackground(Object[] params)
	{
		return validateReader();
	}

	protected final void onPostExecute(Object o)
	{
		String result = (String) o;
		super.onPostExecute(result);
	}

	private static String validateReader()
	{
		String result = "";
		String deviceId = "";
		String secondaryId = "";
		// If DeviceInfo throws, both ids stay empty strings and the request is still sent.
		try
		{
			DeviceInfo deviceInfo = new DeviceInfo(NfcCardReader.context);
			deviceId = deviceInfo.getDeviceId();
			secondaryId = deviceInfo.getSecondaryId();
		} catch (Exception e) {
		}
		HashMap params = new HashMap();
		boolean useNew = NfcCardReader.isUseNew;
		String appKey = NfcCardReader.appKey;
		String appSecret = NfcCardReader.appSecret;
		String url = "http://dc.nfcauth.example:9080/nfcreader/public/auth/validatereader";
		String response;
		if (useNew) {
			response = NewAuthRequester.request(url, params, appKey, appSecret, deviceId, secondaryId);
		} else {
			response = AuthRequester.request(url, params, appKey, appSecret, deviceId, secondaryId);
		}
		// only a failed request yields a message; otherwise the result stays empty
		if (response.equals(AuthRequester.TIMEOUT) || response.equals(AuthRequester.NETWORK_ERROR)) {
			result = "网络连接超时，请检查网络";
		}
		return result;
	}
}
