/*
 * Same shape as LoginBean: an int code that reads 0 when never filled, and text msg and data that
 * read null.
 */
package com.alvenex.zhangjinggao.bean;

/**
 * Reply of the SMS code requests: code, msg and data (the session after a code login).
 */
public class SimpleReturnData {
    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
