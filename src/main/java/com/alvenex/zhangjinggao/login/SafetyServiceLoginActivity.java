/*
 * Runs the login screen: a saved session skips straight to the web home page, and otherwise the
 * app checks for a newer version. On login, the user name is first sent to a lookup service that
 * returns one or more project server URLs. One result logs in at once, while several open a
 * chooser. The login call posts the user name and the RSA-encrypted password to the chosen server;
 * on success it stores the name, session and server URL and opens the web activity. The update
 * path collects storage (7001) and install-package (7006) permissions before showing the update
 * dialog, while request 7010 asks for picture permissions at startup.
 */
package com.alvenex.zhangjinggao.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.ShsLoginBinding;

import app.net.ApiClient;
import app.net.BaseSubscriber;
import app.net.RsaKeyPair;
import app.net.RxSchedulers;

import com.google.gson.Gson;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.application.MainApplication;
import com.alvenex.zhangjinggao.bean.HostUrlBean;
import com.alvenex.zhangjinggao.bean.HostUrlResponse;
import com.alvenex.zhangjinggao.bean.LoginResponse;
import com.alvenex.zhangjinggao.bean.NewVersionModel;
import com.alvenex.zhangjinggao.service.VersionUpdateService;
import com.alvenex.zhangjinggao.util.BottomDialog;
import com.alvenex.zhangjinggao.util.DensityUtil;
import com.alvenex.zhangjinggao.util.Permissions;
import com.alvenex.zhangjinggao.util.PrefsStore;
import com.alvenex.zhangjinggao.util.SharedPrefsUtils;
import com.alvenex.zhangjinggao.util.ToastUtils;
import com.alvenex.zhangjinggao.util.VersionUtil;
import com.alvenex.zhangjinggao.view.BaseActivity;
import com.alvenex.zhangjinggao.view.FeiBoWebActivity;
import com.alvenex.zhangjinggao.view.PadWebActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SafetyServiceLoginActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private ShsLoginBinding binding;
    /**
     * Update details from the last version check; checkUpdatePermissions and the 7006 result path
     * reuse them when they call showUpdateDialog.
     */
    private String updateUrl = null;
    private AlertDialog updateDialog;
    /**
     * With 1, Cancel also finishes this activity. With 0, the dialog can be dismissed by back or
     * an outside touch. Any other value keeps the dialog non-dismissable, but Cancel only closes
     * the dialog.
     */
    private int forceInstall;
    private String updateContent;
    private AlertDialog permissionDialog;
    /**
     * Both flags start true and are overwritten only in checkUpdatePermissions or the 7006 result,
     * so below Android O the install flag stays true.
     */
    boolean hasStoragePermission = true;
    boolean hasInstallPermission = true;
    private BottomDialog urlChooseDialog;
    /**
     * Read by the chooser's confirm button when it is tapped; nothing in this class assigns it, so
     * it stays empty until it is set from outside.
     */
    public static String selectedBaseUrl = "";
    private HostUrlAdapter projectAdapter;
    private List<HostUrlBean> hostUrls = new ArrayList<>();

    /**
     * EasyPermissions calls this again once every permission of request 7010 is granted; below
     * Android M nothing is requested.
     */
    @AfterPermissionGranted(7010)
    public void requestPermissionsToSavePic() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(this, Permissions.PICTURE_PERMISSIONS)) {
                EasyPermissions.requestPermissions(this, getString(R.string.message_permission_storage),
                        7010, Permissions.PICTURE_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request 7006 (install packages) is handled here by hand; 7001 and 7010 go to
        // EasyPermissions, which then calls the annotated method or onPermissionsDenied.
        if (requestCode == 7006) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasInstallPermission = true;
            } else {

                // On denial the user is sent to the system unknown-sources screen; that screen's
                // result comes back as 7006 to onActivityResult, which re-runs the check.
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    openUnknownSourcesSettings(dialog, which);
                };
                // Built once and reused, and shown only when not already showing, so repeated
                // denials never stack dialogs.
                if (permissionDialog == null) {
                    permissionDialog = new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage(getResources().getString(R.string.message_permission_install_tip))
                            .setPositiveButton("确定", listener)
                            .create();
                }
                permissionDialog.setCancelable(false);
                permissionDialog.setCanceledOnTouchOutside(false);
                if (!permissionDialog.isShowing()) {
                    permissionDialog.show();
                }
            }
            // Shows the update only if storage was granted too; otherwise this does nothing and
            // the 7001 callback reruns the check later.
            if (hasStoragePermission && hasInstallPermission) {
                showUpdateDialog(SafetyServiceLoginActivity.this, updateUrl, updateContent, forceInstall);
            }
        } else {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, SafetyServiceLoginActivity.this);
        }
    }

    /**
     * Opens the per-app unknown-sources settings screen for this package and expects its result
     * under 7006.
     */
    private void openUnknownSourcesSettings(DialogInterface dialog, int which) {

            dialog.cancel();
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            startActivityForResult(intent, 7006);

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // If the user chose not to be asked again, only system settings can grant the permission,
        // so a dialog leads there; otherwise a short toast is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRationale(R.string.message_permission_failed)
                    .setNegativeButton(R.string.bt_cancel).setPositiveButton(R.string.bt_setting).build().show();
        } else {
            Toast.makeText(this,"必要的权限被拒绝",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TAGA", "onResume: ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TAGA", "onCreate: ");
        binding = ShsLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());
        // Asks for the 7010 permissions at every start, independent of the update flow.
        requestPermissionsToSavePic();

        int screenWidth = DensityUtil.getScreenWidth(this);
        Log.d("aaaa", "onCreate: " + screenWidth);
        Log.d("aaaa", "onCreate: " + DensityUtil.px2dp(this, screenWidth));
        // 预填上次登录的用户名
        PrefsStore prefs = new PrefsStore(this);
        // Missing keys fall back to empty strings, which leaves the fields blank on first launch.
        String username = prefs.get("username", "").toString();
        String password = prefs.get("password", "").toString();
        binding.editUserName.setText(username);
        binding.editPassword.setText(password);
        binding.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求服务器地址
                queryHostUrl();
            }
        });

        //如果已登录，直接跳转
        String session = prefs.get("session", "").toString();
        String baseUrl = prefs.get("BASEURL", "").toString();

        // A stored session restores the token and opens the web page with the saved server URL.
        // That call finishes this activity, so the version check runs only when logged out.
        if (!session.isEmpty()) {
            MainApplication.getInstance().setToken(session);
            jumpToWebPage(baseUrl);
        } else {
            checkAppVersion();
        }

        // Long-pressing the logo opens a fixed page in PadWebActivity; returning false leaves the
        // long click unconsumed.
        binding.logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(SafetyServiceLoginActivity.this, PadWebActivity.class)
                        .putExtra("url", "http://debugtbs.qq.com/"));
                return false;
            }
        });
    }

    /**
     * Looks up the project server URLs for the typed user name, and the number of response rows
     * decides the next step. For example, 0 rows shows the account-missing toast, 1 row logs in at
     * once with its serviceUrl, and 3 rows open the chooser.
     */
    private void queryHostUrl() {
        ApiClient.getService().getHostUrl(
                        "http://sit-wechat.buildsite.example/wechatService/api/v1/project/queryByUserName",
                        binding.editUserName.getText().toString().trim())
                .compose(RxSchedulers.applySchedulers(this, false, "获取项目地址..."))
                .subscribe(new BaseSubscriber<HostUrlResponse>() {
                    @Override
                    public void onSuccess(HostUrlResponse response) {
                        // A null body is reported as a network or request-path problem.
                        if (response == null) {
                            hideLoadingDialog();
                            Toast.makeText(SafetyServiceLoginActivity.this, "请检查网络或服务器请求路径", Toast.LENGTH_SHORT).show();
                        } else if (response.getCode().equals("200")) {
                            //若查询后有且只有一个项目地址，继续请求token，否则弹框展示
                            if (response.getRows() == null || response.getRows().size() == 0) {
                                hideLoadingDialog();
                                ToastUtils.showToast("账号不存在");
                            } else if (response.getRows().size() <= 1) {
                                String url = response.getRows().get(0).getServiceUrl();
                                login(url);
                            } else {
                                hideLoadingDialog();
                                // Cleared before refilling so a second lookup never shows rows
                                // from the first.
                                hostUrls.clear();
                                if (response.getRows() != null) {
                                    hostUrls.addAll(response.getRows());
                                    showHostUrlChooser(hostUrls);
                                }
                            }
                        } else {
                            // Non-200 codes show the server message, or a generic failure text
                            // when that message is empty.
                            if (TextUtils.isEmpty(response.getMessage())) {
                                hideLoadingDialog();
                                ToastUtils.showToast("获取服务器地址失败");
                            } else {
                                hideLoadingDialog();
                                ToastUtils.showToast(response.getMessage());
                            }
                        }

                    }

                    @Override
                    public void showMessage(String message) {
                        super.showMessage(message);
                        hideLoadingDialog();
                    }

                    @Override
                    public void onFinish() {
                        // Each terminal callback also hides the loading dialog.
                        super.onFinish();
                        hideLoadingDialog();
                    }

                    @Override
                    public void showError(BaseSubscriber.ErrorType errorType) {
                        super.showError(errorType);
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Builds a JSON body with the user name and the password encrypted under the embedded RSA
     * public key, then posts it to the given server. Any exception while building the key, cipher
     * or body is caught and reported as an encryption failure; request results go to the
     * subscriber instead.
     */
    private void login(String url) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("userName", binding.editUserName.getText().toString().trim());
            new RsaKeyPair();
            String base64PublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDZRb9aQhqxugiLGTgxzlOCbHBAHd6GYD5kEnhS72anKNQ9YG/eZfqA0YbqCwmx1AeRXXf2kRyIYldQRLjhcjBhaNn+NFWjvo0OrGW6/qoO0t3QrK12oF1uvrtmw0NYH1Is8jRVWsSubTdzeit7e4slcexZ1PAiJJJkILD3FXOl2QIDAQAB";
            //公钥加密
            RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            // PKCS#1 v1.5 padding is randomized, so the same password encrypts differently on
            // every login.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(binding.editPassword.getText().toString().trim().getBytes("UTF-8"));
            // Base64.DEFAULT inserts line breaks, so the password string placed in the map
            // contains newlines, which Gson writes as escaped \n.
            String base64RSA = Base64.encodeToString(encrypted, Base64.DEFAULT);
            map.put("password", base64RSA);
            RequestBody requestBody = RequestBody.create
                    (MediaType.parse("application/json;charset=utf-8"),
                            new Gson().toJson(map));
            // A trailing slash is appended when missing; for example, a URL ending in /svc becomes
            // /svc/. The saved BASEURL and the jump use the unmodified url.
            ApiClient.getServiceForUrl(url.endsWith("/") ? url : url + "/")
                    .loginV1(requestBody)
                    .compose(RxSchedulers.applySchedulers(this, true, "登录中"))
                    .subscribe(new BaseSubscriber<LoginResponse>() {
                        @Override
                        public void onSuccess(LoginResponse response) {
                            if (response == null) {
                                hideLoadingDialog();
                                Toast.makeText(SafetyServiceLoginActivity.this, "请检查网络或服务器请求路径", Toast.LENGTH_SHORT).show();
                            } else if (response.getCode().equals("200")) {
                                // The user name is kept for prefill, the stored password is
                                // blanked, and the application's current token becomes the saved
                                // session, so the next launch skips this screen.
                                PrefsStore prefsStore = new PrefsStore(SafetyServiceLoginActivity.this);
                                prefsStore.put("username", binding.editUserName.getText().toString().trim());
                                prefsStore.put("password", "");
                                prefsStore.put("session", MainApplication.getInstance().getToken());
                                prefsStore.put("BASEURL", url);
                                jumpToWebPage(url);
                            } else {
                                if (TextUtils.isEmpty(response.getMessage())) {
                                    hideLoadingDialog();
                                    ToastUtils.showToast("登录失败");
                                } else {
                                    hideLoadingDialog();
                                    ToastUtils.showToast(response.getMessage());
                                }
                            }
                        }

                        @Override
                        public void showMessage(String message) {
                            super.showMessage(message);
                            hideLoadingDialog();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            hideLoadingDialog();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("zzz", "加密出错： " + e.getMessage());
            Toast.makeText(this, "加密失败!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog and its view are built only on the first call. Each call binds a new adapter over
     * the given list and reattaches the confirm listener.
     */
    private void showHostUrlChooser(List<HostUrlBean> hostUrls) {
        if (urlChooseDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.dialog_url_choose, null);
            urlChooseDialog = new BottomDialog(this, view, R.style.DialogTheme);

        }
        RecyclerView recyclerView = urlChooseDialog.findViewById(R.id.recyclerview_project);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        TextView tv_ok = urlChooseDialog.findViewById(R.id.tv_ok);
        projectAdapter = new HostUrlAdapter(this, hostUrls);
        recyclerView.setAdapter(projectAdapter);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs in with whatever selectedBaseUrl holds at the moment OK is tapped, then
                // dismisses the chooser.
                login(selectedBaseUrl);
                urlChooseDialog.dismiss();
            }
        });
        urlChooseDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the unknown-sources settings screen; the permission is read again instead
        // of trusting resultCode.
        if (requestCode == 7006) {
            checkUpdatePermissions();
        }
    }

    /**
     * Fetches the latest version record. 401 calls onSessionExpired. For 200, the URL, force flag
     * and notes are stored before the version comparison, so the permission callbacks can later
     * show the same update.
     */
    private void checkAppVersion() {
        ApiClient.getService().checkVersion("http://api.buildsite.example/app-service/app/version/last/YOUR_APP_ID").compose(RxSchedulers.applySchedulers(this, false, "")).subscribe(new BaseSubscriber<NewVersionModel>() {
            @Override
            public void onSuccess(NewVersionModel response) {
                // A null body, or any code other than 200 and 401, is ignored silently.
                if (response == null) return;
                if (response.getCode().equals("401")) {
                    onSessionExpired();
                } else if (response.getCode().equals("200")) {
                    if (response.getData() != null) {
                        updateUrl = response.getData().getUrl();
                        forceInstall = response.getData().getForceInstall();
                        updateContent = response.getData().getContent();
                        //判断是否需要更新版本
                        if (!VersionUtil.needUpdate(response.getData().getNumber())) {
                            return;
                        }
                        // An empty download URL skips the prompt; showUpdateDialog would return
                        // early on it anyway.
                        if (!TextUtils.isEmpty(updateUrl)) {
                            //检查读写SD权限，和安装应用权限
                            checkUpdatePermissions();
                        }
                    }
                }
            }
        });
    }

    /**
     * EasyPermissions calls this again after the 7001 storage request is fully granted, so the
     * whole check reruns.
     */
    @AfterPermissionGranted(7001)
    public void checkUpdatePermissions() {
        // Below Android 6.0 permissions are granted at install time, so the dialog is shown
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showUpdateDialog(SafetyServiceLoginActivity.this, updateUrl, updateContent, forceInstall);
        } else {
            //安卓6.0以上版本需要动态获取读写SD卡权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasStoragePermission = EasyPermissions.hasPermissions(this, Permissions.STORAGE_PERMISSIONS);
            }
            // canRequestPackageInstalls exists from Android 8.0 on; earlier versions keep the
            // flag's previous value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                hasInstallPermission = getPackageManager().canRequestPackageInstalls();
            }

            // Both requests may be issued in the same pass, and whichever callback later finds
            // both flags true shows the dialog.
            if (!hasStoragePermission) {
                requestStoragePermission();
            }
            if (!hasInstallPermission) {
                requestInstallPermission();
            }
            if (hasInstallPermission && hasStoragePermission) {
                showUpdateDialog(SafetyServiceLoginActivity.this, updateUrl, updateContent, forceInstall);
            }
        }
    }

    private void requestStoragePermission() {
        EasyPermissions.requestPermissions(this, getString(R.string.message_permission_storage), 7001, Permissions.STORAGE_PERMISSIONS);
    }

    private void requestInstallPermission() {
        ActivityCompat.requestPermissions(this, Permissions.INSTALL_PERMISSIONS, 7006);

    }

    /**
     * Returns early on an empty url; otherwise it wipes the "apk" preference file with a
     * synchronous commit and shows the prompt. The dialog is created only on the first call, so
     * its buttons keep that call's url, content and force values; later calls only reset whether
     * it can be dismissed.
     */
    protected void showUpdateDialog(Context context, final String url, String content, int force) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SharedPreferences.Editor editor = SharedPrefsUtils.getEditor(this, "apk");
        editor.clear();
        editor.commit();
        if (updateDialog == null) {
            updateDialog = new AlertDialog.Builder(this).setTitle("发现新版本，是否更新版本？").setMessage("版本更新内容:" + "\n\n" + content).setPositiveButton("好", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // OK hands the download url to VersionUpdateService.
                    Intent updateIntent = new Intent(context, VersionUpdateService.class);
                    updateIntent.putExtra("url", url);
                    startService(updateIntent);
                }

            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (force == 1) {//强制升级
                        finish();
                    }
                }
            }).create();

            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
        }
        // Only force 0 allows dismissal by back or an outside touch; every other value keeps the
        // dialog modal.
        if (force == 0) {//非强制升级
            updateDialog.setCancelable(true);
            updateDialog.setCanceledOnTouchOutside(true);
        } else {//强制升级
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
        }
        updateDialog.show();
    }

    /**
     * Opens the web activity with verification and version checking on and the title hidden. The
     * page URL places the raw token right after '?' and the server base as the url parameter; for
     * example, token T and base B give "...#/home?T&url=B". finish() removes the login screen from
     * the back stack.
     */
    private void jumpToWebPage(String baseUrl) {
        Log.d("LOADTIME", "JUMP START: ");
        Intent intent = new Intent(this, FeiBoWebActivity.class);
        intent.putExtra("verify",true);
        intent.putExtra("checkVersion",true);
        intent.putExtra("showTitle",false);
        intent.putExtra("url","http://192.168.10.220:5122/aio/home/#/home?"+ MainApplication.getInstance().getToken()+
                "&url="+baseUrl);
        startActivity(intent);
        finish();
        Log.d("LOADTIME", "JUMP END: ");
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }
}
