/*
 * Tests SetHostUrlActivity: malformed server or jump addresses are refused with toasts, and a
 * confirmed host is stored in MainApplication, where ApiClient then uses it for its requests. The
 * host URL is cleared before and after each test so no address carries over between tests.
 */
package com.alvenex.zhangjinggao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import app.net.ApiClient;

import com.alvenex.fzpt.R;
import com.alvenex.zhangjinggao.application.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SetHostUrlActivityTest {

    @Before
    public void setUp() {
        MainApplication.getInstance().setHostUrl("");
    }

    @After
    public void tearDown() {
        MainApplication.getInstance().setHostUrl("");
    }

    @Test
    public void refusesMalformedAddresses() {
        SetHostUrlActivity activity = Robolectric.buildActivity(SetHostUrlActivity.class).setup().get();
        EditText host = activity.findViewById(R.id.editHost);
        EditText jump = activity.findViewById(R.id.editUrl);
        // The host field opens with a default address already filled in.
        assertEquals("http://192.168.0.0:80/", host.getText().toString());

        // Checks run in order: the host must start with http, the host must end with "/", and the
        // jump address must start with http.
        host.setText("ftp://h.example/");
        activity.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请检查服务器地址是否以http开头", ShadowToast.getTextOfLatestToast());
        host.setText("http://h.example");
        activity.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请检查服务器地址是否以/结尾", ShadowToast.getTextOfLatestToast());
        host.setText("http://h.example/");
        jump.setText("www.h.example");
        activity.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请检查跳转地址是否以http开头", ShadowToast.getTextOfLatestToast());

        // After every refusal the host stays unset and the activity stays open.
        assertEquals("", MainApplication.getInstance().getHostUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storesHostThatApiClientThenUses() throws Exception {
        // Port 0 picks a free port; erin's phone is used for the code request below.
        BackendServer server = new BackendServer().start(0).addUser("erin", "pw", "13500000005");
        try {
            SetHostUrlActivity activity = Robolectric.buildActivity(SetHostUrlActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.editHost)).setText(server.baseUrl());
            ((EditText) activity.findViewById(R.id.editUrl)).setText("http://jump.example/");
            activity.findViewById(R.id.btnConfirm).performClick();

            assertTrue(activity.isFinishing());
            assertEquals(server.baseUrl(), MainApplication.getInstance().getHostUrl());
            // The jump address is saved in preferences under "login_jump_url".
            assertEquals("http://jump.example/", RuntimeEnvironment.getApplication()
                    .getSharedPreferences("quality_level_value", Context.MODE_PRIVATE).getString("login_jump_url", null));

            // blockingFirst() waits for the first answer. One request at the stub's code-send path
            // shows ApiClient took up the newly stored host.
            assertEquals(200, ApiClient.getService().sendVerifyCode("13500000005").blockingFirst().getCode());
            assertEquals(1, server.requestsTo("/api/sys/v1/auth/code/send").size());
        } finally {
            server.stop();
        }
    }
}
