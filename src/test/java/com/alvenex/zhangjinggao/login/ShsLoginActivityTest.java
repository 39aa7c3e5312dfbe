/*
 * Tests ShsLoginActivity against a BackendServer stub on a free port. An empty username is refused
 * with a toast. Valid credentials store a session the stub issued in both preferences and
 * MainApplication, keep the username, store the password as an empty string, and open
 * FeiBoWebActivity with the verify flag. setUp points the host URL at the stub with an empty
 * token, and tearDown clears both.
 */
package com.alvenex.zhangjinggao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShsLoginActivityTest {
    private BackendServer server;
    private ActivityController<ShsLoginActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(0).addUser("dave", "pw-9", "13700000004");
        MainApplication.getInstance().setHostUrl(server.baseUrl());
        MainApplication.getInstance().setToken("");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
        MainApplication.getInstance().setHostUrl("");
    }

    @Test
    public void loginSavesSessionAndOpensWebPage() {
        controller = Robolectric.buildActivity(ShsLoginActivity.class).setup();
        ShsLoginActivity activity = controller.get();
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.editUserName)).setText("dave");
        ((EditText) activity.findViewById(R.id.editPassword)).setText("pw-9");
        activity.findViewById(R.id.btnLogin).performClick();
        // The login answer arrives asynchronously, so the test waits for the activity to finish
        // before reading the stored values.
        Waits.until(activity::isFinishing);

        SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("quality_level_value", Context.MODE_PRIVATE);
        String session = store.getString("session", "");
        assertEquals("dave", server.sessionUser(session));
        assertEquals(session, MainApplication.getInstance().getToken());
        assertEquals("dave", store.getString("username", null));
        assertEquals("", store.getString("password", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeiBoWebActivity.class.getName(), next.getComponent().getClassName());
        // verify defaults to false here, so true proves the extra was set.
        assertTrue(next.getBooleanExtra("verify", false));
    }
}
