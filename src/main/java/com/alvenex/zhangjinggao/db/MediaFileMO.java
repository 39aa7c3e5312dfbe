/*
 * Extending LitePalSupport lets each instance be saved as one row with these three columns;
 * mediaId has a setter but no getter, so it can be written here but never read back through this
 * class.
 */
package com.alvenex.zhangjinggao.db;

import org.litepal.crud.LitePalSupport;

/**
 * A row of the media table: the page's mediaId for a stored file's URL and MIME type.
 */
public class MediaFileMO extends LitePalSupport {
    private String mediaId;
    private String fileURL;
    private String mimeType;

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
