/*
 * Builds a themed dialog around a caller-supplied view, then moves its window to the bottom edge
 * at full width and at the content's own height.
 */
package com.alvenex.zhangjinggao.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that shows the given view along the bottom of the screen, full width.
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Context context, View view, int themeResId) {
        super(context, themeResId);
        setContentView(view);
        Window window = getWindow();
        // getWindow can return null; the dialog then keeps the placement and size its theme gives
        // it.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
