/*
 * Lets the user edit the server host URL and an optional jump URL. The host field is prefilled
 * from the application, or with a default when none is set. On confirm, both values are checked;
 * then the host goes to MainApplication, the jump URL is saved to preferences under
 * login_jump_url, and the screen closes.
 */
package com.alvenex.zhangjinggao.login;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.SetHostUrlBinding;

import com.alvenex.zhangjinggao.application.MainApplication;
import com.alvenex.zhangjinggao.util.PrefsStore;
import com.alvenex.zhangjinggao.util.ToastUtils;

public class SetHostUrlActivity extends AppCompatActivity {

    private SetHostUrlBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SetHostUrlBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());
        if (MainApplication.getInstance().getHostUrl().isEmpty()) {
            binding.editHost.setText("http://192.168.0.0:80/");
        } else {
            binding.editHost.setText(MainApplication.getInstance().getHostUrl());
        }
        binding.btnConfirm.setOnClickListener(this::saveHostUrl);
    }

    /**
     * An empty host does nothing and shows no message. The checks only test the prefix and suffix:
     * a host starting with https passes because it begins with http, but one without a trailing
     * slash fails. An empty jump URL is allowed and saved as empty, replacing any earlier value.
     */
    private void saveHostUrl(View view) {
        String hostUrl = binding.editHost.getText().toString().trim();
        if (!hostUrl.isEmpty()) {
            if (!hostUrl.startsWith("http")){
                ToastUtils.showToast("请检查服务器地址是否以http开头");
                return;
            }
            if (!hostUrl.endsWith("/")){
                ToastUtils.showToast("请检查服务器地址是否以/结尾");
                return;
            }
            String jumpUrl = binding.editUrl.getText().toString().trim();
            if (!jumpUrl.isEmpty() && !jumpUrl.startsWith("http")) {
                ToastUtils.showToast("请检查跳转地址是否以http开头");
                return;
            }
            PrefsStore prefsStore = new PrefsStore(this);
            prefsStore.put("login_jump_url",jumpUrl);
            MainApplication.getInstance().setHostUrl(hostUrl);
            ToastUtils.showToast("已设置服务器地址!");
            finish();
        }
    }
}
