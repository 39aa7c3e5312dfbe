/*
 * Hosts a web page in a WebView and exposes native functions to the page's JavaScript.
 * onCreateView configures the view and registers this fragment and five API objects as bridge
 * handlers. It then stores the app token as a cookie for the target URL and loads that URL, which
 * newInstance passed in through the fragment arguments. Calls from the page arrive on the
 * @JavascriptInterface methods as a JSONObject whose "args" object carries the parameters. Tab
 * switches and scan requests become EventBus posts, and page links start a separate activity.
 */
package com.alvenex.zhangjinggao.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import app.binding.FragmentHomeBinding
import app.model.ScanEvent
import app.model.TabSelectEvent

import com.alvenex.zhangjinggao.application.MainApplication
import com.alvenex.zhangjinggao.dsbridge.CompletionHandler
import com.alvenex.zhangjinggao.jsapi.BusinessApi
import com.alvenex.zhangjinggao.jsapi.DeviceApi
import com.alvenex.zhangjinggao.jsapi.NavigationApi
import com.alvenex.zhangjinggao.jsapi.NotificationApi
import com.alvenex.zhangjinggao.jsapi.PictureApi
import com.gyf.immersionbar.ImmersionBar
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebViewClient

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class HomeFragment : Fragment() {
    /**
     * This is non-null only between onCreateView and onDestroyView; binding unwraps it with !! and
     * throws if it is used outside that window.
     */
    private var _binding: FragmentHomeBinding? = null

    private var logTag: String = "TAG-S";
    private val binding get() = _binding!!;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(logTag, "onCreateView: ");
        _binding = FragmentHomeBinding.inflate(inflater, container, false);

        // Colors the status bar and makes the layout fit the system windows before the page is
        // shown.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor("#0B8BD6").init();
        val webView = this.binding.webView;

        //使用默认缓存模式
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT;
        webView.webChromeClient = WebChromeClient();
        webView.webViewClient = WebViewClient();
        webView.settings.setAllowUniversalAccessFromFileURLs(false);
        //启用或禁止WebView访问文件数据
        webView.settings.allowFileAccess = true;
        //禁止文件URL中的脚本访问其他文件URL
        webView.settings.setAllowFileAccessFromFileURLs(false);
        webView.settings.useWideViewPort = true;
        webView.settings.loadWithOverviewMode = true;

        //先加载空白内容
        this.binding.webView.loadData("", "text/html", "UTF-8");

        webView.settings.javaScriptEnabled = true;
        webView.settings.saveFormData = true;
        webView.settings.domStorageEnabled = true;
        webView.settings.javaScriptCanOpenWindowsAutomatically = true;
        webView.settings.setAllowUniversalAccessFromFileURLs(false);
        //启用或禁止WebView访问文件数据
        webView.settings.allowFileAccess = true;
        //禁止文件URL中的脚本访问其他文件URL
        webView.settings.setAllowFileAccessFromFileURLs(false);

        val userAgentString = webView.settings.userAgentString;
        // Appends a fixed marker to the default user agent, giving "<default agent> fzpt/1.0.0",
        // so every request from this view carries it.
        webView.settings.userAgentString = "${userAgentString} fzpt/1.0.0";

        // A null namespace exposes this fragment's @JavascriptInterface methods to the page under
        // their plain names. The objects below are reached through their given namespaces, such as
        // "business".
        webView.addJavascriptObject(this, null);

        // The host activity must be a BaseActivity or null, otherwise the cast throws.
        webView.addJavascriptObject(BusinessApi(activity as BaseActivity?, webView), "business");
        webView.addJavascriptObject(DeviceApi(activity as BaseActivity?, webView), "device");
        webView.addJavascriptObject(NavigationApi(activity as BaseActivity?, webView), "navigation");
        webView.addJavascriptObject(PictureApi(activity as BaseActivity?, webView), "picture");
        webView.addJavascriptObject(NotificationApi(activity as BaseActivity?, webView), "notification");



        // Reads the URL from the same "url" key that newInstance writes.
        val url = arguments?.get("url").toString();

        //在loadUrl前设置token cookie
        CookieSyncManager.createInstance(activity)
        var cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        val application = MainApplication.getInstance();
        cookieManager.setCookie(url, "token=${application.token}");
        CookieSyncManager.getInstance().sync();

        this.binding.webView.loadUrl(url);

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(logTag, "onDestroyView: ");
        // Drops the binding so the fragment does not hold on to the destroyed view hierarchy.
        _binding = null;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(logTag, "onCreate: ");
    }

    override fun onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy: ");

    }

    @JavascriptInterface
    fun switchBottomNavigation(msg: Any, completionHandler: CompletionHandler<*>?) {
        try {
            val params = (msg as JSONObject)["args"] as JSONObject;

            if (params.has("index")) {
                val index = params.getInt("index");
                if (0 <= index && index <= 3) {
                    EventBus.getDefault().post(TabSelectEvent(index));
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun scan(msg: Any, completionHandler: CompletionHandler<Any>?) {
        // Success is reported to the page before the ScanEvent is posted, so the reply never
        // depends on a scan result. With no handler, only the event is sent.
        if (completionHandler != null) {
            sendSuccess(completionHandler);
        }
        EventBus.getDefault().post(ScanEvent());
    }

    private fun sendSuccess(completionHandler: CompletionHandler<Any>) {
        // The reply is passed as a JSON-formatted string, not as a JSONObject.
        completionHandler.complete("{\"code\":200,\"data\":\"\"}");
    }

    @JavascriptInterface
    fun linkToNewPage(msg: Any, completionHandler: CompletionHandler<*>?) {
        try {
            val args = (msg as JSONObject)["args"] as JSONObject;

            // A missing url or title field is passed on as an empty string.
            var url: String = "";
            var title: String = "";

            if (args.has("url")) {
                url = args.getString("url")
            }

            if (args.has("title")) {
                title = args.getString("title")
            }

            val appContext = MainApplication.getCurrentActivity().applicationContext;

            // The intent is built with the application context but started from the activity that
            // MainApplication.getCurrentActivity returns.
            val intent = Intent(appContext, FeiBoWebActivity::class.java);

            intent.putExtra("url", url);
            intent.putExtra("title", title);

            ContextCompat.startActivity(MainApplication.getCurrentActivity(), intent, null);

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun clearCache(msg: Any, completionHandler: CompletionHandler<*>?) {
    }

    companion object {
        /**
         * Stores the URL under the "url" argument that onCreateView reads, so it is kept in the
         * fragment arguments when the fragment is recreated.
         */
        fun newInstance(url: String): HomeFragment {
            val args = Bundle().apply {
                putString("url", url);
            }
            return HomeFragment().apply {
                arguments = args
            }
        }
    }
}
