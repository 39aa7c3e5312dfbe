/*
 * request builds a URL-encoded form from the caller's params plus the four credential fields and
 * hands it to post, which NewAuthRequester also uses to send its JSON body. post returns the
 * response text for any status and turns failures into the TIMEOUT or NETWORK_ERROR strings
 * instead of throwing. A caller therefore tells a server reply from a failure only by comparing
 * the result with those two constants.
 */
package cn.com.rennevia.mobilereader.decode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts an auth request as a form (params plus appKey, appSecret, deviceId, secondaryId) and
 * returns the server's body; TIMEOUT or NETWORK_ERROR when the server cannot be reached.
 */
public class AuthRequester
{
	public static final String TIMEOUT = "timeout";
	public static final String NETWORK_ERROR = "network_error";

	static final int TIMEOUT_MS = 10000;

	public static String request(String url, Map params, String appKey, String appSecret, String deviceId, String secondaryId)
	{
		// LinkedHashMap keeps the caller's order with the four fixed keys last; a param with one
		// of those names is overwritten but keeps its first position.
		Map<Object, Object> form = new LinkedHashMap<Object, Object>(params);
		form.put("appKey", appKey);
		form.put("appSecret", appSecret);
		form.put("deviceId", deviceId);
		form.put("secondaryId", secondaryId);
		StringBuilder body = new StringBuilder();
		try
		{
			for (Map.Entry<Object, Object> e : form.entrySet())
			{
				// Null values become empty, so {a=1, b=null} starts the body as a=1&b=&appKey=...;
				// an encoding failure is also reported as NETWORK_ERROR.
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		catch (UnsupportedEncodingException e)
		{
			return NETWORK_ERROR;
		}
		return post(url, "application/x-www-form-urlencoded; charset=UTF-8", body.toString());
	}

	static String post(String url, String contentType, String body)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// A status of 400 or above still yields its body, so a 500 reply's text is returned
			// like a success; only a missing error stream gives NETWORK_ERROR.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) return NETWORK_ERROR;
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) != -1; ) buf.write(chunk, 0, n);
			in.close();
			return buf.toString("UTF-8");
		}
		catch (SocketTimeoutException e)
		{
			// Caught before IOException because it is a subclass of it; a connect or read that
			// stalls past 10 seconds ends here.
			return TIMEOUT;
		}
		catch (IOException e)
		{
			return NETWORK_ERROR;
		}
		finally
		{
			if (conn != null) conn.disconnect();
		}
	}
}
