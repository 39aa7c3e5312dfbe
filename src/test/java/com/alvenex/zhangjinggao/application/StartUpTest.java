/*
 * Checks state MainApplication keeps across activities: the current activity follows the one most
 * recently resumed, and one loading dialog is shown and dismissed through static calls. Two
 * activities are stacked, the top one is destroyed and the first resumed, showing that tracking
 * returns to it.
 */
package com.alvenex.zhangjinggao.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.alvenex.fzpt.R;
import com.alvenex.zhangjinggao.view.DialogLifeCycleActivity;
import com.alvenex.zhangjinggao.view.LocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void mainApplicationTracksResumedActivityAndSharesTheLoadingDialog() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SophixStubApplication);
        assertNotNull(MainApplication.getInstance());

        ActivityController<LocationActivity> first = Robolectric.buildActivity(LocationActivity.class).setup();
        assertSame(first.get(), MainApplication.getCurrentActivity());
        ActivityController<DialogLifeCycleActivity> second = Robolectric.buildActivity(DialogLifeCycleActivity.class).setup();
        assertSame(second.get(), MainApplication.getCurrentActivity());
        second.pause().stop().destroy();
        // The first activity is resumed explicitly after the second is destroyed, so the assertion
        // checks tracking on resume.
        first.resume();
        assertSame(first.get(), MainApplication.getCurrentActivity());

        MainApplication.showLoading(first.get(), "加载中");
        // Idling runs any posted show work before the latest dialog is fetched; the dismiss is
        // idled the same way before checking it closed.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message passed to showLoading lands in the dialog's textview.
        assertEquals("加载中", ((TextView) dialog.findViewById(R.id.textview)).getText().toString());
        MainApplication.dismissLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
