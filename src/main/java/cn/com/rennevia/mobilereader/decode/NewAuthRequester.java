/*
 * Builds a JSON object from params plus the four fixed keys, which replace any param of the same
 * name, and sends it through AuthRequester.post, so timeouts and network failures return the same
 * two constants.
 */
package cn.com.rennevia.mobilereader.decode;

import org.json.JSONObject;

import java.util.Map;

/**
 * The newer auth request: the same fields as AuthRequester's form, sent as a JSON body; same
 * results (the server's body, or AuthRequester.TIMEOUT / NETWORK_ERROR).
 */
public class NewAuthRequester
{
	public static String request(String url, Map params, String appKey, String appSecret, String deviceId, String secondaryId)
	{
		// Any failure while building the JSON, such as a null key in params, is also reported as
		// NETWORK_ERROR.
		try
		{
			JSONObject body = new JSONObject(params);
			body.put("appKey", appKey);
			body.put("appSecret", appSecret);
			body.put("deviceId", deviceId);
			body.put("secondaryId", secondaryId);
			return AuthRequester.post(url, "application/json; charset=UTF-8", body.toString());
		}
		catch (Exception e)
		{
			return AuthRequester.NETWORK_ERROR;
		}
	}
}
