/*
 * Both fields are text and read null until filled; the class itself never assigns them.
 */
package com.alvenex.zhangjinggao.bean;

/**
 * Reply of ApiService.loginV1: code and message.
 */
public class LoginResponse {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
