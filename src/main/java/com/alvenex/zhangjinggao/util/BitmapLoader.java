/*
 * loadBitmap runs each download on one shared worker thread and blocks the caller until it has the
 * result; bitmapToBase64 is a separate step that turns a bitmap into JPEG text.
 */
package com.alvenex.zhangjinggao.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Loads bitmaps from URLs and encodes bitmaps as Base64.
 */
public class BitmapLoader {
    /**
     * A single worker runs downloads one at a time; a download the caller stopped waiting for
     * still finishes before the next one starts.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Downloads and decodes the image at url; null when it cannot be loaded. The download runs on
     * a worker thread, since the network is not allowed on the main thread, and this waits for it.
     */
    public static Bitmap loadBitmap(final String url) {
        try {
            return executor.submit(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Each download may take up to 5 s to connect and 5 s for each read, while the
                    // caller gives up after 15 s in all.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    try (InputStream in = connection.getInputStream()) {
                        // decodeStream gives null for data that is not an image, and that null is
                        // returned as it is; an HTTP error status makes getInputStream throw and
                        // ends in the null below.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                }
            }).get(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e("BitmapLoader", "loadBitmap failed: " + url, e);
            return null;
        }
    }

    /**
     * The bitmap as JPEG of the given quality (0-100), Base64 without line breaks.
     */
    public static String bitmapToBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null bitmap throws here, and compress throws for a quality outside 0 to 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
