/*
 * Unlike LoginBean, data is a nested object, so the token is reached through getData().getToken(),
 * and getData() reads null when the reply had none.
 */
package com.alvenex.zhangjinggao.bean;

/**
 * Reply of ApiService.loginShs: code, msg and data holding the token.
 */
public class ShsLoginBean {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
