package com.alvenex.zhangjinggao.util;

import android.content.Context;

public class LoadingDialogHelper {

    private LoadingDialog dialog;

    public void show(Context context, String msg) {
        if (dialog == null) {
            dialog = new LoadingDialog(context, msg);
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
