/*
 * Holds the activity and web view it was built with in private fields, assigned once in the
 * constructor.
 */
package com.alvenex.zhangjinggao.jsapi;

import com.alvenex.zhangjinggao.dsbridge.DWebView;
import com.alvenex.zhangjinggao.view.BaseActivity;

public class NotificationApi {
    private DWebView webView;
    private BaseActivity activity;
    public NotificationApi(BaseActivity activity, DWebView webView) {
        this.activity=activity;
        this.webView=webView;
    }
}
