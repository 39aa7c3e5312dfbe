/*
 * Drives PhotoLoaderActivity's paged image viewer and its save button against a local
 * MockWebServer. setUp serves three image URLs and opens the pager at the second one. The
 * dispatcher answers every path with the same PNG unless failing is set, in which case it returns
 * 404. Loading and saving finish off the main thread, so waitUntil polls in real time while
 * draining the main looper, and the save tests wait a further second so that a late second save or
 * toast would still be counted. tearDown resets Glide so no request or cache from one test reaches
 * the next.
 */
package com.alvenex.zhangjinggao.photoloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.util.Permissions;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PhotoLoaderActivityTest {

    /** an 8x6 red PNG */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAGCAIAAABxZ0isAAAAEklEQVR4nGP4z8CAFWEXpZMEADMoL9HswQX5AAAAAElFTkSuQmCC");

    private MockWebServer server;
    private PhotoLoaderActivity activity;
    /**
     * Written by the test thread and read on the server's dispatch thread, hence volatile.
     */
    private volatile boolean failing;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (failing) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG));
            }
        });
        server.start();
        ArrayList<String> urls = new ArrayList<>();
        // Three pages; position 1 in the intent opens the second.
        for (String name : new String[]{"/a.png", "/b.png", "/c.png"}) {
            urls.add(server.url(name).toString());
        }
        activity = Robolectric.buildActivity(PhotoLoaderActivity.class,
                new Intent().putStringArrayListExtra("url", urls).putExtra("position", 1)).setup().get();
        // Lets the pager lay out its pages so page() can find them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        Glide.tearDown();
        server.shutdown();
    }

    private View page(int position) {
        // The pager's first child is the RecyclerView holding its pages.
        // findViewHolderForAdapterPosition returns null for a page that is not laid out, which
        // makes the next call throw.
        RecyclerView pages = (RecyclerView) activity.viewPager.getChildAt(0);
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Gives up after 15 s of real time; each 20 ms round also runs what background work posted to
     * the main thread.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 15 s");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void opensAtPositionShowingPageOfTotal() {
        assertEquals(1, activity.viewPager.getCurrentItem());
        // The label is the one-based position over the page count, so position 1 of 3 shows 2/3.
        assertEquals("2/3", ((TextView) page(1).findViewById(R.id.showProgress)).getText().toString());
    }

    @Test
    public void saveAsksForStorageThenStoresThePictureOnce() throws Exception {
        page(1).findViewById(R.id.savePhoto).performClick();
        // Without storage permission, the click asks for it under request code 7010 instead of
        // saving.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7010, request.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE);
        // Robolectric does not answer the request, so the grant is set first and the result is
        // handed to the activity.
        activity.onRequestPermissionsResult(7010, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        // The extra second gives a duplicate save time to show a second toast, which the count
        // check below would catch.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        File[] saved = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // The saved file matches the served bytes exactly, so the picture is stored as downloaded.
        assertArrayEquals(PNG, Files.readAllBytes(saved[0].toPath()));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("下载成功,下载路径:内部存储设备/com.alvenex.zhangjinggao/pic", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadSavesNothingAndKeepsTheScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE);
        failing = true;
        // setUp already fetched the images, so only requests after this count show the save
        // attempt.
        int before = server.getRequestCount();
        page(1).findViewById(R.id.savePhoto).performClick();
        waitUntil(() -> server.getRequestCount() > before);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The pictures directory may not exist when nothing was written.
        assertEquals(0, dir.exists() ? dir.listFiles().length : 0);
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void copyFromAFileThatCannotBeOpenedShowsAFailedDownload() {
        File target = new File(activity.getCacheDir(), "copy.jpg");
        // The source file was never created, so opening it fails.
        activity.copyFile(new File(activity.getCacheDir(), "missing.jpg"), target);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(target.exists());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }
}
