/*
 * Checks the start-up path the manifest defines: Robolectric builds SophixStubApplication as the
 * application, a MainApplication instance is reachable, the launcher intent for this package
 * resolves to LoginActivity, and that activity shows its user name, password and login views once
 * set up.
 */
package com.alvenex.zhangjinggao;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.alvenex.fzpt.R;
import com.alvenex.zhangjinggao.application.MainApplication;
import com.alvenex.zhangjinggao.application.SophixStubApplication;
import com.alvenex.zhangjinggao.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    @Test
    public void launcherStartsBehindTheApplicationAndShowsTheLoginForm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SophixStubApplication);
        assertNotNull(MainApplication.getInstance());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity matching this package's launcher intent; with no launcher
        // declared, get(0) throws instead of failing an assertion.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);

        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the checked views are inflated and attached.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editUserName).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editPassword).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLogin).getVisibility());
    }
}
