/*
 * Exercises LoginActivity against a BackendServer stub: form checks shown as toasts, password and
 * SMS-code login, the expired-password dialog, the stored-session shortcut, and the
 * forgot-password and long-press links. setUp starts the stub and points MainApplication's host
 * URL at it with an empty token; tearDown stops both. assertOpenedHome checks a successful login:
 * the session saved in the "quality_level_value" preferences is one the stub issued,
 * MainApplication holds the same token, and FeiBoWebActivity was started with the home URL and its
 * flags. Server answers arrive asynchronously, so tests wait with Waits.until on a condition
 * instead of idling once.
 */
package com.alvenex.zhangjinggao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import app.net.Waits;

import com.alvenex.fzpt.R;
import com.alvenex.zhangjinggao.application.MainApplication;
import com.alvenex.zhangjinggao.view.FeiBoWebActivity;
import com.alvenex.zhangjinggao.view.PadWebActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Expected "url" extra of the page opened after any successful login.
     */
    private static final String HOME = "https://home.service.example/h5/home";
    /**
     * Used both by the forgot-password link and by the expired-password dialog.
     */
    private static final String FORGOT = "https://portal.service.example/h5/portal/forgotPassword";

    private BackendServer server;
    private ActivityController<LoginActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Port 80: the version check goes to http://api.service.example/ (hosts file -> 127.0.0.1).
        server = new BackendServer().start(80).addUser("alice", "pw-1", "13800000001");
        MainApplication.getInstance().setHostUrl(server.baseUrl());
        // An empty token makes every test start logged out.
        MainApplication.getInstance().setToken("");
    }

    @After
    public void tearDown() {
        // The guard covers a test that failed before launch() built an activity.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
        MainApplication.getInstance().setHostUrl("");
    }

    private LoginActivity launch() {
        // With a stored session the activity may already be finishing when setup() returns.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        return controller.get();
    }

    private static SharedPreferences store() {
        // The preferences file where the activity keeps session, username and password.
        return RuntimeEnvironment.getApplication().getSharedPreferences("quality_level_value", Context.MODE_PRIVATE);
    }

    /**
     * Extras are read with defaults opposite to the expected values, so each assertion proves the
     * extra was set; e.g. showTitle defaults to true and must read false.
     */
    private static void assertOpenedHome(LoginActivity activity, String session) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeiBoWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HOME, next.getStringExtra("url"));
        assertTrue(next.getBooleanExtra("verify", false));
        assertTrue(next.getBooleanExtra("checkVersion", false));
        assertEquals(false, next.getBooleanExtra("showTitle", true));
        assertEquals(session, MainApplication.getInstance().getToken());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyUserOrPasswordShowsToastAndSendsNothing() {
        LoginActivity activity = launch();
        activity.findViewById(R.id.btnLogin).performClick();
        // The username is checked first, so an empty form reports the missing username.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) activity.findViewById(R.id.editUserName)).setText("alice");
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Idling runs any queued request work, so an empty request list below means none was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requestsTo("/api/sys/v1/auth/login").isEmpty());
    }

    @Test
    public void passwordLoginSavesSessionAndOpensHome() {
        LoginActivity activity = launch();
        ((android.widget.EditText) activity.findViewById(R.id.editUserName)).setText("alice");
        ((android.widget.EditText) activity.findViewById(R.id.editPassword)).setText("pw-1");
        activity.findViewById(R.id.btnLogin).performClick();
        Waits.until(activity::isFinishing);

        String session = store().getString("session", "");
        assertEquals("alice", server.sessionUser(session));
        assertEquals("alice", store().getString("username", null));
        // The password is stored as an empty string, not the typed one.
        assertEquals("", store().getString("password", null));
        assertOpenedHome(activity, session);
    }

    @Test
    public void code40001ShowsDialogWhoseOkOpensChangePassword() {
        // Makes the stub answer alice's login with code 40001.
        server.requirePasswordChange("alice");
        LoginActivity activity = launch();
        ((android.widget.EditText) activity.findViewById(R.id.editUserName)).setText("alice");
        ((android.widget.EditText) activity.findViewById(R.id.editPassword)).setText("pw-1");
        activity.findViewById(R.id.btnLogin).performClick();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("密码已过期，请修改密码", shadowOf(dialog).getMessage().toString());
        // OK opens the change-password page at FORGOT with its title, and no session is stored.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeiBoWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FORGOT, next.getStringExtra("url"));
        assertEquals("修改密码", next.getStringExtra("title"));
        assertEquals("", store().getString("session", ""));
    }

    @Test
    public void otherCodeShowsServerMessage() {
        LoginActivity activity = launch();
        ((android.widget.EditText) activity.findViewById(R.id.editUserName)).setText("alice");
        ((android.widget.EditText) activity.findViewById(R.id.editPassword)).setText("wrong");
        activity.findViewById(R.id.btnLogin).performClick();
        // A wrong password shows the server's message as a toast, and the activity stays open.
        Waits.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void smsModeTogglesViewsAndSendCodeCountsDown() {
        LoginActivity activity = launch();
        android.widget.TextView switchMode = activity.findViewById(R.id.switchLoginMode);
        android.widget.EditText user = activity.findViewById(R.id.editUserName);
        android.widget.TextView send = activity.findViewById(R.id.sendVerifyCode);

        // Switching to SMS mode hides the password row, shows the code row, and changes the switch
        // text and the username hint.
        switchMode.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.linPassword).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verifyCodeView).getVisibility());
        assertEquals("使用密码登录", switchMode.getText().toString());
        assertEquals("请输入手机号码", user.getHint().toString());

        send.performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // A 10-digit number is rejected locally before any request.
        user.setText("2380000000");
        send.performClick();
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requestsTo("/auth/code/send").isEmpty());

        user.setText("13800000001");
        send.performClick();
        // After the stub confirms sending, the button counts down: after 1 second its text ends in
        // " s", and after 60 more it reads "再次获取".
        Waits.until(() -> "短信已下发".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server.lastSmsCode("13800000001"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(send.getText().toString().endsWith(" s"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("再次获取", send.getText().toString());

        // Switching back restores password mode and the username hint.
        switchMode.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linPassword).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.verifyCodeView).getVisibility());
        assertEquals("使用验证码登录", switchMode.getText().toString());
        assertEquals("请输入用户名", user.getHint().toString());
    }

    @Test
    public void smsCodeLoginChecksFieldsThenSavesSession() {
        LoginActivity activity = launch();
        activity.findViewById(R.id.switchLoginMode).performClick();
        android.widget.EditText user = activity.findViewById(R.id.editUserName);
        activity.findViewById(R.id.btnLogin).performClick();
        // In SMS mode the phone number is checked before the code.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        user.setText("13800000001");
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.sendVerifyCode).performClick();
        Waits.until(() -> server.lastSmsCode("13800000001") != null);
        ((android.widget.EditText) activity.findViewById(R.id.editVerifyCode)).setText(server.lastSmsCode("13800000001"));
        activity.findViewById(R.id.btnLogin).performClick();
        Waits.until(activity::isFinishing);

        String session = store().getString("session", "");
        assertEquals("alice", server.sessionUser(session));
        // In SMS mode the saved username is the phone number.
        assertEquals("13800000001", store().getString("username", null));
        assertEquals("", store().getString("password", null));
        assertOpenedHome(activity, session);
    }

    @Test
    public void storedSessionSkipsFormAndOpensHome() {
        // A session opened on the stub and committed before launch, so the activity finds it at
        // startup and skips the form.
        String token = server.openSession("alice");
        store().edit().putString("session", token).commit();
        LoginActivity activity = launch();
        assertOpenedHome(activity, token);
    }

    @Test
    public void forgotPasswordAndTitleLongPressOpenTheirPages() {
        LoginActivity activity = launch();
        activity.findViewById(R.id.forgetPwd).performClick();
        Intent forgot = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeiBoWebActivity.class.getName(), forgot.getComponent().getClassName());
        assertEquals(FORGOT, forgot.getStringExtra("url"));
        assertEquals("忘记密码", forgot.getStringExtra("title"));
        // The forgot-password page also carries a "logic" flag set to true.
        assertTrue(forgot.getBooleanExtra("logic", false));

        // A long press on the title opens PadWebActivity with a debug page URL.
        activity.findViewById(R.id.title).performLongClick();
        Intent pad = shadowOf(activity).getNextStartedActivity();
        assertEquals(PadWebActivity.class.getName(), pad.getComponent().getClassName());
        assertEquals("http://debugtbs.qq.com/", pad.getStringExtra("url"));
    }
}
