/*
 * Common base for the app's fragments; extending RxFragment lets subclasses tie Rx streams to the
 * fragment lifecycle.
 */
package com.alvenex.zhangjinggao.view;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class BaseFragment extends com.trello.rxlifecycle3.components.support.RxFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
