/*
 * Data nests the record's url, forceInstall, content and number. forceInstall is an int, so it
 * reads 0 when never filled. data itself is null in that case, so callers must check it before
 * reading the record.
 */
package com.alvenex.zhangjinggao.bean;

/**
 * Reply of the version check: code and the last version record.
 */
public class NewVersionModel {
    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String url;
        private int forceInstall;
        private String content;
        private String number;

        public String getUrl() {
            return url;
        }

        public int getForceInstall() {
            return forceInstall;
        }

        public String getContent() {
            return content;
        }

        public String getNumber() {
            return number;
        }
    }
}
