/*
 * Shows a bridged WebView page and exposes this fragment's @JavascriptInterface methods to the
 * page's script. The binding is inflated in onCreateView, then configured and loaded in
 * onViewCreated, and cleared in onDestroyView. Page script calls linkToNewPage with a JSON
 * message. The method opens FeiBoWebActivity for the given url and answers through the
 * CompletionHandler with a JSON status: 200 on success, or 500 with the exception message.
 */
package com.alvenex.zhangjinggao.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding.FragmentProjectBoardBinding;

import com.alvenex.zhangjinggao.dsbridge.CompletionHandler;
import com.alvenex.zhangjinggao.dsbridge.DWebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DsBridgeWebFragment extends BaseFragment {

    private FragmentProjectBoardBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentProjectBoardBinding.inflate(inflater, container, false);
        return binding.getRootLayout();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.webView.setWebChromeClient(new WebChromeClient());
        binding.webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = binding.webView.getSettings();
        // File URLs may load, but script running from a file page cannot read other files or other
        // origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        DWebView.setWebContentsDebuggingEnabled(false);
        // With no namespace given, the page calls this object's bridge methods by their bare
        // names.
        binding.webView.addJavascriptObject(this, null);

        binding.webView.loadUrl("https://www.soso.com");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding once the view is destroyed stops the fragment from holding the old
        // view tree while it stays alive.
        binding = null;
    }

    @JavascriptInterface
    public void linkToNewPage(Object msg, CompletionHandler handler) {
        try {
            // The message must be a JSONObject holding an object under "args". A missing "args"
            // key throws JSONException, which ends in a 500 reply instead of opening a page.
            JSONObject jsonObject = (JSONObject) msg;
            JSONObject jsonObjectArgs = (JSONObject) jsonObject.get("args");
            // When "args" has no url key, the activity still starts, with an empty string as its
            // url extra.
            String url = "";
            if (jsonObjectArgs.has("url")) {
                url = jsonObjectArgs.getString("url");
            }
    
            startActivity(new Intent(getActivity(), FeiBoWebActivity.class)
                    .putExtra("url", url));

            replyOk(handler);
        } catch (JSONException e) {
            replyError(handler, e);
            e.printStackTrace();
        }
    }

    /**
     * The reply is always the same fixed body, code 200 with empty data.
     */
    private void replyOk(CompletionHandler handler) {
        final String content = "{\"code\":200,\"data\":\"\"}";

        handler.complete(content);
    }

    /**
     * A null exception message becomes the text "null" through String.valueOf before quoting, so
     * data is never JSON null.
     */
    private void replyError(CompletionHandler handler, Exception ex) {
        // 错误信息按JSON字符串转义
        final String content = "{\"code\":500,\"data\":" + JSONObject.quote(String.valueOf(ex.getMessage())) + "}";

        handler.complete(content);
    }

}
