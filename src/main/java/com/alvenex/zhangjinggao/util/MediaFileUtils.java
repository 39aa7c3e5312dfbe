/*
 * Maps generated media ids to a stored file URL and MIME type through LitePal. saveMediaFile
 * stores a new MediaFileMO row under a fresh id and returns that id. The two lookups query rows by
 * mediaId and read the first match.
 */
package com.alvenex.zhangjinggao.util;

import com.alvenex.zhangjinggao.db.MediaFileMO;

import java.util.List;
import java.util.Random;

import org.litepal.LitePal;

public class MediaFileUtils {
    public static String getFileUrl(String mediaId) {
        String url = "";
        List<MediaFileMO> data = LitePal.where("mediaId = ?", mediaId)
                .find(MediaFileMO.class);
        // Without a matching row the empty string is returned; when rows share an id, only the
        // first one found is read.
        if (data.size() > 0) {
            url = data.get(0).getFileURL();
        }
        return url;
    }

    public static String getMimeType(String mediaId) {
        String mimeType = "";
        List<MediaFileMO> data = LitePal.where("mediaId = ?", mediaId)
                .find(MediaFileMO.class);
        if (data.size() > 0) {
            mimeType = data.get(0).getMimeType();
        }
        return mimeType;
    }

    public static String saveMediaFile(String fileUrl, String mimeType) {
        MediaFileMO mediaFileMO = new MediaFileMO();
        String mediaId = generateMediaId();
        mediaFileMO.setMediaId(mediaId);
        mediaFileMO.setFileURL(fileUrl);
        mediaFileMO.setMimeType(mimeType);
        mediaFileMO.save();
        return mediaId;
    }

    public static String generateMediaId() {
        // 10位随机码（数字和大写字母）
        StringBuilder builder = new StringBuilder();
        // Each of the 10 characters is drawn from 36 symbols, giving 36^10 possible ids; stored
        // ids are not consulted.
        for (int i = 0; i < 10; i++) {
            int index = new Random().nextInt(36);
            char[] chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
            builder.append(chars[index]);
        }
        return builder.toString();
    }
}
