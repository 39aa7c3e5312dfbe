/*
 * Downloads a URL with OkHttp and saves the body as a new MediaStore entry in the shared Downloads
 * collection. It reports progress, the saved entry's Uri or a failure message through
 * CallbackListener. A lazily created singleton holds one OkHttpClient that every download reuses.
 * download only enqueues the call, so all listener callbacks come from OkHttp's callback thread,
 * not from the caller's thread.
 */
package app.net;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloader {

    private static FileDownloader instance;

    private final OkHttpClient client;

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    private FileDownloader() {
        client = new OkHttpClient();
    }

    public void download(ContentResolver contentResolver, String url, String directory, CallbackListener callbackListener) {
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures where no response arrives reach the listener as the exception's text.
                callbackListener.onFailure(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] buf = new byte[1024 * 2];
                InputStream is = null;
                OutputStream os = null;
                Uri insertUri = null;
                try {
                    // Only status 200 is saved. Any other status, including other 2xx codes,
                    // closes the response and reports 错误码 followed by the code.
                    if (response.code() == 200) {
                        is = response.body().byteStream();
                        // contentLength is -1 when the length is unknown. The percentage is then
                        // negative, so onCode never fires while the bytes are written.
                        long total = response.body().contentLength();
                        // lastPercent is the last percentage reported, so onCode fires only when the whole
                        // percent rises; 2048 of 100000 bytes gives 2.
                        int lastPercent = 0;
                        long current = 0;

                        // The display name is the URL text after its last '/'.
                        String name = getFileName(url);
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Downloads.DISPLAY_NAME, name);
                        // From Android Q on, the entry is placed under Downloads by RELATIVE_PATH.
                        // Earlier versions set an absolute DATA path whose file name is the
                        // current time in milliseconds followed by the name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                        } else {
                            values.put(MediaStore.Images.Media.DATA, Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + System.currentTimeMillis() + name);
                        }
                        // Q and later insert into the Downloads table; older versions insert into
                        // the generic external files table.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            insertUri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                        } else {
                            Uri tableUri = MediaStore.Files.getContentUri("external");
                            insertUri = contentResolver.insert(tableUri, values);
                        }
                        os = contentResolver.openOutputStream(insertUri);
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            current += len;
                            int percent = (int) (current * 1.0f / total * 100);
                            if (percent > lastPercent) {
                                callbackListener.onCode(percent);
                                lastPercent = percent;
                            }
                        }
                        os.flush();
                        // The listener receives the content Uri as a string, not a file path.
                        callbackListener.onSuccess(String.valueOf(insertUri));
                    } else {
                        response.close();
                        callbackListener.onFailure("错误码：" + response.code());
                    }
                } catch (Exception e) {
                    // A download that breaks off leaves no partial file in Downloads.
                    if (insertUri != null) contentResolver.delete(insertUri, null, null);
                    callbackListener.onFailure(e.toString());
                } finally {
                    // Each stream is closed in its own try, so an error closing one still lets the
                    // other close; close errors are dropped.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException ignored) {
                    }
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                    }
                }

            }
        });


    }

    private String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

}
