/*
 * A fragment that inflates FragmentMineBinding as its view and adds no behavior of its own. Its
 * binding is non-null only between onCreateView and onDestroyView.
 */
package com.alvenex.zhangjinggao.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding.FragmentMineBinding;

public class SimpleFragment extends BaseFragment {

    private FragmentMineBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentMineBinding.inflate(inflater, container, false);
        return binding.getRootLayout();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding when the view goes away keeps the fragment from holding the old
        // view tree, for example while it sits on a back stack.
        binding = null;
    }

}
