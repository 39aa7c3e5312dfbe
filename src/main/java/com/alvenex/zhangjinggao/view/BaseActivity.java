/*
 * Base screen that other activities extend. It sets up dark status-bar icons, a title bar whose
 * left image finishes the screen, filtering of fast repeat clicks, and a loading dialog. It also
 * starts image picking, photo capture, QR scanning, audio recording and ID-card OCR.
 * onActivityResult routes results by request code: scan text goes out on EventBus and the ID-card
 * photo goes to the OCR SDK. The reply helpers complete a CompletionHandler with a small JSON
 * object of code and data.
 */
package com.alvenex.zhangjinggao.view;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.model.Content;
import app.net.IdCardRequestParams;
import app.net.IdCardResultWithPhoto;

import cn.com.rennevia.mobilereader.NFCReaderHelper;

import com.baidu.location.LocationClient;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.application.MainApplication;
import com.alvenex.zhangjinggao.dsbridge.CompletionHandler;
import com.alvenex.zhangjinggao.login.LoginActivity;
import com.alvenex.zhangjinggao.util.BottomDialog;
import com.alvenex.zhangjinggao.util.ImageUtils;
import com.alvenex.zhangjinggao.util.LoadingDialog;
import com.alvenex.zhangjinggao.util.PrefsStore;
import com.alvenex.zhangjinggao.util.TitleView;
import com.alvenex.zhangjinggao.util.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.smtt.sdk.ValueCallback;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseActivity extends RxAppCompatActivity implements View.OnClickListener {

    /**
     * Time and view id of the last click seen by isFastDoubleClick; an id of 0 means no click has
     * been seen yet.
     */
    private long mLastClickTime = 0;
    private int mLastClickId = 0;
    protected TitleView titleView;
    private LoadingDialog loadingDialog;

    public PendingIntent nfcPendingIntent;
    public NfcAdapter nfcAdapter;
    public NFCReaderHelper nfcReaderHelper;
    public MediaRecorder mediaRecorder;
    /**
     * Set by startRecording to the timestamped name of the current recording inside the public
     * Downloads directory.
     */
    public String audioFileName = "";
    /**
     * startRecording replies through this handler without a null check, so it must be set before
     * recording starts.
     */
    public CompletionHandler bridgeCallback;
    public BottomDialog progressDialog;
    /**
     * Set by takePhoto, together with photoFile: the URI handed to the camera and the file it
     * points at.
     */
    public Uri cameraUri;
    public File photoFile;
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Empty until the initOcr callback stores the token.
     */
    public String accessToken = "";
    public LocationClient locationClient;
    public String pendingContactPhone = "";
    public String pendingContactName = "";


    public void initOcr() {
        // The token arrives asynchronously. On success it is kept in accessToken; on failure only
        // the stack trace is printed and accessToken keeps its old value.
        OCR.getInstance(getApplicationContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                // 调用成功，返回AccessToken对象
                saveAccessToken(result);
            }

            @Override
            public void onError(OCRError error) {
                // 调用失败
                error.printStackTrace();
            }

            public void saveAccessToken(AccessToken result) {
                accessToken = result.getAccessToken();
                Log.d("tokenss", "onResult: token received");
            }
        }, getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses get dark status-bar icons as long as they call super.onCreate.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    public void onClick(View view) {
        // A click within 500 ms of the previous one is dropped; here only the title bar's left
        // image is handled, by finishing the screen.
        if (isFastDoubleClick(view)) {
            return;
        }
        if (view.getId() == R.id.iv_left_image) {
            finish();
        }
    }

    /**
     * 选择图片
     *
     * @param selectedCount 当前已选择图片数量
     */
    public void pickImages(int maxSelect, int selectedCount) {
        // Example: maxSelect 9 and selectedCount 3 give remainingCount 6, so the picker allows 6.
        // With selectedCount 0, num stays 9. With 9 of 9 selected, a toast is shown and the picker
        // does not open.
        int remainingCount = maxSelect - selectedCount;
        if (remainingCount <= 0) {
            ToastUtils.showToast("当前已选择图片数量已达到限制");
            return;
        }
        int num = maxSelect;
        if (selectedCount != 0) {
            num = remainingCount;
        }
        // The picker returns its selection to onActivityResult under request code 333.
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true).maxSelectable(num)
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                .forResult(333);
    }

    public String getFilePathFromUri(Context context, String type, Uri uri) {
        File file = null;
        if (uri == null) {
            return null;
        }
        // A URI with no scheme or the file scheme is read as a plain path. A content URI is
        // queried for its DATA column, and the first row's value is used when the column is
        // present.
        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            if (type.equals("pic")) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            } else {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        // If no path was found, one is built from the URI's last segment under public Pictures
        // (type "pic") or Downloads. For a URI ending in /42, id is "/42" with its slash. The same
        // path is returned whether or not that file exists.
        if (TextUtils.isEmpty(data)) {
            if (uri != null) {
                String wholeID = uri.toString();
                // 取最后一个'/'之后的部分作为文件名
                int index = wholeID.lastIndexOf("/");
                String id = wholeID.substring(index);
                File storeDir;
                if (type.equals("pic")) {
                    // Below API 8 (FROYO), the external storage root is used in place of the
                    // public Pictures directory.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                        storeDir = Environment.getExternalStorageDirectory();
                    } else {
                        storeDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    }
                } else {
                    storeDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                }
                file = new File(storeDir, id);
                if (file.exists()) {
                    data = file.getAbsolutePath();
                } else {
                    file = new File(storeDir, id);
                    data = file.getAbsolutePath();
                }
            }
        }
        // Null only for a null uri; otherwise a path string, which may name a file that does not
        // exist.
        return data;

    }

    /**
     * findViewById only finds the title view once the content view is set, so this must run after
     * setContentView.
     */
    protected void onInit() {
        initTitleBar();
    }

    protected boolean isFastDoubleClick(View view) {
        if (view == null) {
            return false;
        }
        boolean isFastClick = false;
        // The first click seen only records its id and time and is never treated as fast.
        if (mLastClickId == 0) {
            mLastClickId = view.getId();
            mLastClickTime = System.currentTimeMillis();
            return false;
        }
        int clickResId = view.getId();
        long curClickTime = System.currentTimeMillis();
        long delta = curClickTime - mLastClickTime;

        // Both branches flag a click within 500 ms of the previous one, on any view, and record
        // the new time; only the id update differs. Example: clicks at 1000 and 1400 ms give a
        // delta of 400, so the second is dropped; a third at 2000 ms gives 600 and passes.
        if (clickResId == mLastClickId) {
            isFastClick = delta <= 500;
            mLastClickTime = curClickTime;
        } else {
            isFastClick = delta <= 500;
            mLastClickTime = curClickTime;
            mLastClickId = clickResId;
        }
        return isFastClick;

    }

    public void initLoadingDialog() {
        // Creates the dialog once with an empty message; showLoadingDialog and hideLoadingDialog
        // do nothing until this has run.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this, "");
    }

    public void startRecording() {
        // Only acts when no recorder exists, so calling it again while recording does nothing.
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: audio source, output format, output file, encoder,
            // then prepare and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            File storeDir;
            storeDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            audioFileName = format.format(new Date()) + ".mp3";
            File audio = new File(storeDir, audioFileName);
            mediaRecorder.setOutputFile(audio.getAbsolutePath());
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                mediaRecorder.prepare();
                // Success is reported as soon as prepare succeeds, before start is called.
                replySuccess(bridgeCallback);
            } catch (IOException e) {
                Log.e("LOG_TAG", "prepare() failed");
                // the output file could not be opened: the page is told, and no recorder is left
                mediaRecorder.release();
                mediaRecorder = null;
                replyFileNotFound(bridgeCallback);
                return;
            }
            mediaRecorder.start();

        }
    }

    public void showProgressDialog() {
        // The dialog is created only on the first call, with that call's inflated view; later
        // calls show the same dialog again.
        View v = View.inflate(this, R.layout.dialog_show_progress, null);
        if (progressDialog == null) {
            progressDialog = new BottomDialog(this, v, R.style.DialogTheme);

        }
        progressDialog.show();
    }


    public void startScan() {
        // The scanner runs with beep, shake and bar-code decoding switched off, and returns the
        // decoded text under request code 1002.
        Intent intent = new Intent(this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(false);
        config.setShake(false);
        config.setDecodeBarCode(false);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, 1002);
    }


    public void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            photoFile = new File(storageDir, System.currentTimeMillis() + ".jpg");
            if (photoFile != null) {
                cameraUri = Uri.fromFile(photoFile);
                // The photo gets a millisecond-timestamp name in public Pictures. From Android 7.0
                // a file URI may not be passed to another app, so a FileProvider content URI under
                // this authority is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cameraUri = FileProvider.getUriForFile(this, "com.alvenex.fzpt.provider", photoFile);
                } else {
                    cameraUri = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                // The camera writes the full image to cameraUri, and its result comes back with
                // request code 9001.
                startActivityForResult(takePictureIntent, 9001);
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scanned text is posted as a Content event, to be picked up by any registered
        // EventBus subscriber.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            //处理扫描结果
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                EventBus.getDefault().post(new Content(content));
            }
        }
        // Only a contentType of "IDCardFront" selects the front side; any other value, including
        // null, selects the back. The image is always read from pic.jpg in the files directory.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            //识别身份证照片
            if (data != null) {
                String contentType = data.getStringExtra("contentType");
                String idCardSide = "IDCardFront".equals(contentType)
                        ? IDCardParams.ID_CARD_SIDE_FRONT : IDCardParams.ID_CARD_SIDE_BACK;
                recognizeIdCard(idCardSide, ImageUtils.getPicFile(this));
            }
        }
    }

    /**
     * Recognises the ID-card picture the OCR camera wrote; an error shows its message as a toast.
     */
    private void recognizeIdCard(String idCardSide, File imageFile) {
        // Both direction and photo detection are switched on; a successful result is only logged
        // here.
        IdCardRequestParams params = new IdCardRequestParams();
        params.setImageFile(imageFile);
        params.setIdCardSide(idCardSide);
        params.setDetectDirection(true);
        params.setDetectPhoto("true");
        OCR.getInstance(this).recognizeIDCard(params, new OnResultListener<IdCardResultWithPhoto>() {
            @Override
            public void onResult(IdCardResultWithPhoto result) {
                Log.d("ocr", "onResult: " + result);
            }

            @Override
            public void onError(OCRError error) {
                Toast.makeText(BaseActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread. The message is
     * updated even while the dialog is showing, and show is then skipped.
     */
    public void showLoadingDialog(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.setMessage(message);
                    if (!loadingDialog.isShowing())
                        loadingDialog.show();
                }
            }
        });
    }

    /**
     * Also posted to the UI thread; does nothing when the dialog was never created or is already
     * hidden.
     */
    public void hideLoadingDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        });
    }

    /**
     * 初始化标题栏
     */
    protected void initTitleBar() {
        // Runs once: after the title view has been found, later calls return at once.
        if (titleView != null) {
            return;
        }

        titleView = findViewById(R.id.title);
        // A layout without a view of id title leaves titleView null and skips the rest.
        if (titleView != null) {

            // 标题栏高度加上状态栏高度，内容下移到状态栏之下
            ViewGroup.LayoutParams params = titleView.getLayoutParams();
            if (params != null) {
                // Example: a 48 px title bar with a 24 px status bar becomes 72 px tall, and the
                // 24 px top padding keeps its content below the status bar. Only RelativeLayout
                // and LinearLayout params are enlarged; other parents keep their height but still
                // get the padding.
                if (params instanceof RelativeLayout.LayoutParams) {
                    params.height = params.height + getStatusBarHeight();
                } else if (params instanceof LinearLayout.LayoutParams) {
                    params.height = params.height + getStatusBarHeight();
                }

                titleView.setLayoutParams(params);
            }
            // The bottom padding is set to 0 whatever it was.
            titleView.setPadding(titleView.getPaddingLeft(), getStatusBarHeight(), titleView.getPaddingRight(), 0);

            // 标题栏默认实现返回键的事件
            if (titleView.getLeftBackImageTv() != null) {
                titleView.getLeftBackImageTv().setOnClickListener(this);
            }
        }
    }

    /**
     * Clears the token in memory and the stored session, then starts login in a new task with the
     * old task cleared, so Back cannot return to the signed-out screens.
     */
    public void onSessionExpired() {
        Toast.makeText(this, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
        MainApplication.getInstance().setToken("");
        new PrefsStore(this).put("session", "");
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; 0 is returned when it is
        // not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Each reply helper completes the handler, which must be non-null, with a fixed code and data
     * string: 200 success, 500 JSON parse error, 502 missing parameters, 503 file not found, 504
     * no SIM card, 505 no location permission, 509 index out of range.
     */
    public void replySuccess(CompletionHandler bridgeCallback) {
        String json = "{\"code\":200,\"data\":\"\"}";
        bridgeCallback.complete(json);
    }

    public void replyJsonError(CompletionHandler bridgeCallback, Exception e) {
        // JSONObject.quote escapes the message and adds the surrounding quotes, so messages
        // containing quotes or line breaks still give valid JSON.
        String json = "{\"code\":500,\"data\":" + JSONObject.quote("json解析报错：" + e.getMessage()) + "}";
        bridgeCallback.complete(json);
    }

    public void replyMissingParams(CompletionHandler bridgeCallback) {
        String json = "{\"code\":502,\"data\":\"" + "必要参数缺失" + "\"}";
        bridgeCallback.complete(json);
    }


    public void replyFileNotFound(CompletionHandler bridgeCallback) {
        String json = "{\"code\":503,\"data\":\"" + "文件不存在" + "\"}";
        bridgeCallback.complete(json);
    }

    public void replyNoSim(CompletionHandler bridgeCallback) {
        String json = "{\"code\":504,\"data\":\"未检测到sim卡\"}";
        bridgeCallback.complete(json);
    }

    public void replyNoLocationPermission(CompletionHandler bridgeCallback) {
        String json = "{\"code\":505,\"data\":\"未授予位置权限，请打开应用设置页设置\"}";
        bridgeCallback.complete(json);
    }

    public void replyIndexOutOfRange(CompletionHandler bridgeCallback) {
        String json = "{\"code\":509,\"data\":\"" + "下标超出" + "\"}";
        bridgeCallback.complete(json);
    }

    @Override
    public void onBackPressed() {
        // Back hides the loading dialog, then closes the screen as usual.
        hideLoadingDialog();
        super.onBackPressed();
    }
}
