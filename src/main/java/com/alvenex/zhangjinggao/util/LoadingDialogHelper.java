/*
 * Holds one LoadingDialog per helper and reuses it for repeated show calls with the same context.
 * A call with a different context replaces the dialog.
 */
package com.alvenex.zhangjinggao.util;

import android.content.Context;

public class LoadingDialogHelper {

    private LoadingDialog dialog;
    private Context dialogContext;

    public void show(Context context, String msg) {
        // Contexts are compared by identity, not by equals.
        if (dialog == null || dialogContext != context) {
            // A dialog made for another context is closed and made anew for this one.
            dismiss();
            dialog = new LoadingDialog(context, msg);
            dialogContext = context;
        }
        // Runs on every call, so a reused dialog shows the newest message.
        dialog.setMessage(msg);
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
