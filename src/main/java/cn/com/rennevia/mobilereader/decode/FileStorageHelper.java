/*
 * Reads, writes, checks and deletes files in the app's private storage through the Context given
 * to the constructor, and offers two static string formatters. With the no-argument constructor,
 * context stays null, so only the static methods are usable. Writers open with MODE_APPEND when
 * append is true and with MODE_PRIVATE otherwise, which replaces existing content. I/O errors are
 * logged and rethrown.
 */
package cn.com.rennevia.mobilereader.decode;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import sdses.id2piclib.ByteReader;

public class FileStorageHelper
{
  private static final String LOG_TAG = "\ufffd\ufffd\u0434\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd";
  private Context context;
  
  public FileStorageHelper(Context context)
  {
    this.context = context;
  }
  
  public FileStorageHelper() {}
  
  /**
   * Expects a YYYYMMDD-style string: "12345678" becomes "1234年56月78日". Shorter input throws inside
   * the try, so "123" comes back as "123日".
   */
  public static String formatDate(String date)
  {
    try 
    {
      date = date + "日";
      date = date.substring(0, 4) + "年" + date.substring(4, 6) + "月" + date.substring(6);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    return  date;
  }
  
  /**
   * Emits two uppercase hex digits per byte, high nibble first: {0x0A, (byte)0xFF} gives "0AFF".
   * Masking with 0xFF keeps negative bytes from indexing below zero. A null array is caught and
   * returns "".
   */
  public static String toHexString(byte[] bytes)
  {
    String str = "";
    try
    {
      String[] hexValues = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
      
      for (int i = 0; i < bytes.length; i++)
      {
        int value = bytes[i] & 0xFF;
        str = str + hexValues[(0xF & value >> 4)];
        str = str + hexValues[(value & 0xF)];
      }
      return str;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return str;
  }
  
  private static void appendEncoded(byte[] src, int position, String dest)
  {
    new StringBuilder(String.valueOf(dest)).append(ByteReader.read(src, position));
  }
  
  public boolean deleteFile(String fileName)
  {
    return this.context.deleteFile(fileName); 
  }
  
  /**
   * Looks in the same files directory that openFileInput and openFileOutput use.
   */
  public boolean fileExists(String fileName)
  {
    String dir = this.context.getFilesDir().getAbsolutePath() + "/";
    return new File(dir + fileName).exists();
  }
  
  /**
   * The buffer must be at least as long as the file. The returned count is the number of bytes
   * filled from index 0.
   */
  public int readFile(String fileName, byte[] buffer)
    throws IOException
  {
    FileInputStream inputStream = this.context.openFileInput(fileName);
    int count = 0;
    try
    {
      for (;;)
      {
        int value = inputStream.read();
        if (value == -1) {
          break;
        }
        buffer[count] = ((byte)value);
        count++;
      }
    }
    finally
    {
      inputStream.close();
    }
    return count;
  }
  
  /**
   * Requires offset + length to stay within data. The range is copied into a fresh array so only
   * those bytes are written.
   */
  public void writeFileRange(String fileName, byte[] data, int offset, int length, boolean append)
    throws IOException
  {
    FileOutputStream outputStream = this.context.openFileOutput(fileName, append ? Context.MODE_APPEND : Context.MODE_PRIVATE);
    byte[] chunk = new byte[length];
    for (int i = 0; i < length; i++)
    {
      chunk[i] = data[(offset + i)];
    }
    try
    {
      outputStream.write(chunk);
      outputStream.close();
    }
    catch (IOException e)
    {
      Log.w(LOG_TAG, e.getMessage());
      throw e;
    }
    finally
    {
      outputStream.close();
    }
  }
  
  public void writeFile(String fileName, String content, boolean append)
    throws IOException
  {
    FileOutputStream outputStream = this.context.openFileOutput(fileName, append ? Context.MODE_APPEND : Context.MODE_PRIVATE);
    try
    {
      outputStream.write(content.getBytes());
      outputStream.close();
    }
    catch (IOException e)
    {
      Log.w(LOG_TAG, e.getMessage());
      throw e;
    }
    finally
    {
      outputStream.close();
    }
  }
}
