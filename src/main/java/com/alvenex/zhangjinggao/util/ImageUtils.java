/*
 * Image helpers: load a URL into an ImageView through Glide, shrink a bitmap's JPEG encoding
 * toward a byte limit, and name the fixed pic.jpg file in the app's private files directory.
 */
package com.alvenex.zhangjinggao.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageUtils {
    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static byte[] compressBitmap(Bitmap image, int maxByte) {
        boolean need;

        // Quality starts at 100 and drops 10 per pass (90, 80, ... 10), so there are at most nine
        // re-encodes after the first.
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        int bytes = baos.toByteArray().length;
        need = (bytes > maxByte);
        // 逐步降低质量，直到不超过限制或质量降到10
        while (need && quality != 10) {
            quality -= 10;
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            bytes = baos.toByteArray().length;
            need = (bytes > maxByte);
        }

        // Returns the last encoding tried: the first one within maxByte, or the quality-10 result
        // if none fits, which can still be larger than maxByte.
        return baos.toByteArray();
    }

    public static File getPicFile(Context context) {
        File path = context.getFilesDir();
        return new File(path, "pic.jpg");
    }
}
