package com.alvenex.zhangjinggao.bean;

/**
 * Reply of ApiService.getUserProfile; no caller reads its fields.
 */
public class UserBean {
}
