/*
 * Shows a web page screen whose title bar is driven by the intent's extras, and adds the page
 * fragment to mainContainer on first creation. Back first steps back through the web view's
 * history and finishes only when there is none, while close always finishes. Permission results go
 * on to the page's JavaScript objects, a UsbMonitor with a ChmodUsbListener handles USB attach
 * events, and a finishing screen posts a RefreshModuleEvent.
 */
package com.alvenex.zhangjinggao.view;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.binding.WebBrowserBinding;
import app.device.UsbMonitor;
import app.model.RefreshModuleEvent;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.dsbridge.DWebView;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Shows the page of the "url" extra in a {@link WebPageFragment}, under a title bar with the
 * "title" extra unless "showTitle" is false.
 */
public class FeiBoWebActivity extends BaseActivity {

    public WebBrowserBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = WebBrowserBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.relTitle.setVisibility(getIntent().getBooleanExtra("showTitle", true) ? View.VISIBLE : View.GONE);
        binding.webTitle.setText(getIntent().getStringExtra("title"));
        binding.ivBack.setOnClickListener(v -> {
            // The web view belongs to the fragment, so it is found by id at click time; a null
            // result, as before the fragment's view exists, falls through to finish.
            DWebView page = findViewById(R.id.webView);
            if (page != null && page.canGoBack()) {
                page.goBack();
            } else {
                finish();
            }
        });
        binding.ivClose.setOnClickListener(v -> finish());

        // After recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a second page. A missing url becomes an empty string.
        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra("url");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mainContainer, WebPageFragment.newInstance(url == null ? "" : url))
                    .commit();
        }

        new UsbMonitor(this).register(new ChmodUsbListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // a bridge method that asked for the permission carries on in its @AfterPermissionGranted method
        DWebView page = findViewById(R.id.webView);
        if (page != null) {
            // Passing the page's JavaScript objects as receivers lets EasyPermissions find the
            // annotated methods on them.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, page.getJavascriptObjects());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed for a configuration change, so a
        // rotation posts no event.
        if (isFinishing()) {
            // the page beneath refreshes the module a linked page may have changed
            EventBus.getDefault().post(new RefreshModuleEvent());
        }
    }
}
