/*
 * Shows one web page in an embedded web view and wires it to native code. The URL travels through
 * the fragment's argument bundle, is read back in onCreate and is loaded once the view exists.
 * Navigation is split so that links on the page's own origin load in place and all others go to
 * the system. Full-screen video is moved into the host activity's container with an orientation
 * flip. EventBus events received between onCreate and onDestroy are forwarded to page handlers,
 * but only while the binding is set.
 */
package com.alvenex.zhangjinggao.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding.FragmentMainPageBinding;

import app.model.Content;

import app.model.RefreshModuleEvent;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.dsbridge.OnReturnValue;
import com.alvenex.zhangjinggao.jsapi.BusinessApi;
import com.alvenex.zhangjinggao.jsapi.DeviceApi;
import com.alvenex.zhangjinggao.jsapi.NavigationApi;
import com.alvenex.zhangjinggao.jsapi.NotificationApi;
import com.alvenex.zhangjinggao.jsapi.PictureApi;
import com.alvenex.zhangjinggao.util.AppInstallUtils;
import com.alvenex.zhangjinggao.util.PrefsStore;
import com.alvenex.zhangjinggao.util.ToastUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebPageFragment extends BaseFragment {

    /**
     * Replaced from the arguments in onCreate. Besides being loaded, it is the reference origin
     * that isPageOrigin compares every link and permission request against.
     */
    private String url="";
    /**
     * Last URL that was retried after a load error. Each URL is retried once in a row: if A fails,
     * it is reloaded; if A fails again, it is left alone. After B fails, a later failure of A
     * retries A again.
     */
    private String reloadedUrl;
    /**
     * Held between onShowCustomView and onHideCustomView, so that hiding can tell the web view the
     * custom view is gone.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback;

    public WebPageFragment(){
    }

    /**
     * The URL is also put in the argument bundle, because recreation uses the empty constructor
     * and onCreate then restores the URL from the bundle.
     */
    public WebPageFragment(String url){
        this.url=url;
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        setArguments(arguments);
    }

    public static WebPageFragment newInstance(String url) {
        return  new WebPageFragment(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The current field is the default, so a bundle without "url" keeps whatever value is
            // already set.
            url = getArguments().getString("url", url);
        }
        // Paired with the unregister in onDestroy, which outlives the view. Events can therefore
        // arrive with no binding, which is why the handlers check for null.
        EventBus.getDefault().register(this);
    }

    private FragmentMainPageBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentMainPageBinding.inflate(inflater, container, false);
        return binding.getRootLayout();
    }

    private boolean isPageOrigin(Uri origin) {
        if (origin == null || origin.getHost() == null || origin.getScheme() == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        return page.getHost() != null && page.getScheme() != null
                && origin.getScheme().equalsIgnoreCase(page.getScheme())
                && origin.getHost().equalsIgnoreCase(page.getHost())
                && origin.getPort() == page.getPort();
    }

    /** A link on the page's own origin opens here, with the bridges; any other goes to the system. */
    private void openLink(String link) {
        if (isPageOrigin(Uri.parse(link))) {
            binding.webView.loadUrl(link);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    /**
     * Flips based on the current configuration rather than on a stored state. It is called on both
     * show and hide, so the second call undoes the first.
     */
    private void toggleOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.webView.loadUrl(url);

        binding.webView.setWebViewClient(new WebViewClient() {

            public void onReceivedError(WebView view, int errorCode, String description, String failUrl) {
                super.onReceivedError(view, errorCode, description, failUrl);
                // String equality with the last retried URL stops endless reload loops when a page
                // keeps failing.
                if (!failUrl.equals(reloadedUrl)) {
                    reloadedUrl = failUrl;
                    // Passing true also drops cached files on disk, so the retry fetches fresh
                    // content instead of a stored copy.
                    view.clearCache(true);
                    view.loadUrl(failUrl);
                }
            }

            /**
             * 拦截URL，处理相应操作
             */
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // The weixin scheme is handed to the system only after AppInstallUtils reports the
                // app present; otherwise a toast is shown. Every branch returns true, so the web
                // view never follows a navigation by itself.
                if (uri.getScheme().equals("weixin")) {
                    if (!AppInstallUtils.isWeChatInstalled(getActivity())) {
                        ToastUtils.showToast(R.string.app_tip_install);
                        return true;

                    }
                    startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url))
                    );
                } else {
                    openLink(url);
                }
                return true;
            }
        });

        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                toggleOrientation();
                // Requires the host to be FeiBoWebActivity, whose videoContainer receives the
                // full-screen view while the web view is hidden.
                binding.webView.setVisibility(View.GONE);//set web view gone
                ((FeiBoWebActivity) getActivity()).binding.videoContainer.setVisibility(View.VISIBLE);//set parent view visible
                ((FeiBoWebActivity) getActivity()).binding.videoContainer.addView(view);
                customViewCallback = callback;
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                toggleOrientation();
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
                // Restores the state from before onShowCustomView, and removeAllViews drops the
                // video view that was added there.
                binding.webView.setVisibility(View.VISIBLE);//set browser visible
                ((FeiBoWebActivity) getActivity()).binding.videoContainer.removeAllViews();//release the view
                ((FeiBoWebActivity) getActivity()).binding.videoContainer.setVisibility(View.GONE);//set the parent view gone
                super.onHideCustomView();
            }

            @Override
            public void onPermissionRequest(PermissionRequest permissionRequest) {
                super.onPermissionRequest(permissionRequest);
                // Every requested resource is granted, but only on API 21 and above and only when
                // the request comes from the page's own origin. Anything else gets no grant here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && isPageOrigin(permissionRequest.getOrigin())) {
                    permissionRequest.grant(permissionRequest.getResources());
                }
            }


            // A popup gets a fresh, detached WebView handed back through the transport message.
            // Its first navigation is intercepted and passed to openLink, so popup content ends up
            // in the main web view or an external app.
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newView = new WebView(view.getContext());
                newView.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        openLink(url);
                        return true;
                    }
                });
                //这个就是分裂出来的webview了
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newView);
                resultMsg.sendToTarget();
                return true;
            }
        });

        //x5开启硬件加速
        binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        binding.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // 允许JS执行
        binding.webView.getSettings().setJavaScriptEnabled(true);
        // The fragment itself is exposed under "native". Each API object below gets the host cast
        // to BaseActivity plus this web view, under its own JavaScript namespace.
        binding.webView.addJavascriptObject(this, "native");

        binding.webView.addJavascriptObject(new BusinessApi((BaseActivity) getActivity(), binding.webView), "business");
        binding.webView.addJavascriptObject(new DeviceApi((BaseActivity) getActivity(), binding.webView), "device");
        binding.webView.addJavascriptObject(new NotificationApi((BaseActivity) getActivity(), binding.webView), "notification");
        binding.webView.addJavascriptObject(new PictureApi((BaseActivity) getActivity(), binding.webView), "picture");
        binding.webView.addJavascriptObject(new NavigationApi((BaseActivity) getActivity(), binding.webView), "navigation");

        binding.webView.setVerticalScrollBarEnabled(false);
        binding.webView.setHorizontalScrollBarEnabled(false);


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshModuleEvent event) {
        if (binding == null) {
            return;
        }
        // Nothing is sent when no module id was stored, because the default is an empty string.
        // The page's reply goes to onRefreshPage, which does nothing with it.
        String moduleId = new PrefsStore(getActivity()).get("refresh_module", "").toString();
        if (!moduleId.isEmpty()){
            binding.webView.callHandler("refreshPageCallBack", new Object[]{moduleId}, (String value) -> onRefreshPage(value));
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Content event) {
        if (binding == null) {
            return;
        }
        String content = event.getContent();
        // Passes the event's content to the page's "getCodePath" handler. The returned value is
        // ignored.
        binding.webView.callHandler("getCodePath", new Object[]{content}, new OnReturnValue<String>() {
            @Override
            public void onValue(String value) {

            }
        });

    }

    private static void onRefreshPage(String value){

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding makes both event handlers return early until a new view is created.
        binding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
