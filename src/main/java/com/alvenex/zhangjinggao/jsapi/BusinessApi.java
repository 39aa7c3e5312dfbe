/*
 * Lets web pages in a DWebView use native phone features such as recording, OCR, uploads, date
 * picking, the clipboard, scanning, face checks, dialing and contacts. Each @JavascriptInterface
 * method reads its parameters from the "args" object of the incoming message and acts through the
 * shared BaseActivity. Most methods answer the bridge's CompletionHandler right away with the
 * activity's reply helpers. Results that arrive later are pushed to the page by calling named
 * JavaScript handlers on the web view, such as getRecordVoiceResult, getUploadResult, getCode or
 * getDate. Features that need runtime permissions go through EasyPermissions with request codes
 * 7011 to 7014, and the matching @AfterPermissionGranted method runs again once the permission is
 * granted. Some flows leave their inputs on the activity or in the "jssdk" shared preferences for
 * the screens they start.
 */
package com.alvenex.zhangjinggao.jsapi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import app.callback.ResultListener;
import app.data.DataHolder;
import app.model.PersonInfoHolder;
import app.net.ApiClient;
import app.net.BaseSubscriber;
import app.net.ProgressCallback;
import app.net.ProgressRequestBody;
import app.net.RxSchedulers;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.codbking.widget.bean.DateType;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;

import com.google.gson.Gson;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.utils.HttpUtil;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.application.MainApplication;
import com.alvenex.zhangjinggao.bean.LoginBean;
import com.alvenex.zhangjinggao.bean.UploadResult;
import com.alvenex.zhangjinggao.ddshare.ShareHelper;
import com.alvenex.zhangjinggao.dsbridge.CompletionHandler;
import com.alvenex.zhangjinggao.dsbridge.DWebView;
import com.alvenex.zhangjinggao.dsbridge.OnReturnValue;
import com.alvenex.zhangjinggao.face.FaceDetectExpActivity;
import com.alvenex.zhangjinggao.face.FaceLivenessExpActivity;
import com.alvenex.zhangjinggao.util.DateUtils;
import com.alvenex.zhangjinggao.util.ImageUtils;
import com.alvenex.zhangjinggao.util.MediaFileUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.alvenex.zhangjinggao.util.Permissions;
import com.alvenex.zhangjinggao.util.PrefsStore;
import com.alvenex.zhangjinggao.util.ToastUtils;
import com.alvenex.zhangjinggao.view.BaseActivity;
import com.alvenex.zhangjinggao.view.FaceCheckInActivity;
import com.alvenex.zhangjinggao.view.FeiBoWebActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Each instance is bound to one activity and its web view. Mutable state that spans calls lives on
 * the activity, not here: the recorder, the audio file name, the pending contact, the progress
 * dialog and the stored bridge callback.
 */
public class BusinessApi {
    /**
     * Target of every callHandler push, which is how asynchronous results reach the page instead
     * of through the original CompletionHandler.
     */
    private DWebView webView;
    /**
     * Host screen that supplies the Context, the reply helpers, the progress dialog and the shared
     * fields; permission requests and activity launches are made against it.
     */
    private BaseActivity activity;
    public BusinessApi(BaseActivity activity, DWebView webView) {
        this.activity=activity;
        this.webView=webView;
    }
   
    /**
     * Stores the handler on the activity instead of replying here, then starts the permission
     * check; the recording itself is started by the activity once the microphone permission is
     * held. The recorded file's media id reaches the page later through getRecordVoiceResult, sent
     * by stopRecording.
     */
    @JavascriptInterface
    public void startRecordVoice(Object msg, CompletionHandler<String> handler) {
        activity.bridgeCallback = handler;
        requestPermissionsToRecordAudio();
    }
    /**
     * Replies success first, then passes the version string to the page's getAppVersion handler;
     * the value the page returns is ignored by the empty callback.
     */
    @JavascriptInterface
    public void getVersionName(Object msg, CompletionHandler<String> handler){
        activity.replySuccess(handler);
        webView.callHandler("getAppVersion", new Object[]{"1.0.0"}, (String s) -> {
          
        });
    }

    /**
     * The handler is never answered here; the page learns the result only through the
     * getRecordVoiceResult push that stopRecording makes when a recording was active.
     */
    @JavascriptInterface
    public void stopRecordVoice(Object msg, CompletionHandler<String> handler) {
        stopRecording();
    }


    /**
     * Acts only while a recorder exists, so a stop without a start, or a second stop, does
     * nothing. It expects the audio in the public Downloads folder under activity.audioFileName,
     * registers it with MediaFileUtils as audio/mp3 and sends the returned media id to the page,
     * which can then pass it to uploadFileToServer or uploadFileToOSS.
     */
    private void stopRecording() {
        if (activity.mediaRecorder != null) {
            Toast.makeText(activity,"录音完成!",Toast.LENGTH_SHORT).show();
            // stop() must come before release(); after release() the native recorder cannot be
            // reused, which is why the shared field is cleared so later calls see no active
            // recording.
            activity.mediaRecorder.stop();
            activity.mediaRecorder.release();
            activity.mediaRecorder = null;
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    activity.audioFileName);
            Uri uri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(activity,
                        "com.alvenex.fzpt.provider", file);
            }
            String mediaId = MediaFileUtils.saveMediaFile(uri.toString(),"audio/mp3");

            webView.callHandler("getRecordVoiceResult", new Object[]{ mediaId }, (String s) -> {

            });
        }
    }

    /**
     * Request code 7012 links the permission prompt to this method: when the microphone is
     * granted, the annotated method is invoked again and this time reaches startRecording. Below
     * M, permissions are granted at install time, so recording starts at once.
     */
    @AfterPermissionGranted(7012)
    public void requestPermissionsToRecordAudio(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(activity, Permissions.MICROPHONE)) {
                EasyPermissions.requestPermissions(activity, activity.getString(R.string.message_permission_mic),
                        7012, Permissions.MICROPHONE);
            } else {
                activity.startRecording();
            }
        }else{
            activity.startRecording();
        }
    }

    /**
     * Replies success, then sends the session token held by MainApplication to the page's getToken
     * handler; the token is read at call time, so a new login is picked up.
     */
    @JavascriptInterface
    public void getLoginToken(Object msg, CompletionHandler<String> handler) {
        activity.replySuccess(handler);
        webView.callHandler("getToken", new Object[]{ MainApplication.getInstance().getToken() }, (String s) -> {
        
        });
    }
 
    /**
     * appId is optional and defaults to an empty string. The handler gets success as soon as the
     * request is started, before the server answers; the code itself arrives later through
     * getCode. A missing args key makes get throw JSONException, which is answered through
     * replyJsonError.
     */
    @JavascriptInterface
    public void getAuthoizationCode(Object msg, CompletionHandler<String> handler) {
        try {
            JSONObject object = (JSONObject) msg;
            JSONObject args = (JSONObject) object.get("args");
            String appId="";
            if (args.has("appId")) {
                appId = args.getString("appId");
            }
            requestAuthCode(appId);
            activity.replySuccess(handler);
        } catch (JSONException e) {
            activity. replyJsonError(handler,e);
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for an authorization code for appId with the current token; the schedulers
     * transformer from RxSchedulers is given the activity and a loading text. The response is
     * handled in handleAuthCode on the subscriber.
     */
    private void requestAuthCode(String appId){

        ApiClient.getService().getAuthCode(MainApplication.getInstance().getToken(),appId)
                .compose(RxSchedulers.applySchedulers(activity, false, "获取中...")).subscribe(new BaseSubscriber() {
            @Override
            public void onSuccess(Object o) {
                handleAuthCode((LoginBean) o);
            }

            public void handleAuthCode(LoginBean resultbean) {
                // 401 is checked first and returns early, so an expired session goes to the
                // activity's expiry handling and never reaches the toast branch. 200 forwards data
                // to getCode; any other code only shows the server message, and the page gets
                // nothing.
                if(resultbean.getCode() == 401){
                    activity.onSessionExpired();
                    return;
                }
                if(resultbean.getCode() == 200) {
                    webView.callHandler("getCode", new Object[]{resultbean.getData()}, (String s) -> {
                       
                    });
                }else{
                    ToastUtils.showToast(resultbean.getMsg());
                }
            }
        });

    }

    /**
     * Opens a new FeiBoWebActivity with args.url and args.title; all three args are optional and
     * default to empty strings. The module value is written to PrefsStore under refresh_module
     * before the new screen starts, replacing any earlier value, even with an empty string when
     * module is absent.
     */
    @JavascriptInterface
    public void linkToNewPage(Object msg, CompletionHandler<String> handler) {
        try {
            JSONObject object = (JSONObject) msg;
            JSONObject args = (JSONObject) object.get("args");
            String url = "";
            String title = "";
            String module = "";//是为了刷新数据传的模块名

            if (args.has("url")) {
                url = args.getString("url");
            }
            if (args.has("title")) {
                title = args.getString("title");
            }
            if (args.has("module")) {
                module = args.getString("module");
            }

            PrefsStore prefsStore=new PrefsStore(activity);
            prefsStore.put("refresh_module",module);
            Intent intent = new Intent(activity, FeiBoWebActivity.class);
            intent.putExtra("url", url);
            // mode is always the empty string from this entry point.
            intent.putExtra("mode", "");
            intent.putExtra("title", title);
            activity.startActivity(intent);


            activity.replySuccess(handler);
        } catch (JSONException e) {
            activity. replyJsonError(handler,e);
            e.printStackTrace();
        }
    }

    /**
     * isFront is required: without it the call replies missing-params and no camera opens. Before
     * each launch the OCR HTTP helper and the native camera helper are initialised with the OCR
     * license. Init errors are only logged, so the camera still opens. The scan result comes back
     * through the activity's result for request code 999, not through this handler.
     */
    @JavascriptInterface
    public void ocrIdCard(Object msg, CompletionHandler<String> handler) {
        try {
            JSONObject object = (JSONObject) msg;
            JSONObject args = (JSONObject) object.get("args");
            boolean is_front = false;
            if (args.has("isFront")) {
                is_front = args.getBoolean("isFront");
            } else {
                activity.replyMissingParams(handler);
                return;
            }
            HttpUtil.getInstance().init();
            com.baidu.ocr.ui.camera.CameraNativeHelper.init(activity, OCR.getInstance(activity).getLicense(),
                    new com.baidu.ocr.ui.camera.CameraNativeHelper.CameraNativeInitCallback() {
                @Override
                public void onError(int errorCode, Throwable e) {
                    // This inner msg shadows the bridge message; it only builds the log text, and
                    // unknown codes are logged as their number.
                    String msg = "";
                    switch (errorCode) {
                        case 10:
                            msg = "加载so失败，请确保apk中存在ui部分的so";
                            break;
                        case 11:
                            msg = "授权本地质量控制token获取失败";
                            break;
                        case 12:
                            msg = "本地质量控制";
                            break;
                        default:
                            msg = String.valueOf(errorCode);
                            break;
                    }
                    Log.d("ERRORPD", "onError: " + msg);
                }
            });
            if (is_front) {
                scanIdCardFront();
            } else {
                scanIdCardBack();
            }


            activity.replySuccess(handler);
        } catch (JSONException e) {
            activity. replyJsonError(handler,e);
            e.printStackTrace();
        }
    }

    /**
     * Starts the OCR camera screen for the front side and has it write the photo to the file from
     * ImageUtils.getPicFile. scanIdCardBack differs only in its contentType value. Both use
     * request code 999, so the code alone does not tell which side was captured.
     */
    public void scanIdCardFront() {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("outputFilePath",
                ImageUtils.getPicFile(activity).getAbsolutePath());
        intent.putExtra("nativeEnable",
                true);
        intent.putExtra("nativeEnableManual",
                true);
        intent.putExtra("contentType",
                "IDCardFront");
        activity.startActivityForResult(intent, 999);
    }

    public void scanIdCardBack() {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("outputFilePath",
                ImageUtils.getPicFile(activity).getAbsolutePath());
        intent.putExtra("nativeEnable",
                true);
        intent.putExtra("nativeEnableManual",
                true);
        intent.putExtra("contentType",
                "IDCardBack");

        activity.startActivityForResult(intent, 999);
    }

    /**
     * linkUrl is required; title, content and thumbnail default to empty strings. Success is
     * replied as soon as the share dialog is shown, not when the user finishes sharing.
     */
    @JavascriptInterface
    public void share(Object msg, CompletionHandler<String> handler) {
        try {
            JSONObject object = (JSONObject) msg;
            JSONObject args = (JSONObject) object.get("args");
            String linkUrl = "";
            String title = "";
            String content = "";
            String thumbnail = "";
            if (args.has("linkUrl")) {
                linkUrl = args.getString("linkUrl");
            } else {
                activity.replyMissingParams(handler);
                return;
            }
            if (args.has("title")) {
                title = args.getString("title");
            }
            if (args.has("content")) {
                content = args.getString("content");
            }
            if (args.has("thumbnail")) {
                thumbnail = args.getString("thumbnail");
            }
            ShareHelper.showShareDialog(activity, linkUrl, title, content, thumbnail);

            activity.replySuccess(handler);
        } catch (JSONException e) {
            activity. replyJsonError(handler,e);
            e.printStackTrace();
        }
    }

    /**
     * mediaId and url are required, and params, if present, becomes extra form fields. The media
     * id is resolved to its stored URI text and then to a local file through getFilePathFromUri.
     * The pic folder tag is used for image/jpeg and other for every other type, including an
     * unknown one. The handler is answered only for validation failures; once an upload starts,
     * its outcome goes to the page through getUploadResult.
     */
    @JavascriptInterface
    public void uploadFileToServer(Object msg, CompletionHandler<String> handler) {
        try {
            JSONObject object = (JSONObject) msg;
            JSONObject args = (JSONObject) object.get("args");
            Log.d("ALSK", "uploadFileToServer: "+args.toString());
            String mediaId = "";
            if (args.has("mediaId")) {
                mediaId = args.getString("mediaId");
            } else {
                activity.replyMissingParams(handler);
                return;
            }
            String urlString = "";
            if (args.has("url")) {
                urlString = args.getString("url");
            } else {
                activity.replyMissingParams(handler);
                return;
            }
            String path = MediaFileUtils.getFileUrl(mediaId);
            // An empty string from getFileUrl is treated as an unknown media id and answered
            // file-not-found before any path lookup.
            if (path.isEmpty()) {
                activity.replyFileNotFound(handler);
                return;
            }
            Map<String, Object> mapParam = new HashMap<>();
            if (args.has("params")) {
                String paramsJson = args.get("params").toString();
                // Gson reads into a raw Map, so JSON numbers become Double: {"id":5} arrives as
                // 5.0 and is later sent as the text "5.0" by uploadFile.
                mapParam = new Gson().fromJson(paramsJson, Map.class);
            }
            String mimeType = MediaFileUtils.getMimeType(mediaId);
            File file;
            if (mimeType == null) {
                file = new File(activity.getFilePathFromUri(activity, "other", Uri.parse(path)));
            } else {
                if (mimeType.equals("image/jpeg")) {
                    file = new File(activity.getFilePathFromUri(activity, "pic", Uri.parse(path)));
                } else {
                    file = new File(activity.getFilePathFromUri(activity, "other", Uri.parse(path)));
                }
            }
            // Here, unlike in uploadFileToOSS, the existence check runs for every type, because a
            // File is always built.
            if (!file.exists()) {
                activity.replyFileNotFound(handler);
                return;
            }
            // The dialog must be shown before its progress bar can be looked up; the bar is then
            // driven by the upload's progress callback, and the dialog is dismissed on success or
            // failure.
            activity.showProgressDialog();
            NumberProgressBar progressBar = activity.progressDialog.findViewById(R.id.progressBar);
            uploadFile(file, progressBar, urlString, mapParam);

        } catch (JSONException e) {
            activity. replyJsonError(handler,e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the file as the multipart part "file" plus one text part per map entry to the given
     * url. The same callback object is handed both to ProgressRequestBody, which reports bytes
     * written, and to enqueue, which reports the Retrofit response, so one object drives the bar
     * and the result.
     */
    private void uploadFile(File file, NumberProgressBar progressBar, String url, Map<String, Object> mapParam) {
        Map<String, RequestBody> params = new HashMap<>();
        for (Map.Entry<String, Object> entry : mapParam.entrySet()) {
            // Each value is sent as its toString() text, so Boolean true becomes "true" and a Gson
            // Double 3.0 becomes "3.0".
            String value = entry.getValue().toString();
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("multipart/form-data"), value);
            params.put(entry.getKey(), requestBody);
        }
        ProgressCallback<UploadResult> callback = new ProgressCallback<UploadResult>() {
            @Override
            public void onSuccess(retrofit2.Call<UploadResult> call, retrofit2.Response<UploadResult> response) {

                // The dialog is dismissed only when it exists and is still showing, so a late
                // callback after the dialog has closed leaves it alone.
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                UploadResult result = response.body();

                Log.d("UUUU", "onSuccess: " + result.toString());
                // Success means the string code "200". Both branches call the same getUploadResult
                // handler, so the page gets either the uploaded file's url or the server message
                // and has to tell them apart by content.
                if (result.getCode().equals("200")) {
                    webView.callHandler("getUploadResult", new Object[]{ result.getUrl() }, new OnReturnValue<String>() {
                        @Override
                        public void onValue(String s) {
                        }
                    });
                } else {
                    webView.callHandler("getUploadResult", new Object[]{ result.getMessage() }, new OnReturnValue<String>() {
                        @Override
                        public void onValue(String s) {
                        }
                    });
                }

            }


            @Override
            public void onFailure(retrofit2.Call<UploadResult> call, Throwable t) {
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                // Transport or conversion failure: the throwable's message goes to the page and is
                // also toasted. The "" + prefix turns a null message into the text "null" instead
                // of passing null to makeText.
                webView.callHandler("getUploadResult", new Object[]{ t.getMessage() }, new OnReturnValue<String>() {
                    @Override
                    public void onValue(String s) {
                    }
                });
                Toast.makeText(activity, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.d("UUUU", "onFailure: " + t.getMessage());
            }

            @Override
            public void onProgress(long total, long progress) {
               
                // Percentage of bytes written, computed in long before the cast: 250 of 1000 bytes
                // gives 250*100/1000 = 25. Multiplying before dividing keeps the value from being
                // cut to 0; total has to be non-zero.
                progressBar.setProgress((int) ((progress * 100) / total));
            }
        };

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        ProgressRequestBody progressRequestBody =
                new ProgressRequestBody(requestFile, callback);
        // The part's filename is the full local path from file.getPath(), not just the base name.
        okhttp3.MultipartBody.Part body = okhttp3.MultipartBody.Part.createFormData("file", file.getPath(), progressRequestBody);

        ApiClient.getService().uploadFile(url, body, params).enqueue(callback);
    }

    /**
     * Stores the handler on the activity, then checks mediaId, the file, endpoint, ossKey,
     * ossSecret, bucketName and objectKey in that order; the first one missing replies
     * missing-params and stops. The upload reads from the stored URI rather than the resolved
     * File, so the File serves only for the existence check. The result goes to the page through
     * getUploadResult.
     */
    @JavascriptInterface
    public void uploadFileToOSS(Object msg, CompletionHandler<String> handler) {
        try {
            activity.bridgeCallback = handler;
            JSONObject object = (JSONObject) msg;
            JSONObject args = (JSONObject) object.get("args");
            String mediaId = "";
            if (args.has("mediaId")) {
                mediaId = args.getString("mediaId");
            } else {
                activity.replyMissingParams(handler);
                return;
            }
            String path = MediaFileUtils.getFileUrl(mediaId);
            if (path.equals("")) {
                activity.replyFileNotFound(handler);
                return;
            }
            File file;
            String mimeType = MediaFileUtils.getMimeType(mediaId);
            if (mimeType == null) {
                // With no MIME type recorded, no path is resolved; the upload still goes ahead
                // from the URI.
                file = null;
            } else {
                if (mimeType.equals("image/jpeg")) {
                    file = new File(activity.getFilePathFromUri(activity, "pic", Uri.parse(path)));
                } else {
                    file = new File(activity.getFilePathFromUri(activity, "other", Uri.parse(path)));
                }
            }

            // 未知类型的文件不做存在性检查
            if (file != null && !file.exists()) {
                activity.replyFileNotFound(handler);
                return;
            }

            String endpoint = "";
            if (args.has("endpoint")) {
                endpoint = args.getString("endpoint");
            } else {
                activity.replyMissingParams(handler);
                return;
            }
            String ossKey = "";
            if (args.has("ossKey")) {
                ossKey = args.getString("ossKey");
            } else {
                activity.replyMissingParams(handler);
                return;
            }
            String ossSecret = "";
            if (args.has("ossSecret")) {
                ossSecret = args.getString("ossSecret");
            } else {
                activity.replyMissingParams(handler);
                return;
            }
            String bucketName = "";
            if (args.has("bucketName")) {
                bucketName = args.getString("bucketName");
            } else {
                activity.replyMissingParams(handler);
                return;
            }
            String objectKey = "";
            if (args.has("objectKey")) {
                objectKey = args.getString("objectKey");
            } else {
                activity.replyMissingParams(handler);
                return;
            }
            uploadToOss(Uri.parse(path), endpoint, ossKey, ossSecret, bucketName, objectKey);


        } catch (JSONException e) {
            activity. replyJsonError(handler,e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a new OSS client on every call and signs each request on the device with the given
     * key and secret through the custom signer provider. Progress drives the dialog's bar; success
     * sends the object's URL and failure sends an error message, both to getUploadResult.
     */
    private void uploadToOss(Uri fileUri, String endpoint, String ossKey, String ossSecret, String bucketName, String objectKey) {

        OSSCustomSignerCredentialProvider signatureProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                return OSSUtils.sign(ossKey, ossSecret, content);
            }
        };

        ClientConfiguration config = new ClientConfiguration();
        // 60 000 ms connection and socket timeouts, at most five concurrent requests on this
        // client and up to two retries after a failed attempt.
        config.setConnectionTimeout(60*1000);
        config.setSocketTimeout(60*1000);
        config.setMaxConcurrentRequest(5);
        config.setMaxErrorRetry(2);


        OSS ossClient = new OSSClient(activity.getApplicationContext(), endpoint, signatureProvider, config);
        activity.showProgressDialog();
        NumberProgressBar progressBar = activity.progressDialog.findViewById(R.id.progressBar);
        PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, fileUri);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Rounds the percentage to a whole number with the "#" pattern: 333 of 1000 bytes
                // gives 33.3, formatted as "33", and the text is parsed back to an int for the
                // bar.
                String percent = new DecimalFormat("#").format(currentSize * 100.0 / totalSize);
                int progress = Integer.parseInt(percent);
               
                progressBar.setProgress(progress);
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        ossClient.asyncPutObject(request, new ResultListener<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                // presignPublicObjectURL builds an unsigned URL for bucket and key, so the link
                // the page receives opens only if the object can be read publicly.
                String url = ossClient.presignPublicObjectURL(bucketName, objectKey);
                webView.callHandler("getUploadResult", new Object[]{url}, new OnReturnValue<String>() {
                    @Override
                    public void onValue(String s) {
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                Log.d("aaa", "clientExcepion: "+(clientException != null ? clientException.getMessage() : null)
                        +"serviceException:"+(serviceException != null ? serviceException.getMessage() : null));
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                // A service error takes precedence; otherwise the client exception's message is
                // sent.
                webView.callHandler("getUploadResult", new Object[]{ serviceException != null ? serviceException.getMessage()
                        : clientException.getMessage() }, new OnReturnValue<String>() {
                    @Override
                    public void onValue(String s) {
                    }
                });
            }
        });
    }


    /**
     * Opens a picker whose columns and message format follow args.format, which defaults to
     * yyyy-MM-dd. The format is first mapped to a pattern number, and a format not listed keeps -1
     * and falls into default, which sets up a year-month-day picker. The chosen value reaches the
     * page through getDate; this handler is answered as soon as the dialog is shown.
     */
    @JavascriptInterface
    public void selectDate(Object msg, CompletionHandler<String> handler){
    

        try {
            JSONObject object = (JSONObject) msg;
            JSONObject args = (JSONObject) object.get("args");
            String format;

            if (args.has("title")) {
                args.getString("title");
            }
            if (args.has("format")) {
                format = args.getString("format");
            } else {
                format = "yyyy-MM-dd";
            }
            DatePickDialog dialog = new DatePickDialog(activity);
             dialog.setYearLimt(60);
            int pattern = -1;
            switch (format){
                    case "yyyy-MM-dd HH:mm":  pattern=2;break;
                    case "yyyy-MM-dd HH": pattern=1;break;
                    case "yyyy-MM-dd E HH:mm": pattern=0;break;
                    case "HH:mm": pattern=3;break;
                    case "yyyy-MM-dd": pattern=4;break;
            }
            switch (pattern) {
                default: {
                    // defaultDate is parsed and set first, and the checks below replace it with
                    // today whenever the text is not exactly yyyy-MM-dd in shape or a part is out
                    // of range. Text that SimpleDateFormat cannot parse throws ParseException
                    // before any check and is answered through replyJsonError.
                    if(args.has("defaultDate")) {
                        String dateInput = args.getString("defaultDate");
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date startDate = inputFormat.parse(dateInput);
                        dialog.setStartDate(startDate);
                        if (dateInput.length() != 10) {
                            dialog.setStartDate(new Date());
                        }
                        if(!dateInput.substring(4, 5).equals("-") || !dateInput.substring(7, 8).equals("-")){
                            dialog.setStartDate(new Date());
                        }
                        if (Pattern.matches("\\d+$", dateInput.substring(0, 4)) &&
                                Pattern.matches("\\d+$", dateInput.substring(5, 7)) &&
                                Pattern.matches("\\d+$", dateInput.substring(8))) {
                            // Year digits (indexes 0 to 4) are passed with bounds 1952 and 2091,
                            // month digits with 1 and 12; DateUtils decides whether to reset the
                            // start date.
                            DateUtils.checkDateInRange(dialog, dateInput, 0, 4, 1952, 2091);
                            DateUtils.checkDateInRange(dialog, dateInput, 5, 7, 1, 12);
                            // The day must be between 1 and the length getMonthDays gives for that
                            // year and month; a 30th of February has the right shape but is above
                            // the limit of 28 or 29, so today is used.
                            int maxDay = DateUtils.getMonthDays(Integer.parseInt(dateInput.substring(0, 4)), Integer.parseInt(dateInput.substring(5, 7)));
                            int currentDay = Integer.parseInt(dateInput.substring(8));
                            if(currentDay > maxDay || currentDay < 1){
                                dialog.setStartDate(new Date());
                            }
                        } else {
                            dialog.setStartDate(new Date());
                        }
                    }else{
                        dialog.setStartDate(new Date());
                    }
                    dialog.setType(DateType.TYPE_YMD);
                    dialog.setMessageFormat("yyyy-MM-dd");
                    break;
                }

                // The hour-only and weekday formats get no defaultDate handling, so the picker
                // keeps its own initial date.
                case 1: {
                    dialog.setType(DateType.TYPE_YMDH);
                    dialog.setMessageFormat("yyyy-MM-dd HH");
                    break;
                }
                case 0: {
                    dialog.setType(DateType.TYPE_ALL);
                    dialog.setMessageFormat("yyyy-MM-dd E HH:mm");
                    break;
                }
                // Same checks as the date case, widened to yyyy-MM-dd HH:mm: 16 characters,
                // separators at indexes 4, 7, 10 and 13, then hours between 0 and 23 and minutes
                // between 0 and 59. The minutes are read from index 14 with -1 as the end index.
                case 2: {
                    if(args.has("defaultDate")) {
                        String dateInput = args.getString("defaultDate");
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date startDate = inputFormat.parse(dateInput);
                        dialog.setStartDate(startDate);
                        if (dateInput.length() != 16) {
                            dialog.setStartDate(new Date());
                        }
                        if(!dateInput.substring(4, 5).equals("-") || !dateInput.substring(7, 8).equals("-") || !dateInput.substring(10, 11).equals(" ") || !dateInput.substring(13, 14).equals(":")){
                            dialog.setStartDate(new Date());
                        }
                        if (Pattern.matches("\\d+$", dateInput.substring(0, 4)) &&
                                Pattern.matches("\\d+$", dateInput.substring(5, 7)) &&
                                Pattern.matches("\\d+$", dateInput.substring(8, 10)) &&
                                Pattern.matches("\\d+$", dateInput.substring(11, 13)) &&
                                Pattern.matches("\\d+$", dateInput.substring(14))) {
                            DateUtils.checkDateInRange(dialog, dateInput, 0, 4, 1952, 2091);
                            DateUtils.checkDateInRange(dialog, dateInput, 5, 7, 1, 12);
                            int maxDay = DateUtils.getMonthDays(Integer.parseInt(dateInput.substring(0, 4)), Integer.parseInt(dateInput.substring(5, 7)));
                            int currentDay = Integer.parseInt(dateInput.substring(8, 10));
                            if(currentDay > maxDay || currentDay < 1){
                                dialog.setStartDate(new Date());
                            }
                            DateUtils.checkDateInRange(dialog,dateInput,11, 13, 0, 23);
                            DateUtils.checkDateInRange(dialog,dateInput,14,-1, 0, 59);
                        } else {
                            dialog.setStartDate(new Date());
                        }
                    }else{
                        dialog.setStartDate(new Date());
                    }
                    dialog.setType(DateType.TYPE_YMDHM);
                    dialog.setMessageFormat("yyyy-MM-dd HH:mm");
                    break;
                }
                // Time only: five characters with a colon at index 2, hours 0 to 23 and minutes 0
                // to 59. Unlike the other checked cases, a missing defaultDate leaves the start
                // date unset instead of setting it to today.
                case 3: {
                    if(args.has("defaultDate")) {
                        String dateInput = args.getString("defaultDate");
                        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm");
                        Date startDate = inputFormat.parse(dateInput);
                        dialog.setStartDate(startDate);
                        if (dateInput.length() != 5) {
                            dialog.setStartDate(new Date());
                        }
                        if(!dateInput.substring(2, 3).equals(":")){
                            dialog.setStartDate(new Date());
                        }
                        if (Pattern.matches("\\d+$", dateInput.substring(0, 2)) &&
                                Pattern.matches("\\d+$", dateInput.substring(3))) {
                            DateUtils.checkDateInRange(dialog,dateInput,0, 2, 0, 23);
                            DateUtils.checkDateInRange(dialog,dateInput,3,-1, 0, 59);
                        } else {
                            dialog.setStartDate(new Date());
                        }
                    }
                    dialog.setType(DateType.TYPE_HM);
                    dialog.setMessageFormat("HH:mm");
                    break;
                }
            }
            //设置选中回调
            dialog.setOnChangeLisener(null);

            //设置确认回调
            dialog.setOnSureLisener(new OnSureLisener() {
                @Override
                public void onSure(Date date) {
                    // Output uses the caller's own format string, not the dialog's message format,
                    // so with format HH:mm a picked time of 9:05 is sent as "09:05".
                    SimpleDateFormat outputFormat = new SimpleDateFormat(format);
                    String result = outputFormat.format(date);
                    webView.callHandler("getDate", new Object[]{ result }, new OnReturnValue<String>() {
                        @Override
                        public void onValue(String s) {
                        }
                    });

                };
            });
            dialog.show();

            activity.replySuccess(handler);
        } catch (JSONException e) {
            activity. replyJsonError(handler,e);
            e.printStackTrace();
        } catch (ParseException e) {
            activity. replyJsonError(handler,e);
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void setDataToClipboard(Object msg, CompletionHandler<String> handler){
      // The toast is shown before the args are read, so it appears even when parsing then fails
      // and a JSON error is replied.
      Toast.makeText(activity, "复制文本到剪贴板", Toast.LENGTH_SHORT).show();  
        try {
            JSONObject object = (JSONObject) msg;
            JSONObject args = (JSONObject) object.get("args");
            String text = "";
            // text is optional; without it an empty string is copied, replacing whatever was on
            // the clipboard.
            if (args.has("text")) {
                text = args.getString("text");
            }
            ClipboardManager clipboard =
                    (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建一个新的文本clip对象
            ClipData clip = ClipData.newPlainText("Label",text);
            // 把clip对象放在剪贴板中
            clipboard.setPrimaryClip(clip);
            activity.replySuccess(handler);
        } catch (JSONException e) {
            activity. replyJsonError(handler,e);
            e.printStackTrace();
        }
      
    }

    /**
     * Deletes the two WebView database files by name, then clears this web view's cache (true also
     * removes disk files), its back/forward history and its saved form data. The handler is
     * answered before the toast.
     */
    @JavascriptInterface
    public void clearCache(Object msg, CompletionHandler<String> handler){
        activity. deleteDatabase("webviewCache.db");
        activity.deleteDatabase("webview.db");
        webView. clearCache(true);
        webView. clearHistory();
        webView. clearFormData();

        activity.replySuccess(handler);
        ToastUtils.showToast("清理完毕");
    }

    /**
     * Nothing is replied here; the scan result comes back through the activity's result for
     * request code 1002.
     */
    @JavascriptInterface
    public void scan(Object msg, CompletionHandler<String> handler) {
        requestPermissionsToScan();
    }
    /**
     * Request code 7013 runs this method again after the camera permission is granted. The capture
     * screen is launched the same way on pre-M devices, where no runtime check is needed; the
     * config turns off beep and shake and sets setDecodeBarCode to false.
     */
    @AfterPermissionGranted(7013)
    public void requestPermissionsToScan(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(activity, Permissions.CAMERA_SCAN)) {
                EasyPermissions.requestPermissions(activity, activity.getString(R.string.message_permission_scan),
                        7013, Permissions.CAMERA_SCAN);
            } else {
                Intent intent = new Intent(activity, CaptureActivity.class);
                // 扫码界面配置
                ZxingConfig config = new ZxingConfig();
                config.setPlayBeep(false);
                config.setShake(false);
                config.setDecodeBarCode(false);
                intent.putExtra("zxingConfig", config);
                activity.startActivityForResult(intent, 1002);
            }
        }else{
            Intent intent = new Intent(activity, CaptureActivity.class);
            // 扫码界面配置
            ZxingConfig config = new ZxingConfig();
            config.setPlayBeep(false);
            config.setShake(false);
            config.setDecodeBarCode(false);
            intent.putExtra("zxingConfig", config);
            activity.startActivityForResult(intent, 1002);
        }

    }


    /**
     * Reached from faceSignSingle after its settings are committed to the jssdk preferences. It
     * uses request code 7014 with the same rationale text as scanning, and starts detection once
     * the camera is available.
     */
    @AfterPermissionGranted(7014)
    public void requestCameraPermissionsToFaceSign(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(activity, Permissions.CAMERA_FACE)) {
                EasyPermissions.requestPermissions(activity, activity.getString(R.string.message_permission_scan),
                        7014, Permissions.CAMERA_FACE);
            } else {
                startFaceLiveness();
            }
        }else{
            startFaceLiveness();
        }

    }

    /**
     * 启动活体检测界面
     */
    private void startFaceLiveness() {
        // 设置FaceSDK参数配置
        initialConfig();
        // isOpenLiveness defaults to "1", so the liveness screen is used unless faceSignSingle
        // stored exactly "0"; any other value, "false" for example, still selects liveness.
        SharedPreferences  sharedPreferences= activity.getSharedPreferences("jssdk", Context.MODE_PRIVATE);
        String isOpenLiveness =  sharedPreferences.getString("isOpenLiveness", "1");
        if(isOpenLiveness.equals("0")){
            // 跳转到不带活体的检测流程
            Intent intent = new Intent(activity, FaceDetectExpActivity.class);
            activity.startActivity(intent);
        }else{
            // 跳转到带活体的检测流程
            Intent intent = new Intent(activity, FaceLivenessExpActivity.class);
            activity.startActivity(intent);
        }

    }

    /**
     * Updates the shared FaceSDK configuration before each detection. The action pool is Eye,
     * Mouth and HeadRight, with random order on and a count of 3, which equals the list size.
     */
    private void initialConfig() {

        FaceConfig faceConfig = FaceSDKManager.getInstance().getFaceConfig();

        // 获取包含某个动作的随机动作组
        List<LivenessTypeEnum> liveTypeList = new ArrayList<>();
        liveTypeList.add(LivenessTypeEnum.Eye);
        liveTypeList.add(LivenessTypeEnum.Mouth);
        liveTypeList.add(LivenessTypeEnum.HeadRight);
        faceConfig.setLivenessTypeList(liveTypeList);

        faceConfig.setLivenessRandom(true);
        faceConfig.setLivenessRandomCount(3);
        FaceSDKManager.getInstance().setFaceConfig(faceConfig);
    }

    /**
     * ACTION_DIAL only fills in the dialer and waits for the user to press call, so no call
     * permission is needed. Without phoneNumber the dialer opens with an empty tel: URI.
     */
    @JavascriptInterface
    public void callPhone(Object msg, CompletionHandler<String> handler){
        try {
            JSONObject object = (JSONObject) msg;
            JSONObject args = (JSONObject) object.get("args");
            String phoneNumber = "";
            if (args.has("phoneNumber")) {
                phoneNumber = args.getString("phoneNumber");
            }
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            activity.startActivity(intent);
            activity.replySuccess(handler);
        } catch (JSONException e) {
            activity. replyJsonError(handler,e);
            e.printStackTrace();
        }

    }

    /**
     * Replies before the check-in screen opens; the outcome of that screen is not returned through
     * this handler.
     */
    @JavascriptInterface
    public void faceSign(Object msg, CompletionHandler<String> handler){
        activity.replySuccess(handler);
        Intent intent = new Intent(activity, FaceCheckInActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Each supplied option is saved as a string in the jssdk preferences; keys that are absent
     * keep the value from an earlier call. commit() writes at once, so the values are stored
     * before the permission check and the detection screen that may follow.
     */
    @JavascriptInterface
    public void faceSignSingle(Object msg, CompletionHandler<String> handler){
        try {
        JSONObject object = (JSONObject) msg;
        JSONObject args = (JSONObject) object.get("args");
        SharedPreferences.Editor editor = activity.getSharedPreferences("jssdk", Context.MODE_PRIVATE).edit();
            if (args.has("group_id_list")) {
                String group_id_list = args.getString("group_id_list");
                editor.putString("group_id_list", group_id_list);
            }
            if (args.has("quality_control")) {
                String quality_control = args.getString("quality_control");
                editor.putString("quality_control", quality_control);
            }
            if (args.has("isOpenLiveness")) {
                String isOpenLiveness = args.getString("isOpenLiveness");
                editor.putString("isOpenLiveness", isOpenLiveness);
            }
            if (args.has("liveness_control")) {
                String liveness_control = args.getString("liveness_control");
                editor.putString("liveness_control", liveness_control);
            }
            if (args.has("match_threshold")) {
                String match_threshold = args.getString("match_threshold");
                editor.putString("match_threshold", match_threshold);
            }
            if (args.has("idCardNo")) {
                String idCardNo = args.getString("idCardNo");
                editor.putString("idCardNo", idCardNo);
            }
            if (args.has("accessToken")) {
                String accessToken = args.getString("accessToken");
                editor.putString("accessToken", accessToken);
            }
            editor.commit();
            activity.replySuccess(handler);
            requestCameraPermissionsToFaceSign();
        } catch (JSONException e) {
            activity. replyJsonError(handler,e);
            e.printStackTrace();
        }
    }

    /**
     * Packs department name into value, post name into name and time into type of a DataHolder,
     * wraps it in PersonInfoHolder and posts it on the default EventBus for its subscribers. Only
     * a JSON error is answered through the handler.
     */
    @JavascriptInterface
    public void faceSignReturnPersonInfo(Object msg, CompletionHandler<String> handler) {
        try {
            JSONObject object = (JSONObject) msg;
            JSONObject args = (JSONObject) object.get("args");

            String postName = "";
            if (args.has("postName")) {
                postName = args.getString("postName");
            }
            String departmentName = "";
            if (args.has("departmentName")) {
                departmentName = args.getString("departmentName");
            }
            String time = "";
            if (args.has("time")) {
                time = args.getString("time");
            }
            DataHolder dataHolder=new DataHolder();
            dataHolder.setValue(departmentName);
            dataHolder.setName(postName);
            dataHolder.setType(time);
            EventBus.getDefault().post(new PersonInfoHolder(dataHolder));
        } catch (JSONException e) {
            activity.replyJsonError(handler, e);
            e.printStackTrace();
        }
    }

    /**
     * Stores phone and name on the activity, not as arguments, so openContactEditor can still read
     * them when it runs later after a permission grant. Absent keys leave the values from an
     * earlier call in place.
     */
    @JavascriptInterface
    public void saveToContacts(Object msg, CompletionHandler<String> handler){
        try {
            JSONObject object = (JSONObject) msg;
            JSONObject args = (JSONObject) object.get("args");

            if (args.has("phoneNumber")) {
                activity.pendingContactPhone = args.getString("phoneNumber");
            }
            if (args.has("name")) {
                activity.pendingContactName = args.getString("name");
            }

            activity.replySuccess(handler);
            requestPermissionsToOpenContacts();
        } catch (JSONException e) {
            activity. replyJsonError(handler,e);
            e.printStackTrace();
        }
    }

    /**
     * Request code 7011; once the contacts permission is present, the editor opens with the
     * pending values.
     */
    @AfterPermissionGranted(7011)
    public void requestPermissionsToOpenContacts(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(activity, Permissions.CONTACTS)) {
                EasyPermissions.requestPermissions(activity, activity.getString(R.string.message_permission_contacts),
                        7011, Permissions.CONTACTS);
            } else {
                openContactEditor();
            }
        }else{
            openContactEditor();
        }
    }


    /**
     * ACTION_INSERT_OR_EDIT lets the user pick an existing contact or create a new one, with the
     * name and phone filled in from the activity's pending fields. The phone is marked as a work
     * number.
     */
    private void openContactEditor() {
       
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType("vnd.android.cursor.item/person");
        // Each setType call replaces the type set before it, so the intent carries only the last
        // one.
        intent.setType("vnd.android.cursor.item/contact");
        intent.setType("vnd.android.cursor.item/raw_contact");
        // 将联系人的姓名添加
        intent.putExtra(ContactsContract.Intents.Insert.NAME, activity.pendingContactName);
        // 将联系人的电话添加
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, activity.pendingContactPhone);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        activity.startActivity(intent);

    }
}
