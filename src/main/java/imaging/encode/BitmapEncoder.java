/*
 * Turns a bitmap into JPEG bytes in memory, then into Base64 text.
 */
package imaging.encode;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapEncoder
{

	/**
	 * Compresses the bitmap as JPEG and returns it Base64-encoded, or null on failure.
	 */
	public static String encodeJpegBase64( Bitmap bitmap, int quality )
	{
		String ret = null;
		// A null bitmap skips all work and yields null; quality goes straight to compress, which
		// takes 0 to 100.
		if( bitmap != null )
		{
			ByteArrayOutputStream baos = null;
			try
			{
			    baos = new ByteArrayOutputStream();
			    bitmap.compress( Bitmap.CompressFormat.JPEG, quality, baos );
			    baos.flush();
			    baos.close();
			    
			    // Base64.DEFAULT inserts line breaks into long output. toByteArray still works
			    // after close, because closing a ByteArrayOutputStream has no effect.
			    ret = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			}
		    catch( IOException e )
		    {
		        e.printStackTrace();
		    } 
			finally
			{
				if( baos != null )
				{
					try
					{
						baos.flush();
						baos.close();
					}
					catch( IOException e )
					{
				        e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}
	
}
