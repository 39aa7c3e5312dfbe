package com.alvenex.zhangjinggao.view;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class BaseFragment extends com.trello.rxlifecycle2.components.support.c_2 {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
