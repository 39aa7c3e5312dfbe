/*
 * Tests SafetyServiceLoginActivity's two-step login: it first asks a lookup service which project
 * hosts a user belongs to, then logs in at the chosen host's api/v1/login. BackendServer on port
 * 80 answers both steps, with host rows added per test. answering() swaps in a bare HttpServer for
 * lookup replies the stub does not give. selectedBaseUrl is static, so setUp resets it to keep one
 * test's choice out of the next. assertLoggedInAt checks the login path, that the password is not
 * sent in plain text, and what was saved and started afterwards.
 */
package com.alvenex.zhangjinggao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.net.Waits;

import com.alvenex.fzpt.R;
import com.alvenex.zhangjinggao.application.MainApplication;
import com.alvenex.zhangjinggao.view.FeiBoWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** Host lookup (sit-wechat.buildsite.example) then loginV1 at the chosen host (api.buildsite.example), both on port 80. */
@RunWith(RobolectricTestRunner.class)
public class SafetyServiceLoginActivityTest {
    /**
     * Both hosts point at the same stub and differ only in path prefix, so the login request's
     * path shows which host was used.
     */
    private static final String HOST_A = "http://api.buildsite.example/a/";
    private static final String HOST_B = "http://api.buildsite.example/b/";

    private BackendServer server;
    private ActivityController<SafetyServiceLoginActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(80).addUser("carol", "s3cret", "13600000003");
        MainApplication.getInstance().setToken("");
        // Static state shared across instances, cleared before each test.
        SafetyServiceLoginActivity.selectedBaseUrl = "";
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private SafetyServiceLoginActivity launchAndLogin(String user) {
        controller = Robolectric.buildActivity(SafetyServiceLoginActivity.class).setup();
        SafetyServiceLoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.editUserName)).setText(user);
        ((EditText) activity.findViewById(R.id.editPassword)).setText("s3cret");
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    private void assertLoggedInAt(SafetyServiceLoginActivity activity, String host) {
        // Waits for the activity to finish, then inspects the first login request the stub
        // received.
        Waits.until(activity::isFinishing);
        BackendServer.Received login = server.requestsTo("/api/v1/login").get(0);
        // For HOST_B this is "/b/" + "api/v1/login", i.e. "/b/api/v1/login".
        assertEquals(host.substring("http://api.buildsite.example".length()) + "api/v1/login", login.path);
        // The request body must not contain the typed password as is.
        assertFalse(login.body.contains("s3cret"));
        SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("quality_level_value", Context.MODE_PRIVATE);
        String session = store.getString("session", "");
        assertEquals("carol", server.sessionUser(session));
        assertEquals(session, MainApplication.getInstance().getToken());
        // The chosen host is kept under "BASEURL".
        assertEquals(host, store.getString("BASEURL", null));
        assertEquals("", store.getString("password", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeiBoWebActivity.class.getName(), next.getComponent().getClassName());
        // The started page's url extra ends with "&url=" followed by the chosen host.
        assertTrue(next.getStringExtra("url").endsWith("&url=" + host));
    }

    @Test
    public void noRowsSaysAccountDoesNotExist() {
        // With no host rows added, the lookup finds nothing, a toast says so, and no login request
        // is made.
        SafetyServiceLoginActivity activity = launchAndLogin("carol");
        Waits.until(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.requestsTo("/api/v1/login").isEmpty());
        assertFalse(activity.isFinishing());
    }

    /** In place of the backend: the version check answers null and the host lookup answers lookupBody. */
    private HttpServer answering(String lookupBody) throws Exception {
        // The stub is stopped first so the new server can bind port 80.
        server.stop();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        // The version check is answered with the literal text "null".
        http.createContext("/app-service/app/version/last/", exchange -> reply(exchange, "null"));
        http.createContext("/wechatService/api/v1/project/queryByUserName", exchange -> reply(exchange, lookupBody));
        http.start();
        return http;
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // 200 with the exact body length, so the client reads the whole body.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @Test
    public void lookupAnsweringNullAsksToCheckTheServer() throws Exception {
        // A lookup answering "null" asks the user to check the network or server path, and the
        // activity stays open.
        HttpServer lookup = answering("null");
        try {
            SafetyServiceLoginActivity activity = launchAndLogin("carol");
            Waits.until(() -> "请检查网络或服务器请求路径".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(activity.isFinishing());
        } finally {
            lookup.stop(0);
        }
    }

    @Test
    public void lookupWithoutRowsSaysAccountDoesNotExist() throws Exception {
        // Code "200" with no rows field is treated like an empty result.
        HttpServer lookup = answering("{\"code\":\"200\",\"message\":\"\"}");
        try {
            SafetyServiceLoginActivity activity = launchAndLogin("carol");
            Waits.until(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(activity.isFinishing());
        } finally {
            lookup.stop(0);
        }
    }

    @Test
    public void oneRowLogsInAtItsServiceUrl() {
        // With a single row the activity logs in at once, with no choice dialog.
        server.addHostRow("carol", "项目A", HOST_A);
        assertLoggedInAt(launchAndLogin("carol"), HOST_A);
    }

    @Test
    public void severalRowsAreListedAndTheCheckedOneIsUsed() {
        server.addHostRow("carol", "项目A", HOST_A).addHostRow("carol", "项目B", HOST_B);
        SafetyServiceLoginActivity activity = launchAndLogin("carol");
        // With several rows a dialog lists them, and nothing is sent until one is chosen.
        Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerview_project);
        assertEquals(2, list.getAdapter().getItemCount());
        // measure and layout make the RecyclerView create its child views; without them getChildAt
        // returns null. 1000 by 1000 leaves room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("项目B", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.url)).getText().toString());
        assertTrue(server.requestsTo("/api/v1/login").isEmpty());

        // Clicking a row sets the static selectedBaseUrl; login starts only after tv_ok is
        // pressed.
        list.getChildAt(1).performClick();
        assertEquals(HOST_B, SafetyServiceLoginActivity.selectedBaseUrl);
        dialog.findViewById(R.id.tv_ok).performClick();
        assertLoggedInAt(activity, HOST_B);
    }
}
