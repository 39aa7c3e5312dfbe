/*
 * A cancelable loading dialog that shows a message next to an icon, which spins from show until
 * dismiss. Cancelling it, for example with the back key, cancels the AsyncTask in its
 * package-visible task field, if one was set.
 */
package com.alvenex.zhangjinggao.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alvenex.zhangjinggao.R;

/**
 * 这个自定义个Loading
 */
public class LoadingDialog extends Dialog {


    private TextView messageView;
    private View loadingIcon;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.Theme_Light_CustomDialog);
        setCancelable(true);
        setContentView(R.layout.common_loading_dialog);

        messageView = findViewById(R.id.textview);
        loadingIcon = findViewById(R.id.imageview);
        messageView.setText(message);
        // cancelListener is assigned by its field initializer, which runs before this constructor
        // body, so it is already non-null here.
        setOnCancelListener(cancelListener);
    }

    /**
     * 当用户行为回退键的时候，取消任务
     */
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (task != null) {
                // cancel(true) also lets the task's running thread be interrupted.
                task.cancel(true);
            }
        }
    };

    /**
     * 异步任务
     */
    AsyncTask task = null;

    /**
     * 设定显示的文字
     */
    public final void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // The animation is cleared on dismiss and loaded afresh on each show, so the icon only
        // spins while the dialog is visible.
        loadingIcon.clearAnimation();
    }

    @Override
    public final void show() {
        super.show();
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        loadingIcon.startAnimation(rotate);
    }

}
