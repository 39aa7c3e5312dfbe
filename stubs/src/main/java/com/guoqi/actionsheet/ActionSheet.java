// Stand-in for the ActionSheet library (com.guoqi.actionsheet, not served): a plain list dialog
// offering gallery, camera and cancel; the listener receives CHOOSE_PICTURE, TAKE_PICTURE or CANCEL.
package com.guoqi.actionsheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class ActionSheet {

    public static final int CHOOSE_PICTURE = 100;
    public static final int TAKE_PICTURE = 200;
    public static final int CANCEL = 300;

    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
                                   DialogInterface.OnCancelListener cancelListener) {
        final int[] buttons = {CHOOSE_PICTURE, TAKE_PICTURE, CANCEL};
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(new String[]{"从相册选择", "拍照", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (actionSheetSelected != null) {
                            actionSheetSelected.onClick(buttons[which]);
                        }
                    }
                })
                .create();
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
