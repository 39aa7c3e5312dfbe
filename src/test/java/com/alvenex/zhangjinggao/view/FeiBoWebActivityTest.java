/*
 * Tests FeiBoWebActivity, a web screen whose DWebView bridges page calls to native methods, along
 * with its title bar, navigation, link handling and error handling. open() launches an activity
 * and records its controller so tearDown can pause, stop and destroy every screen a test opened.
 * Page wraps the activity's DWebView to issue bridge calls as the page would and to read the
 * answer code and the last script run on the page. The URLs point at a loopback port with no
 * server started, because every test drives the bridge and the view client directly instead of
 * loading content.
 */
package com.alvenex.zhangjinggao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.model.Content;
import app.model.RefreshModuleEvent;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.dsbridge.DWebView;
import com.alvenex.zhangjinggao.dsbridge.Page;
import com.alvenex.zhangjinggao.util.PrefsStore;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeiBoWebActivityTest {

    /**
     * Every launched screen, in launch order; a test that closes one itself must remove it so it
     * is not destroyed twice.
     */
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
        // Runs what start-up posted before the test touches the screen.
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

        // The method name, then its JSON arguments with the values under args.
        page(activity).call("business.setDataToClipboard", "{\"args\":{\"text\":\"copied\"}}");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // 200 is the answer code for the call that succeeded.
        assertEquals(200, page(activity).answerCode());
    }

    @Test
    public void callHandlerHandsThePageHandlersReturnValueToTheCallback() {
        FeiBoWebActivity activity = open("http://127.0.0.1:9/page");
        DWebView webView = activity.findViewById(R.id.webView);
        List<String> returned = new ArrayList<>();

        webView.callHandler("pageHandler", new Object[]{"a", 2}, (String value) -> returned.add(value));
        // Arguments are written into the script JSON-style: the string quoted, the number bare.
        assertEquals("pageHandler(\"a\",2)", page(activity).lastScript());
        // The page's return value arrives as JSON text; the callback receives it decoded, without
        // quotes.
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

        // Back steps back in the page while it can and finishes only when it cannot.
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

        // module names what the page beneath should refresh once the new screen closes.
        page(first).call("business.linkToNewPage",
                "{\"args\":{\"url\":\"http://127.0.0.1:9/detail\",\"title\":\"详情\",\"module\":\"orders\"}}");
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(FeiBoWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/detail", next.getStringExtra("url"));
        assertEquals("详情", next.getStringExtra("title"));

        FeiBoWebActivity second = open(next);
        second.binding.ivClose.performClick();
        // Destroys the second screen now and removes it from opened so tearDown does not destroy
        // it again.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // The first screen runs refreshPageCallBack with the module it passed when opening the
        // link.
        assertEquals("refreshPageCallBack(\"orders\")", page(first).lastScript());
    }

    @Test
    public void linksOnThePagesOwnOriginStayInTheScreenAndOthersGoToTheBrowser() {
        FeiBoWebActivity activity = open("http://127.0.0.1:9/list");
        DWebView webView = activity.findViewById(R.id.webView);

        // A link with the same scheme, host and port as the current page loads in this view.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1:9/detail"));
        assertEquals("http://127.0.0.1:9/detail", page(activity).shadow().getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Any other origin goes to an ACTION_VIEW intent and leaves the view's last loaded URL
        // unchanged.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/a"));
        assertEquals("http://127.0.0.1:9/detail", page(activity).shadow().getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/a", browser.getDataString());
    }

    @Test
    public void aPageThatFailsToLoadIsRetriedOnce() {
        FeiBoWebActivity activity = open("http://127.0.0.1:9/page");
        WebViewClient client = ((DWebView) activity.findViewById(R.id.webView)).getWebViewClient();
        List<String> loads = new ArrayList<>();
        // A view that only records reload attempts, so no network is touched.
        WebView offline = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                loads.add(url);
            }
        };

        client.onReceivedError(offline, -2, "net::ERR_INTERNET_DISCONNECTED", "http://127.0.0.1:9/page");
        client.onReceivedError(offline, -2, "net::ERR_INTERNET_DISCONNECTED", "http://127.0.0.1:9/page");

        // Two errors for the same URL lead to a single reload.
        assertEquals(1, loads.size());
    }

    @Test
    public void recreatedScreenShowsTheSamePage() {
        open("http://127.0.0.1:9/page");

        // Recreation must load the URL from the original intent again.
        FeiBoWebActivity activity = opened.get(0).recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://127.0.0.1:9/page", page(activity).shadow().getLastLoadedUrl());
    }

    /** Collects the failures EventBus catches in subscribers. */
    public static class Failures {
        final List<Throwable> caught = new ArrayList<>();

        @Subscribe
        public void on(SubscriberExceptionEvent event) {
            caught.add(event.throwable);
        }
    }

    @Test
    public void eventsReachingThePageWhileItsViewIsGoneFailNothing() {
        FeiBoWebActivity activity = open("http://127.0.0.1:9/page");
        // Detaching the fragment destroys its view while the fragment and its subscriptions
        // remain.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // A stored module name gives the refresh event something to act on.
        new PrefsStore(activity).put("refresh_module", "orders");
        Failures failures = new Failures();
        EventBus.getDefault().register(failures);

        EventBus.getDefault().post(new RefreshModuleEvent());
        EventBus.getDefault().post(new Content("scanned"));
        EventBus.getDefault().unregister(failures);

        // EventBus turns a subscriber's exception into a SubscriberExceptionEvent, so an empty
        // list means neither event failed.
        assertEquals(new ArrayList<Throwable>(), failures.caught);
    }

    @Test
    public void systemBackClosesTheScreen() {
        FeiBoWebActivity activity = open("http://127.0.0.1:9/page");

        // The system back action finishes the screen.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }

    /** A recorder whose output file cannot be opened. */
    @Implements(MediaRecorder.class)
    public static class ShadowUnwritableRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            // Forces the checked IOException that a real prepare throws when the output file
            // cannot be opened.
            ShadowUnwritableRecorder.<RuntimeException>raise(new IOException("open failed: EACCES"));
        }

        /** Throws the checked exception that MediaRecorder.prepare declares. */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void raise(Throwable failure) throws T {
            // T is inferred as RuntimeException at the call site and the cast is unchecked after
            // erasure, so the IOException leaves a method that declares no checked exception.
            throw (T) failure;
        }
    }

    @Test
    @Config(shadows = ShadowUnwritableRecorder.class)
    public void recordingThatCannotPrepareAnswersThePageAndKeepsNoRecorder() throws Exception {
        // Granted so the call reaches prepare instead of stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FeiBoWebActivity activity = open("http://127.0.0.1:9/page");

        page(activity).call("business.startRecordVoice", "{}");

        // 503 is the answer code for the failed start, and the activity keeps no recorder after
        // prepare fails.
        assertEquals(503, page(activity).answerCode());
        assertNull(activity.mediaRecorder);
    }
}
