/*
 * Drives the "business" bridge methods through a FeiBoWebActivity and its DWebView, using Page to
 * make the calls and read the scripts sent back. Each test sets up a fresh activity and destroys
 * it afterwards. Network methods reach a local BackendServer through the host URL and token held
 * on MainApplication, with Waits covering replies from other threads; the rest are checked through
 * started intents, permission requests, dialogs, EventBus posts and answer codes.
 */
package com.alvenex.zhangjinggao.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.application.MainApplication;
import com.alvenex.zhangjinggao.dsbridge.DWebView;
import com.alvenex.zhangjinggao.dsbridge.Page;
import com.alvenex.zhangjinggao.login.LoginActivity;
import com.alvenex.zhangjinggao.view.FeiBoWebActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.model.PersonInfoHolder;
import app.net.Waits;
import stubs.server.BackendServer;

/** The page utilities of the "business" bridge object, called as FeiBoWebActivity's page calls them. */
@RunWith(RobolectricTestRunner.class)
public class BusinessApiTest {

    private ActivityController<FeiBoWebActivity> controller;
    private FeiBoWebActivity activity;
    private Page page;

    @Before
    public void setUp() {
        // The page address comes from the "url" extra; the tests rely only on the bridge, never on
        // what the page loads.
        controller = Robolectric.buildActivity(FeiBoWebActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:9/page")).setup();
        activity = controller.get();
        // Idle so work posted during setup has run before the web view is wrapped.
        shadowOf(Looper.getMainLooper()).idle();
        page = new Page((DWebView) activity.findViewById(R.id.webView));
    }

    @After
    public void tearDown() {
        // Destroys the activity after each test so the next test gets a fresh activity and bridge.
        controller.pause().stop().destroy();
    }

    @Test
    public void getVersionNameHandsTheVersionToThePage() throws Exception {
        page.call("business.getVersionName", "{\"args\":{}}");

        // Some methods answer by calling a named page function, here getAppVersion, not "cb", so
        // the whole script is compared.
        assertEquals("getAppVersion(\"1.0.0\")", page.lastScript());
    }

    @Test
    public void getLoginTokenHandsTheTokenToThePage() {
        MainApplication.getInstance().setToken("tok-1");

        page.call("business.getLoginToken", "{\"args\":{}}");

        assertEquals("getToken(\"tok-1\")", page.lastScript());
    }

    @Test
    public void getAuthoizationCodeHandsTheBackendsCodeToThePage() throws Exception {
        // Started on port 0 and addressed through port(); addUser plus openSession give a session
        // token the server knows.
        BackendServer server = new BackendServer().start(0).addUser("bob", "pw", "13900000002");
        try {
            MainApplication.getInstance().setHostUrl("http://127.0.0.1:" + server.port());
            MainApplication.getInstance().setToken(server.openSession("bob"));

            page.call("business.getAuthoizationCode", "{\"args\":{\"appId\":\"crm\"}}");
            // The code arrives asynchronously, so Waits spins the looper until the page's getCode
            // function has been called.
            Waits.until(() -> page.lastScript().startsWith("getCode("));

            // The first code the server issued is the one the page is expected to receive.
            String code = server.authCodes().keySet().iterator().next();
            assertEquals("getCode(\"" + code + "\")", page.lastScript());
        } finally {
            server.stop();
        }
    }

    @Test
    public void getAuthoizationCodeWithAnUnknownSessionEndsIt() throws Exception {
        BackendServer server = new BackendServer().start(0);
        try {
            MainApplication.getInstance().setHostUrl("http://127.0.0.1:" + server.port());
            // A token the server never issued; the expected outcome is an emptied token and a
            // started LoginActivity.
            MainApplication.getInstance().setToken("gone");

            page.call("business.getAuthoizationCode", "{\"args\":{\"appId\":\"crm\"}}");
            // The token is cleared on the reply's path, so the test waits for that before looking
            // for the login intent.
            Waits.until(() -> MainApplication.getInstance().getToken().isEmpty());

            Intent login = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void missingArgumentAnswers502AndBadJsonAnswers500() throws Exception {
        // share with only a title is missing required arguments and answers 502 through "cb"; a
        // message that is not JSON at all answers 500.
        page.call("business.share", "{\"args\":{\"title\":\"t\"}}");
        assertEquals(502, page.answerCode());

        page.call("business.getAuthoizationCode", "not json");
        assertEquals(500, page.answerCode());
    }

    @Test
    public void clearCacheClearsTheWebViewAndItsDatabases() throws Exception {
        // A database is created first so the test can see clearCache delete the activity's
        // database files as well as clear the WebView.
        activity.openOrCreateDatabase("webview.db", 0, null).close();

        page.call("business.clearCache", "{\"args\":{}}");

        assertTrue(page.shadow().wasClearCacheCalled());
        assertTrue(page.shadow().wasClearHistoryCalled());
        assertTrue(page.shadow().wasClearFormDataCalled());
        assertFalse(activity.getDatabasePath("webview.db").exists());
        assertEquals(200, page.answerCode());
    }

    @Test
    public void callPhoneOpensTheDialerAndAnswersSuccess() throws Exception {
        // Dialling needs no permission: the bridge starts an ACTION_DIAL intent with a tel: URI
        // and answers 200 at once.
        page.call("business.callPhone", "{\"args\":{\"phoneNumber\":\"10086\"}}");

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertEquals(200, page.answerCode());
    }

    @Test
    public void saveToContactsAsksThePermissionThenOpensTheEditor() {
        page.call("business.saveToContacts", "{\"args\":{\"phoneNumber\":\"13900000001\",\"name\":\"张三\"}}");
        // Without granted permissions only the system permission request is started, under request
        // code 7011, and no editor yet.
        assertEquals(7011, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        String[] contacts = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(contacts);
        // Feeding the result back with the same code and grant results of 0, PERMISSION_GRANTED,
        // is what makes the activity open the contact editor.
        activity.onRequestPermissionsResult(7011, contacts, new int[]{0, 0});

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, editor.getAction());
        assertEquals("张三", editor.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13900000001", editor.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void scanResultGoesToThePagesGetCodePath() {
        // Camera permission is granted first so scan starts the scanner directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        page.call("business.scan", "{\"args\":{}}");
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // The scanner is started for a result under request code 1002 with a "zxingConfig" extra.
        assertEquals(1002, scanner.requestCode);
        assertNotNull(scanner.intent.getSerializableExtra("zxingConfig"));

        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "QR-42"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("getCodePath(\"QR-42\")", page.lastScript());
    }

    /**
     * Opens the date dialog with the given format and default, accepts it with the positive button
     * and returns the script that choice produced.
     */
    private String pickDefaultDate(String format, String defaultDate) {
        page.call("business.selectDate", "{\"args\":{\"format\":\"" + format + "\",\"defaultDate\":\"" + defaultDate + "\"}}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return page.lastScript();
    }

    @Test
    public void selectDateHandsTheChosenDateToThePageInItsFormat() {
        // A valid default is kept and echoed in the same format, minutes included.
        assertEquals("getDate(\"2021-03-04 08:30\")", pickDefaultDate("yyyy-MM-dd HH:mm", "2021-03-04 08:30"));
    }

    @Test
    public void selectDateFallsBackToTodayForMalformedOrOutOfRangeDefaults() {
        String today = "getDate(\"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\")";

        // A non-digit day and a month of 13 both fall back to today, so the default is parsed
        // strictly instead of rolling month 13 into the next year.
        assertEquals(today, pickDefaultDate("yyyy-MM-dd", "2021-03-0x"));
        assertEquals(today, pickDefaultDate("yyyy-MM-dd", "2021-13-04"));
    }

    /**
     * Collects PersonInfoHolder events posted on the default EventBus; the class and method are
     * public so EventBus can call the subscriber.
     */
    public static class PersonInfoCatcher {
        final List<PersonInfoHolder> posted = new ArrayList<>();

        @Subscribe
        public void on(PersonInfoHolder holder) {
            posted.add(holder);
        }
    }

    @Test
    public void faceSignReturnPersonInfoPostsThePersonInfo() {
        PersonInfoCatcher catcher = new PersonInfoCatcher();
        EventBus.getDefault().register(catcher);
        try {
            // The default posting mode delivers on the posting thread and call idles the looper,
            // so the event has arrived before unregister runs.
            page.call("business.faceSignReturnPersonInfo",
                    "{\"args\":{\"postName\":\"安全员\",\"departmentName\":\"工程部\",\"time\":\"08:00\"}}");
        } finally {
            EventBus.getDefault().unregister(catcher);
        }

        // The page's postName, departmentName and time map to the name, value and type of the
        // posted person info.
        assertEquals("安全员", catcher.posted.get(0).getPersonInfo().getName());
        assertEquals("工程部", catcher.posted.get(0).getPersonInfo().getValue());
        assertEquals("08:00", catcher.posted.get(0).getPersonInfo().getType());
    }
}
