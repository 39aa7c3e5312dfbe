/*
 * Reads ID card data from NFC intents through an NfcCardReader, and turns the photo bytes found in
 * that data into bitmaps or BMP buffers using several decoder libraries. Each constructor stores
 * the context, handler, key and secret in static fields shared by every instance, builds file
 * paths under the app's files directory, and then starts an AuthValidateTask. The read methods
 * pass the stored key and secret on to the reader. The decode methods first run
 * CardDecoder.decodeData and extractPhoto, then hand the photo bytes to one decoder, either
 * through the files at wltPath and bmpPath or in memory.
 */
package cn.com.rennevia.mobilereader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.Toast;

import cn.com.rennevia.mobilereader.decode.CardDecoder;
import cn.com.rennevia.mobilereader.mediator.NfcCardReader;

import com.est.usbdevice.wltUtil;
import com.guoguang.jni.JniCall;
import com.synjones.bluetooth.DecodeWlt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import sdses.id2piclib.wltToBmpInterface;

public class NFCReaderHelper
{
	/**
	 * These static fields are shared by all helpers, so constructing another helper replaces the
	 * context, handler, credentials and reader for every existing instance, and for the toasts of
	 * the static decode methods; isUseNew stays true unless the six-argument constructor changes
	 * it.
	 */
	static boolean isUseNew = true;
	static Handler handler = null;
	static Context context = null;
	static String appKey = "";
	static String appSecret = "";
	private static NfcCardReader nfcCardReader ;
	
	public String basePath;
	public String filePath;
	public String bmpPath;
	public String wltPath;
	
	/**
	 * Both photo files live in a mobilereader subfolder of the app's files directory, which the
	 * file-based decoders create on first use.
	 */
	private void initPaths( Context pContext )
	{
		basePath = pContext.getFilesDir().getPath();
		filePath = basePath + "/mobilereader";
		bmpPath = filePath + "/photo.bmp";
		wltPath = filePath + "/photo.wlt";
	}
	
	public NFCReaderHelper( Context pContext, Handler pHandler, String pAppKey, String pAppSecret, boolean pIsTestEnv )
	{
		context = pContext;
		initPaths( pContext );
		appKey = pAppKey;
		appSecret = pAppSecret;
		nfcCardReader = new NfcCardReader( pHandler, pContext, pIsTestEnv );
		handler = pHandler;
		// The auth task is started last, after the key, secret and reader are already stored.
		new AuthValidateTask( this, (byte) 0 ).execute();
	}
	
	/**
	 * Same as the five-argument constructor, but it also sets the shared isUseNew flag.
	 */
	public NFCReaderHelper( Context pContext, Handler pHandler, String pAppKey, String pAppSecret, boolean pIsTestEnv, boolean pIsUseNewLib )
	{
		context = pContext;
		initPaths( pContext );
		appKey = pAppKey;
		appSecret = pAppSecret;
		nfcCardReader = new NfcCardReader( pHandler, pContext, pIsTestEnv );
		handler = pHandler;
		isUseNew = pIsUseNewLib;
		new AuthValidateTask( this, (byte) 0 ).execute();
	}
	
	public String readCardUUId( Intent intent )
	{
		return nfcCardReader.readUid( intent );
	}
	
	/**
	 * Uses the credentials from the most recent constructor call, since they are static.
	 */
	public String readCardWithIntent( Intent intent )
	{
		return nfcCardReader.readCard( intent, appKey, appSecret );
	}
	
	/**
	 * Maps a hex digit to its value through its position in the digit string, so only uppercase
	 * digits are found; any other character gives -1.
	 */
	private static byte charToByte( char c )
	{
		return (byte) "0123456789ABCDEF".indexOf( c );
	}
	
	/**
	 * Recovers the unsigned value 0 to 255 of a byte: for 0xF0 (-16) the sign-extended shift
	 * masked to 0x0F gives 15, the low nibble is 0, so the result is 15 * 16 = 240.
	 */
	private static int convertByteToInt( byte data )
	{
		int highBits = ( data >> 4 ) & 0x0F;
		int lowBits = 0x0F & data;
		
		return highBits * 16 + lowBits;
	}
	
	/**
	 * Turns packed 3-byte pixels (red first) into opaque ARGB ints and flips the rows, so source
	 * row i lands in row pHeight - i - 1. Empty data gives null, and the output has data.length /
	 * 3 entries, so data must hold at least pWidth * pHeight * 3 bytes. For 102x126 that is 38556
	 * bytes, and source row 0 becomes row 125.
	 */
	private static int[] convertByteToColor( byte[] data, int pWidth, int pHeight )
	{
		int size = data.length;
		if( size == 0 )
		{
			return null;
		}
		
		// 一般RGB字节数组的长度应该是3的倍数，
		// 不排除有特殊情况，多余的RGB数据用黑色0XFF000000填充
		int[] color = new int[size / 3];
		int red, green, blue;
		
		for( int i = 0; i < pHeight; i++ )
		{
			int offset = i * pWidth;
			for( int j = 0; j < pWidth; j++ )
			{
				int pos = ( offset + j ) * 3;
				red = convertByteToInt( data[ pos ] );
				green = convertByteToInt( data[ pos + 1 ] );
				blue = convertByteToInt( data[ pos + 2 ] );
				color[ ( pHeight - i - 1 ) * pWidth + j ] = 0xFF000000 | ( red << 16 ) | ( green << 8 ) | blue;
			}
		}
		
		return color;
	}
	
	/**
	 * Returns null for empty pixel data; otherwise the colour array is read with a row stride of
	 * pWidth.
	 */
	private static Bitmap createRgbBitmap( byte[] data, int pWidth, int pHeight )
	{
		int[] color = convertByteToColor( data, pWidth, pHeight );
		if( color == null )
		{
			return null;
		}
		return Bitmap.createBitmap( color, 0, pWidth, pWidth, pHeight, Bitmap.Config.ARGB_8888 );
	}
	
	public int GetPicByBuff( byte[] buff, byte[] bmp )
	{
		return GetPicByBuff( "com.testjar", buff, bmp );
	}
	
	/**
	 * Builds a 102x126 24-bit BMP in bmpByte, which must hold at least 38862 bytes. If the first
	 * decoder status is not 1, the decoder runs once more and that second status is returned. The
	 * BMP is filled whatever the status.
	 */
	public int GetPicByBuff( String licensePath, byte[] wltByte, byte[] bmpByte )
	{
		// Each row holds 102 pixels of 3 bytes plus 2 padding bytes, 308 bytes, a multiple of 4 as
		// BMP rows require; 308 * 126 rows + 54 header bytes = 38862.
		int bmpSize = ( 102 * 3 + 2 ) * 126 + 54;
		
		byte[] outBmp = new byte[ bmpSize ];
		byte[] outBmp_rgb = new byte[ bmpSize ];
		byte[] defaultBmpHeader = hexStringToBytes( "424DCE970000000000003600000028000000660000007E00000001001800000000000000000000000000000000000000000000000000" );
		
		int nret = wltToBmpInterface.wltToBmp( licensePath, wltByte, outBmp );
		if( nret != 1 )
		{
			nret = wltToBmpInterface.wltToBmp( licensePath, wltByte, outBmp );
		}
		
		// The header takes bytes 0 to 53, so pixel rows start at offset 54.
		System.arraycopy( defaultBmpHeader, 0, bmpByte, 0, 54 );
		
		// 转为RGB
		byte temp = 0;
		// Swaps the first and third byte of each pixel. The loop runs bmpSize / 3 = 12954 times
		// over the whole buffer, though only the first 126 * 306 = 38556 bytes are copied out
		// below.
		for( int i = 0; i < bmpSize / 3; i++ )
		{
			int b = 3 * i;
			temp = outBmp[ b ];
			outBmp_rgb[ b ] = outBmp[ b + 2 ];
			outBmp_rgb[ b + 1 ] = outBmp[ b + 1 ];
			outBmp_rgb[ b + 2 ] = temp;
		}
		
		// 按行复制，每行末尾补两个0字节
		for( int i = 0; i < 126; i++ )
		{
			// Source rows are packed at 306 bytes each, and target rows start at 54 + i * 308, so
			// row 1 starts at 362; the two padding bytes after each row are zeroed.
			System.arraycopy( outBmp_rgb, i * 102 * 3, bmpByte, 54 + i * ( 102 * 3 + 2 ), 102 * 3 );
			bmpByte[ 54 + i * ( 102 * 3 + 2 ) + 102 * 3 + 0 ] = 0X0;
			bmpByte[ 54 + i * ( 102 * 3 + 2 ) + 102 * 3 + 1 ] = 0X0;
		}
		
		return nret;
	}
	
	/**
	 * Returns the extracted photo bytes without converting them.
	 */
	public byte[] decodeImageByte( String base64Data )
	{
		byte[] byteData = CardDecoder.decodeData( base64Data );
		return CardDecoder.extractPhoto( byteData );
	}
	
	/**
	 * Writes the photo bytes to wltPath, runs the file decoder into bmpPath and loads that BMP. It
	 * returns null when no photo bytes are found, when the status is negative (after a toast), or
	 * when any exception is swallowed. Both file-based decoders reuse the same two files, so their
	 * calls must not overlap.
	 */
	public Bitmap decodeImagexxx( String base64Data )
	{
		Bitmap bmp = null;
		byte[] byteData = CardDecoder.decodeData( base64Data );
		byte[] wlt = CardDecoder.extractPhoto( byteData );
		if( wlt == null ) return null;
		try
		{
			File file = new File( wltPath );
			File fileParent = file.getParentFile();
			if( !fileParent.exists() )
			{
				fileParent.mkdirs();
			}
			if( file.exists() )
			{
				file.delete();
			}
			try( FileOutputStream out = new FileOutputStream( file ) )
			{
				out.write( wlt );
			}
			
			DecodeWlt dw = new DecodeWlt();
			int decodeStatus = dw.Wlt2Bmp( wltPath, bmpPath );
			if( decodeStatus >= 0 )
			{
				bmp = BitmapFactory.decodeFile( bmpPath ); // 解码图片成功
			}
			else
			{
				toast("解码图片失败");
			}
		}
		catch( Exception e )
		{
		}
		
		return bmp;
	}
	
	/**
	 * Same flow as decodeImagexxx, but it uses the DecodeWlt class from a different package.
	 */
	public Bitmap decodeImagexxxXT( String base64Data )
	{
		Bitmap bmp = null;
		byte[] byteData = CardDecoder.decodeData( base64Data );
		byte[] wlt = CardDecoder.extractPhoto( byteData );
		if( wlt == null ) return null;
		try
		{
			File file = new File( wltPath );
			File fileParent = file.getParentFile();
			if( !fileParent.exists() )
			{
				fileParent.mkdirs();
			}
			if( file.exists() )
			{
				file.delete();
			}
			try( FileOutputStream wltOut = new FileOutputStream( file ) )
			{
				wltOut.write( wlt );
			}

			cn.com.shptbm.idcr.DecodeWlt decodeWlt = new cn.com.shptbm.idcr.DecodeWlt();
			int decodeStatus = decodeWlt.Wlt2Bmp( wltPath, bmpPath );
			if( decodeStatus >= 0 )
			{
				bmp = BitmapFactory.decodeFile( bmpPath ); // 解码图片成功
			}
			else
			{
				toast("解码图片失败");
			}
		}
		catch( Exception e )
		{
		}
		
		return bmp;
	}

	/**
	 * 解码图片
	 */
	public static Bitmap decodeImagexxxNew( String base64Data )
	{
		// Works in memory with a buffer sized like the 38862-byte BMP above; a non-negative status
		// leads to parsing that buffer with BitmapFactory. Because the method is static, the
		// failure toast relies on the context stored by the last constructor. Exceptions are
		// swallowed and yield null.
		Bitmap bmp = null;
		byte[] byteData = CardDecoder.decodeData( base64Data );
		byte[] wlt = CardDecoder.extractPhoto( byteData );
		if( wlt == null ) return null;
		try
		{
			byte[] bmpBuf = new byte[ ( 102 * 3 + 2 ) * 126 + 54 ];
			int decodeStatus = JniCall.a( wlt, bmpBuf, 0 );
			if( decodeStatus >= 0 )
			{
				
				bmp = BitmapFactory.decodeByteArray( bmpBuf, 0, bmpBuf.length );
			}
			else
			{
				toast("解码图片失败");
			}
		}
		catch( Exception e )
		{
		}
		
		return bmp;
	}
	
	/**
	 * The decoder fills a 40960-byte scratch buffer. Its first 102 * 126 * 3 = 38556 bytes are
	 * copied and turned into a 102x126 ARGB bitmap by createRgbBitmap. Exceptions are printed and
	 * give null.
	 */
	public static Bitmap decodeImagexxxNewBit( String base64Data )
	{
		Bitmap bmp = null;
		byte[] wlt = CardDecoder.extractPhoto( CardDecoder.decodeData( base64Data ) );
		if( wlt == null ) return null;
		try
		{
			byte[] tmpBmp = new byte[ 102 * 126 * 3 ];
			byte[] tmpBuf = new byte[ 40960 ];
			
			if( base64Data == null ) return null;
			
			wltUtil wltParser = new wltUtil();
			int decodeStatus = wltParser.Wlt2Bmp(wlt, tmpBuf, "123456");

			System.arraycopy( tmpBuf, 0, tmpBmp, 0, 102 * 126 * 3 );
			
			if( decodeStatus >= 0 )
			{
				bmp = createRgbBitmap( tmpBmp, 102, 126 );
			}
			else
			{
				toast("解码图片失败");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return bmp;
	}
	
	/**
	 * Builds a length-prefixed message: a placeholder byte, 6, baseInfo, 1, 15, 9, num, then num
	 * pairs of 128 and the pair index; the placeholder then becomes the total length. With 4 bytes
	 * of baseInfo and num 2 that gives 1+1+4+4+4 = 14 bytes, with data[0] = 14. write(int) keeps
	 * only the low 8 bits, so num or a length above 255 is truncated. A null baseInfo or num is
	 * caught and gives null.
	 */
	private byte[] decodeImagexxxTemp( byte[] baseInfo, Integer num )
	{
		byte[] data = null;
		try
		{
			ByteArrayOutputStream outPut = new ByteArrayOutputStream( 100 );
			outPut.write( 0 );
			outPut.write( 6 );
			outPut.write( baseInfo );
			outPut.write( 1 );
			outPut.write( 15 );
			outPut.write( 9 );
			outPut.write( num );
			
			for( int i = 0; i < num; i++ )
			{
				outPut.write( 128 );
				outPut.write( i );
			}
			data = outPut.toByteArray();
			data[0] = (byte) data.length;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return data;
	}
		
	/**
	 * Text that is null or shorter than 1301 * 2 = 2602 characters is rejected before decoding.
	 */
	public UserInfo parsePersonInfo( String strData )
	{
		if( strData == null || strData.length() < 1301 * 2 ) return null;
		return CardDecoder.parseUserInfo( CardDecoder.decodeData( strData ) );
	}
	
	/**
	 * Same length check, but parsing goes through CardDecoder.parseUserInfoNew.
	 */
	public UserInfo parsePersonInfoNew( String strData )
	{
		if( strData == null || strData.length() < 1301 * 2 ) return null;
		return CardDecoder.parseUserInfoNew( CardDecoder.decodeData( strData ) );
	}
	
	/**
	 * Reads two characters per byte after uppercasing, so "1f" gives 1 << 4 | 15 = 31. Null or
	 * empty text gives null, and an odd trailing character is dropped.
	 */
	public static byte[] hexStringToBytes( String hexString )
	{
		if( hexString == null || hexString.equals( "" ) ) { return null; }
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for( int i = 0; i < length; i++ )
		{
			int pos = i * 2;
			d[i] = (byte) ( charToByte( hexChars[pos] ) << 4 | charToByte( hexChars[pos + 1] ) );
		}
		return d;
	}
	
	/**
	 * Shows a short toast using the static context; any exception is printed instead of thrown.
	 */
	private static void toast( String str )
	{
		try
		{
			Toast.makeText( context, str, Toast.LENGTH_SHORT ).show();
			
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
	}
}
