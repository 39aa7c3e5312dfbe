/*
 * Calls the bridge's share on a PadWebActivity with a link, title, content and empty thumbnail,
 * then works through the dialog it shows. The dialog's RecyclerView lists three share targets; a
 * tap closes the dialog and either sends the share to the target's package when installed, shows
 * an install tip toast, or logs an error for the third target. The Robolectric package manager has
 * no target apps installed unless a test adds one.
 */
package com.alvenex.zhangjinggao.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.dsbridge.DWebView;
import com.alvenex.zhangjinggao.view.PadWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The page's share call: the dialog's three entries and what each one does on a phone. */
@RunWith(RobolectricTestRunner.class)
public class ShareBridgeTest {

    private PadWebActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PadWebActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:9/pad")).setup().get();
    }

    /** The page asks to share a link with an empty thumbnail; returns the dialog's entry list. */
    private RecyclerView openShareDialog() {
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf((android.webkit.WebView) activity.getBinding()
                .webContent.getView()).getJavascriptInterface("_dsbridge");
        bridge.call("business.share", "{\"args\":{\"linkUrl\":\"http://127.0.0.1:9/v.mp4\","
                + "\"title\":\"T\",\"content\":\"C\",\"thumbnail\":\"\"}}", "cb");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.recyclerview);
        // A RecyclerView creates no row views until measured and laid out, so getChildAt would
        // return null without these calls; the sizes leave room for all three rows.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private void tap(int position) {
        // Each tap opens a fresh dialog and clicks the layout_app view of the row at that
        // position; row order follows the titles checked in the first test.
        openShareDialog().getChildAt(position).findViewById(R.id.layout_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogListsWeChatDingTalkAndQq() {
        RecyclerView list = openShareDialog();

        assertEquals(3, list.getChildCount());
        String[] titles = {"微信", "钉钉", "QQ"};
        for (int i = 0; i < 3; i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.textview_share);
            assertEquals(titles[i], label.getText().toString());
        }
    }

    @Test
    public void weChatWithoutTheAppShowsTheInstallTip() {
        tap(0);

        // The tap closes the dialog even when the app is missing, and the install tip is what the
        // user sees.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.app_tip_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatSharesTheVideoWhenInstalled() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing this package name makes the first target count as present, so the share goes
        // out as an intent addressed to that package with the title in "_wxobject_title".
        shadowOf(activity.getPackageManager()).installPackage(weChat);

        tap(0);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("T", sent.getStringExtra("_wxobject_title"));
    }

    @Test
    public void dingTalkWithoutTheAppShowsItsInstallTip() {
        tap(1);

        // The second target has its own install tip string, separate from the first target's.
        assertEquals(activity.getString(R.string.app_tip_install_dd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqWithoutTheAppReportsTheError() {
        tap(2);

        // The third target reports a missing app only through the log tag "onError:", so the test
        // checks that tag has entries.
        assertFalse(ShadowLog.getLogsForTag("onError:").isEmpty());
    }
}
