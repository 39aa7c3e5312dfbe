package com.alvenex.zhangjinggao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.dsbridge.DWebView;
import com.alvenex.zhangjinggao.dsbridge.Page;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeiBoWebActivityTest {

    private final List<ActivityController<FeiBoWebActivity>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<FeiBoWebActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private FeiBoWebActivity open(Intent intent) {
        ActivityController<FeiBoWebActivity> controller =
                Robolectric.buildActivity(FeiBoWebActivity.class, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private FeiBoWebActivity open(String url) {
        return open(new Intent().putExtra("url", url).putExtra("title", "标题"));
    }

    private static Page page(FeiBoWebActivity activity) {
        return new Page((DWebView) activity.findViewById(R.id.webView));
    }

    @Test
    public void pageCallReachesNativeMethodAndItsAnswerReachesThePage() throws Exception {
        FeiBoWebActivity activity = open("http://127.0.0.1:9/page");

        page(activity).call("business.setDataToClipboard", "{\"args\":{\"text\":\"copied\"}}");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(200, page(activity).answerCode());
    }

    @Test
    public void callHandlerHandsThePageHandlersReturnValueToTheCallback() {
        FeiBoWebActivity activity = open("http://127.0.0.1:9/page");
        DWebView webView = activity.findViewById(R.id.webView);
        List<String> returned = new ArrayList<>();

        webView.callHandler("pageHandler", new Object[]{"a", 2}, (String value) -> returned.add(value));
        assertEquals("pageHandler(\"a\",2)", page(activity).lastScript());
        page(activity).handlerReturns("\"from page\"");

        assertEquals("from page", returned.get(0));
    }

    @Test
    public void titleBarShowsTitleAndCloseFinishes() {
        FeiBoWebActivity activity = open("http://127.0.0.1:9/page");

        assertEquals(View.VISIBLE, activity.binding.relTitle.getVisibility());
        assertEquals("标题", activity.binding.webTitle.getText().toString());
        activity.binding.ivClose.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInThePageThenFinishes() {
        FeiBoWebActivity activity = open(new Intent().putExtra("url", "http://127.0.0.1:9/a")
                .putExtra("showTitle", false));
        assertEquals(View.GONE, activity.binding.relTitle.getVisibility());

        page(activity).shadow().setCanGoBack(true);
        activity.binding.ivBack.performClick();
        assertEquals(1, page(activity).shadow().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        page(activity).shadow().setCanGoBack(false);
        activity.binding.ivBack.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkToNewPageOpensItAndThePageBeneathRefreshesItsModuleWhenItCloses() {
        FeiBoWebActivity first = open("http://127.0.0.1:9/list");

        page(first).call("business.linkToNewPage",
                "{\"args\":{\"url\":\"http://127.0.0.1:9/detail\",\"title\":\"详情\",\"module\":\"orders\"}}");
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(FeiBoWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/detail", next.getStringExtra("url"));
        assertEquals("详情", next.getStringExtra("title"));

        FeiBoWebActivity second = open(next);
        second.binding.ivClose.performClick();
        opened.remove(opened.size() - 1).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("refreshPageCallBack(\"orders\")", page(first).lastScript());
    }
}
