/*
 * All three fields are text, code included, and read null until filled; the class itself never
 * assigns them.
 */
package com.alvenex.zhangjinggao.bean;

/**
 * Reply of ApiService.uploadFile: code, message and the stored file's URL.
 */
public class UploadResult {
    private String code;
    private String message;
    private String url;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
