/*
 * A fragment whose layout holds a WebView, which loads a fixed start page once the view exists.
 * The binding is created in onCreateView, used in onViewCreated and cleared in onDestroyView, so
 * it is non-null only while the view exists.
 */
package com.alvenex.zhangjinggao.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding.FragmentMainPageBinding;

public class WebFragment extends BaseFragment {

    private FragmentMainPageBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentMainPageBinding.inflate(inflater, container, false);
        return binding.getRootLayout();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs again each time the view is recreated, as when returning from the
        // back stack, so the start page reloads each time.
        binding.webView.loadUrl("https://www.soso.com");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding here releases the destroyed view tree, including its WebView, while
        // the fragment itself may live on.
        binding = null;
    }

}
