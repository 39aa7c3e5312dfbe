/*
 * Shows short toasts with the application context held by MainApplication, from either a plain
 * string or a string resource id.
 */
package com.alvenex.zhangjinggao.util;

import android.widget.Toast;

import com.alvenex.zhangjinggao.application.MainApplication;

public class ToastUtils {
    public static void showToast(String msg){
        Toast.makeText(MainApplication.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int id){
        Toast.makeText(MainApplication.getInstance().getApplicationContext(),
                    MainApplication.getInstance().getResources().getString(id), Toast.LENGTH_SHORT).show();
    }
}
