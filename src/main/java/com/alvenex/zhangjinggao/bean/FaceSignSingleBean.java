package com.alvenex.zhangjinggao.bean;

/**
 * Reply of ApiService.submitFaceSign; no caller reads its fields.
 */
public class FaceSignSingleBean {
}
