/*
 * Robolectric tests of how PadWebActivity connects its page to the device. They cover the file
 * chooser (an image sheet with gallery, camera and cancel, or the video recorder), the page's
 * camera permission requests, location fixes sent back as JavaScript, the contact editor, back
 * navigation, and the settings dialog after a denial. Every value the activity hands to the
 * file-chooser callback is collected in handedToPage, in order. Permission prompts, pickers and
 * cameras appear as activities started for result and are answered with receiveResult or
 * onRequestPermissionsResult. The main looper is idled so posted work runs before the checks.
 */
package com.alvenex.zhangjinggao.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.WebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PadWebActivityTest {

    private PadWebActivity activity;
    /**
     * A fresh list for each test. A null entry means the page was given null; an empty array means
     * the activity got a result other than OK.
     */
    private final List<Uri[]> handedToPage = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots in a static cache; earlier tests' temp folders are gone.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, hence the reflection. getDeclaredField throws NoSuchFieldException
        // if FileProvider has no field of that name, and then every test fails in setUp.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Everything is granted up front. Tests that need a prompt deny one permission again
        // before choosing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(PadWebActivity.class,
                new Intent().putExtra("url", "http://127.0.0.1:9/pad")).setup().get();
    }

    private ShadowWebView webView() {
        // getView() must give an android.webkit.WebView here, or the cast throws
        // ClassCastException.
        return shadowOf((android.webkit.WebView) activity.getBinding().webContent.getView());
    }

    /** The page's file input asks for a file of the given type. */
    private void choose(String acceptType) {
        // handedToPage::add serves as the chooser's callback. The params offer only MODE_OPEN and
        // one accept type, and createIntent gives null.
        activity.getBinding().webContent.getWebChromeClient().onShowFileChooser(activity.getBinding().webContent,
                handedToPage::add, new WebChromeClient.FileChooserParams() {
                    @Override public int getMode() { return MODE_OPEN; }
                    @Override public String[] getAcceptTypes() { return new String[]{acceptType}; }
                    @Override public boolean isCaptureEnabled() { return false; }
                    @Override public CharSequence getTitle() { return null; }
                    @Override public String getFilenameHint() { return null; }
                    @Override public Intent createIntent() { return null; }
                });
    }

    /** The page's file input asks for an image, and the user picks the sheet's item. */
    private void chooseFromSheet(int item) {
        // As the tests use the sheet, item 0 is the gallery picker, item 1 the camera and item 2 a
        // cancel choice. A negative item cancels the dialog itself.
        choose("image/*");
        AlertDialog sheet = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (item < 0) {
            sheet.cancel(); // back, or a tap outside the sheet
        } else {
            shadowOf(sheet).clickOnItem(item);
        }
        // Idles so that any work the choice posts runs before the caller checks started activities
        // or handedToPage.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sheet's choice asked for the missing permissions; the user grants them. */
    private void grantWhenAsked(int requestCode, String... permissions) {
        // Activity.requestPermissions goes through startActivityForResult, so the prompt is the
        // next intent started for result. Taking it off the list leaves the picker or camera as
        // the next one.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        // Grants the permissions in the shadow first, so any check the activity makes afterwards
        // agrees with the result. A new int[n] is all zeros, and 0 is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        activity.onRequestPermissionsResult(requestCode, permissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Compresses a solid 64x48 bitmap as JPEG, so the copy the page gets can be checked by its
        // first two bytes, 0xFF 0xD8.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private byte[] head(Uri uri) throws Exception {
        // Opens the URI through the content resolver, so it must resolve through its provider.
        // Reading fewer than two bytes fails the check.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            byte[] two = new byte[2];
            assertEquals(2, in.read(two));
            return two;
        }
    }

    @Test
    public void cancelOrDismissingTheSheetGivesThePageNull() {
        // Item 2 and a dismissed sheet each give the page null, so the list holds two null
        // entries.
        chooseFromSheet(2);
        chooseFromSheet(-1);

        assertEquals(2, handedToPage.size());
        assertNull(handedToPage.get(0));
        assertNull(handedToPage.get(1));
    }

    private static PermissionRequest request(String origin, List<String> answers) {
        // A request for video capture from the given origin. It logs grant or deny, with that
        // origin, into answers.
        return new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(origin); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { answers.add("grant " + origin); }
            @Override public void deny() { answers.add("deny " + origin); }
        };
    }

    @Test
    public void onlyThePagesOwnOriginIsGrantedTheCamera() {
        List<String> answers = new ArrayList<>();
        WebChromeClient client = activity.getBinding().webContent.getWebChromeClient();
        client.onPermissionRequest(request("http://127.0.0.1:9", answers));
        client.onPermissionRequest(request("http://other.example", answers));

        // The order of answers is checked: the page's own origin is granted and other.example is
        // denied.
        assertEquals(Arrays.asList("grant http://127.0.0.1:9", "deny http://other.example"), answers);
    }

    @Test
    public void galleryPickAfterTheGrantIsWrittenToACacheFileForThePage() throws Exception {
        // With read storage denied, choosing the gallery must first ask for it, with request code
        // 7007.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chooseFromSheet(0);
        grantWhenAsked(7007, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(9002, picker.requestCode);
        // After the grant, exactly one picker is started, with code 9002.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        File picked = writeJpeg(new File(activity.getCacheDir(), "picked.jpg"));
        // The picker answers with a file URI. The page is expected to get a content URI of
        // com.alvenex.security.provider whose data still starts as a JPEG.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Uri uri = handedToPage.get(0)[0];
        assertEquals("com.alvenex.security.provider", uri.getAuthority());
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8}, head(uri));
    }

    @Test
    public void cameraPhotoAfterTheGrantIsCompressedAndHandedToThePage() throws Exception {
        // Registers an activity that answers ACTION_IMAGE_CAPTURE in the DEFAULT category, so a
        // capture intent resolves in the shadow package manager.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // As on a device, the public Pictures folder lies under the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        chooseFromSheet(1);
        // Choosing the camera asks for CAMERA and WRITE_EXTERNAL_STORAGE together, with code 7009.
        // It then starts the capture with code 9001.
        grantWhenAsked(7009, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, capture.requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The camera is told to write to the activity's cameraUri. Writing photoFile takes the
        // place of the camera's output.
        assertEquals(activity.cameraUri, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        writeJpeg(activity.photoFile);
        // The result carries no data intent: the photo is found through the output location, not
        // through the result.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // Polls up to 100 times at 50 ms, about 5 s in all, idling the main looper each time. This
        // is needed because the compressed file reaches the page later than the result does.
        for (int i = 0; i < 100 && handedToPage.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Uri uri = handedToPage.get(0)[0];
        assertEquals("com.alvenex.fzpt.provider", uri.getAuthority());
        // The page gets a new compressed file through com.alvenex.fzpt.provider, not a URI to
        // photoFile itself.
        assertFalse(uri.getPath().endsWith(activity.photoFile.getName()));
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8}, head(uri));
    }

    @Test
    public void recordedVideoIsHandedToThePage() throws Exception {
        // A video type skips the sheet and starts the recorder directly, with code 9004.
        choose("video/*");
        ShadowActivity.IntentForResult recorder = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9004, recorder.requestCode);
        File video = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "clip.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2});
        }
        // The recorder's result names the file in the path extra. The two bytes written are read
        // back through the provider.
        shadowOf(activity).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().putExtra("path", video.getPath()));

        Uri uri = handedToPage.get(0)[0];
        assertEquals("com.alvenex.fzpt.provider", uri.getAuthority());
        assertArrayEquals(new byte[]{1, 2}, head(uri));
    }

    @Test
    public void otherResultHandsThePageAnEmptyArray() {
        // Storage is granted in setUp, so the gallery picker starts at once. A cancelled pick
        // gives an empty array, whereas cancelling the sheet gave null.
        chooseFromSheet(0);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

        assertEquals(0, handedToPage.get(0).length);
    }

    @Test
    public void locationFixReachesThePage() {
        activity.startLocating();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        // Idles so the fix delivered to the listener reaches the evaluated JavaScript.
        shadowOf(Looper.getMainLooper()).idle();

        String js = webView().getLastEvaluatedJavascript();
        assertNotNull(js);
        assertTrue(js, js.startsWith("getLocationResult("));
        assertTrue(js, js.contains("30.5") && js.contains("114.25"));
        // The data is passed as a JavaScript string literal, so its quotes appear
        // backslash-escaped around the city key and its value.
        assertTrue(js, js.contains("\\\"city\\\":\\\"未获取到\\\""));
    }

    @Test
    public void contactPermissionOpensTheContactEditor() {
        // Sets the pending contact as the page would, then delivers the WRITE_CONTACTS grant for
        // code 7011 directly.
        activity.pendingContactPhone = "13800000000";
        activity.pendingContactName = "张三";
        activity.onPermissionsGranted(7011, Collections.singletonList(Manifest.permission.WRITE_CONTACTS));

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, editor.getAction());
        // The editor intent carries the raw_contact item type, with the name and phone as Insert
        // extras.
        assertEquals("vnd.android.cursor.item/raw_contact", editor.getType());
        assertEquals("张三", editor.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13800000000", editor.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void backGoesBackInThePage() {
        webView().pushEntryToHistory("http://127.0.0.1:9/list");
        webView().pushEntryToHistory("http://127.0.0.1:9/detail");

        // With two history entries, back is expected to go back once in the page and keep the
        // activity open.
        activity.onBackPressed();

        assertEquals(1, webView().getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backFromThePageAfterTheAuthPairFinishes() {
        webView().pushEntryToHistory("http://127.0.0.1:9/auth/callback");
        webView().pushEntryToHistory("http://127.0.0.1:9/auth/index");
        webView().pushEntryToHistory("http://127.0.0.1:9/home");

        // From home, which comes right after the auth/callback and auth/index entries, back is
        // expected to finish the activity without calling goBack.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(0, webView().getGoBackInvocations());
    }

    @Test
    public void permanentlyDeniedPermissionOpensTheSettingsDialog() {
        // A denial reported for code 7009 is expected to start the settings-dialog holder
        // activity, which the test matches by class-name suffix.
        activity.onPermissionsDenied(7009, Collections.singletonList(Manifest.permission.CAMERA));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("AppSettingsDialogHolderActivity"));
    }
}
