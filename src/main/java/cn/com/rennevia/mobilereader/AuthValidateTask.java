/*
 * Validates the app's auth code with the server on an AsyncTask worker thread and hands a readable
 * outcome back to the main thread. doInBackground calls validateAuthCode, which sends device ids,
 * NFCReaderHelper's app key and secret and a memo2 entry through NewAuthRequester or
 * AuthRequester, as NFCReaderHelper.isUseNew decides. A code of 200 fills NfcCardReader.ip and
 * port and AuthInfo fields, and saves them to shared preferences. Any other code clears the saved
 * values. onPostExecute then posts an AuthResultNotifier with the text to NFCReaderHelper.handler.
 */
package cn.com.rennevia.mobilereader;

import android.os.AsyncTask;

import cn.com.rennevia.mobilereader.decode.AuthRequester;
import cn.com.rennevia.mobilereader.decode.NewAuthRequester;
import cn.com.rennevia.mobilereader.mediator.NfcCardReader;
import cn.com.rennevia.mobilereader.mediator.ShareReferenceSaver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class AuthValidateTask extends AsyncTask
{
	private NFCReaderHelper helper;
	
	 private AuthValidateTask(NFCReaderHelper readerHelper)
	  {
	  }

	 AuthValidateTask(NFCReaderHelper readerHelper, byte ignored)
	  {
	    this(readerHelper);
	  }
	 
	 /**
	  * Runs on the main thread. If the string parses as a JSON object with a message field, that
	  * field is posted instead; otherwise the parse exception is only logged and the text goes out
	  * unchanged.
	  */
	 @Override
	 final protected void onPostExecute(Object o)
	 {
	   String message = (String)o;
	   super.onPostExecute(message);
	   try {
		message = new JSONObject(message).getString("message");
	} catch (Exception e1) {
		e1.printStackTrace();
	}
	   try 
	   {
	     NFCReaderHelper.handler.post(new AuthResultNotifier(this,message));
	   }
	   catch (Exception e)
	   {
	     e.printStackTrace();
	   }
	 }
	 
	  private static String validateAuthCode()
	  {
	    String result;
	    boolean useNew = false;
	    String deviceId = "";
	    String secondaryId = "";
	    
	    try
	    {
	      // If DeviceInfo fails, both ids stay empty strings and the request is still sent.
	      DeviceInfo deviceInfo = new DeviceInfo(NFCReaderHelper.context);
	      deviceId = deviceInfo.getDeviceId();
	      secondaryId = deviceInfo.getSecondaryId();
	    }catch (Exception ex) {}
	    
	    Map map = new HashMap();
	    map.put("memo2", "99");
	    useNew = NFCReaderHelper.isUseNew;
	    String appkey = NFCReaderHelper.appKey;
	    String appSecret = NFCReaderHelper.appSecret;
	    String url = "http://dc.nfcauth.example:9080/nfcreader/public/auth/validate";
	    if (useNew)
	    {
	      result = NewAuthRequester.request(url, map, appkey, appSecret, deviceId, secondaryId);
	    }
	    else
	    {
	      result = AuthRequester.request(url, map, appkey, appSecret, deviceId, secondaryId);
	    }
	    
	    // the outcome of these comparisons is not used
	    if (!result.equals(AuthRequester.TIMEOUT))
	    {
	      result.equals(AuthRequester.NETWORK_ERROR);
	    }
	    
	    if (result != null && result.length() > 0)
	    {
	      try {
	    	// A missing code or message key makes getString throw into the outer catch, which
	    	// returns the generic exception text.
	    	JSONObject json = new JSONObject(result);
	    	String code = json.getString("code");
	        result = json.getString("message");
	        if (code != null && ("200".equals(code)))
	        {
	        	String ip = (String)json.getString("ip");
	        	String port = (String)json.getString("port");
	        	String whiteId = (String)json.getString("whiteId");
	          // memo2 is optional, and its absence keeps the previous AuthInfo.memo2. A missing
	          // ip, port or whiteId would already have thrown to the outer catch.
	          try {
	        	  String memo2 = json.getString("memo2");
		          AuthInfo.memo2 = memo2;
		          }catch (Exception ex) {}
	        	NfcCardReader.ip = ip;
	          NfcCardReader.port = port;
	          AuthInfo.whiteId = whiteId;
	          try {
	        	  // whiteId is saved under the nfc_deviceId key.
	        	  ShareReferenceSaver.save(NFCReaderHelper.context, "nfc_ip", ip);
		          ShareReferenceSaver.save(NFCReaderHelper.context, "nfc_port", port);
		          ShareReferenceSaver.save(NFCReaderHelper.context, "nfc_deviceId", whiteId);
	          }catch (Exception ex) {
	        	  ex.printStackTrace();
	          }
	          result = "授权码校验成功";
	        }
	        else
	        {
	          try
	          {
	            // Every non-null code other than 200 reaches this branch, so the three preferences
	            // are emptied before the server's message is returned.
	            if ((code != null) && (!"200".equals(code) || "400".equals(code))) {
	              ShareReferenceSaver.save(NFCReaderHelper.context, "nfc_ip", "");
	              ShareReferenceSaver.save(NFCReaderHelper.context, "nfc_port", "");
	              ShareReferenceSaver.save(NFCReaderHelper.context, "nfc_deviceId", "");
	            }
	          }
	          catch (Exception e)
	          {
	            e.printStackTrace();
	          }
	          
	          // Example: {"code":"401","message":""} empties the preferences and, having no
	          // message, returns the fixed other-reason failure text.
	          if ((result == null) || ("".equals(result))) {
	            result = "授权码校验失败，其他原因";
	          }
	        } 
	                
	      } catch (Exception e) {
	        e.printStackTrace();
	        result = "授权码校验失败,异常";
	      }
	    }
	    else
	    {
	      // A null or empty response is never parsed and yields a retry prompt.
	      result = "授权码校验出现问题，请重试";
	    }
	    
	    return result;
	  }

	/**
	 * Runs validateAuthCode off the main thread; its string is what onPostExecute receives.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return validateAuthCode();
	} 
}
