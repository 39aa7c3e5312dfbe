/*
 * code is an int and reads 0 when it was never filled; msg and data read null in that case.
 */
package com.alvenex.zhangjinggao.bean;

/**
 * Reply of the password login and of the auth-code request: code, msg and data (the token or the auth code).
 */
public class LoginBean {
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
