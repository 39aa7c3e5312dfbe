/*
 * Login screen that either restores a saved session or signs the user in, and offers an app update
 * first when no session exists. On create it fills the fields with saved credentials. A stored
 * session goes straight to the main web page; otherwise the latest version is fetched. An update
 * needs storage access and, from Android O, permission to install unknown apps.
 * checkInstallAndUpdate requests whichever is missing, and the answers return through request code
 * 7001 (storage, via EasyPermissions) or 7006 (install, handled directly and via the settings
 * screen); both paths end in showUpdateDialog.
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
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.binding.ShsLoginBinding;

import app.net.ApiClient;
import app.net.BaseSubscriber;
import app.net.RxSchedulers;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.application.MainApplication;
import com.alvenex.zhangjinggao.bean.NewVersionModel;
import com.alvenex.zhangjinggao.bean.ShsLoginBean;
import com.alvenex.zhangjinggao.service.VersionUpdateService;
import com.alvenex.zhangjinggao.util.DensityUtil;
import com.alvenex.zhangjinggao.util.Permissions;
import com.alvenex.zhangjinggao.util.PrefsStore;
import com.alvenex.zhangjinggao.util.SharedPrefsUtils;
import com.alvenex.zhangjinggao.util.ToastUtils;
import com.alvenex.zhangjinggao.util.VersionUtil;
import com.alvenex.zhangjinggao.view.BaseActivity;
import com.alvenex.zhangjinggao.view.FeiBoWebActivity;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ShsLoginActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private ShsLoginBinding binding;
    /**
     * Set from a successful version response and null until then; showUpdateDialog returns early
     * while it is null or empty.
     */
    private String downloadUrl = null;
    private int forceInstall;
    private String updateContent;
    /**
     * Built once and reused; later calls only change whether it can be cancelled, so the url and
     * force seen by its buttons are the ones from the first call.
     */
    private AlertDialog updateDialog;
    /**
     * Both flags start true, so on devices where a check is skipped that check counts as passed;
     * checkInstallAndUpdate and the 7006 result overwrite them.
     */
    boolean storageGranted = true;
    boolean installGranted = true;
    /**
     * Created on the first install denial and reused after that.
     */
    private AlertDialog permissionTipDialog;

    /*检测保存图片权限*/
    @AfterPermissionGranted(7010)
    public void requestPermissionsToSavePic() {
        // Asks for the picture-saving permissions on M and later only when some are missing; once
        // code 7010 is granted the annotation makes EasyPermissions rerun this, the check then
        // passes and nothing more happens.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(this, Permissions.STORAGE_SAVE)) {
                EasyPermissions.requestPermissions(this, getString(R.string.message_permission_storage),
                        7010, Permissions.STORAGE_SAVE);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 7006 is the install permission and is handled here rather than by EasyPermissions.
        // A grant sets installGranted; a denial shows a tip whose only button opens the
        // unknown-sources settings. The update dialog appears only once both flags are true. All
        // other codes go to EasyPermissions, which calls the granted or denied callbacks and the
        // annotated methods.
        if (requestCode == 7006) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                installGranted = true;
            } else {
                DialogInterface.OnClickListener listener = (dialog, which) -> openUnknownSourcesSettings(dialog, which);
                if (permissionTipDialog == null) {
                    permissionTipDialog = new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage(getResources().getString(R.string.message_permission_install_tip))
                            .setPositiveButton("确定", listener)
                            .create();
                }
                // Not cancellable, so the only way out is the button that leads to settings.
                permissionTipDialog.setCancelable(false);
                permissionTipDialog.setCanceledOnTouchOutside(false);
                // Prevents a second show when a denial repeats while the tip is still on screen.
                if (!permissionTipDialog.isShowing()) {
                    permissionTipDialog.show();
                }
            }

            if (storageGranted && installGranted) {
                showUpdateDialog(ShsLoginActivity.this, downloadUrl, updateContent, forceInstall);
            }
        } else {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    /*跳转安装未知来源设置页*/
    private void openUnknownSourcesSettings(DialogInterface dialog, int which) {
        // The settings screen answers through onActivityResult with the same code 7006, where
        // every permission is checked again.
        dialog.cancel();
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 7006);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A permanent denial can only be undone in system settings, so the dialog points there; a
        // plain denial only shows a toast.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(R.string.message_permission_failed)
                    .setNegativeButton(R.string.bt_cancel)
                    .setPositiveButton(R.string.bt_setting)
                    .build().show();
        } else {
            Toast.makeText(this, "必要的权限被拒绝", Toast.LENGTH_SHORT).show();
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
        // The picture-saving permission is requested at every start, whether or not a session
        // exists.
        requestPermissionsToSavePic();
        int widthPixels = DensityUtil.getScreenWidth(this);
        Log.d("aaaa", "onCreate: " + widthPixels);
        int widthDp = DensityUtil.px2dp(this, widthPixels);
        Log.d("aaaa", "onCreate: " + widthDp);
        // Fields are filled from PrefsStore; a missing key falls back to the default given in each
        // get call.
        PrefsStore store = new PrefsStore(this);
        String username = store.get("username", "").toString();
        String password = store.get("password", "").toString();
        binding.editUserName.setText(username);
        binding.editPassword.setText(password);
        binding.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // Any non-empty stored token counts as logged in: it goes to MainApplication and the
        // screen jumps to the main page, so the version check runs only when no session is stored.
        String session = store.get("session", "").toString();
        if (!session.isEmpty()) {
            MainApplication.getInstance().setToken(session);
            jumpToMain();
        } else {
            fetchLatestVersion();
        }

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
        // Back from the unknown-sources settings, whatever the resultCode; the recheck shows the
        // update dialog if both permissions now pass.
        if (requestCode == 7006) {
            checkInstallAndUpdate();
        }
    }

    /*获取最新版本号*/
    private void fetchLatestVersion() {
        ApiClient.getService().checkVersion("https://api.company.example/app-service/app/version/last/YOUR_APP_ID")
                .compose(RxSchedulers.applySchedulers(this, false, ""))
                .subscribe(new BaseSubscriber<NewVersionModel>() {
                    @Override
                    public void onSuccess(NewVersionModel response) {
                        handleVersionResponse(response);
                    }

                    public void handleVersionResponse(NewVersionModel response) {
                        // Code 401 ends the session and stops handling. Only code 200 with data
                        // stores the update fields, and an update is pursued only when
                        // VersionUtil.needUpdate returns true for the served number and a download
                        // URL exists.
                        if (response == null) return;
                        if (response.getCode().equals("401")) {
                            onSessionExpired();
                            return;
                        }

                        if (response.getCode().equals("200") && response.getData() != null) {
                            downloadUrl = response.getData().getUrl();
                            forceInstall = response.getData().getForceInstall();
                            updateContent = response.getData().getContent();
                            if (VersionUtil.needUpdate(response.getData().getNumber()) && !TextUtils.isEmpty(downloadUrl)) {
                                checkInstallAndUpdate();
                            }
                        }
                    }
                });
    }

    /*判断当前系统版本及该权限，选择对应弹窗提醒*/
    @AfterPermissionGranted(7001)
    public void checkInstallAndUpdate() {
        // Below M there are no runtime permissions, so the dialog shows at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showUpdateDialog(ShsLoginActivity.this, downloadUrl, updateContent, forceInstall);
            return;
        }
        //检查存储空间权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            storageGranted = EasyPermissions.hasPermissions(this, Permissions.STORAGE);
        }
        //检查 install permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O, installing an APK needs the unknown-sources grant, read from
            // canRequestPackageInstalls.
            installGranted = getPackageManager().canRequestPackageInstalls();
        }
        // Both requests may go out in one pass. The storage answer reruns this method through the
        // 7001 annotation, and the install answer lands in onRequestPermissionsResult, so each
        // path returns to this flow.
        if (!storageGranted) {
            requestStoragePermission();
        }
        if (!installGranted) {
            requestInstallPermission();
        }
        if (installGranted && storageGranted) {
            showUpdateDialog(ShsLoginActivity.this, downloadUrl, updateContent, forceInstall);
        }
    }

    private void requestStoragePermission() {
        EasyPermissions.requestPermissions(this, getString(R.string.message_permission_storage), 7001, Permissions.STORAGE);
    }

    private void requestInstallPermission() {
        ActivityCompat.requestPermissions(this, Permissions.INSTALL, 7006);
    }

    /*新版本提醒*/
    protected void showUpdateDialog(final Context context, final String url, final String message, int force) {
        // Without a download URL there is nothing to offer.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The "apk" preferences are cleared and committed synchronously each time an update is
        // offered.
        SharedPreferences.Editor editor = SharedPrefsUtils.getEditor(ShsLoginActivity.this, "apk");
        editor.clear();
        editor.commit();
        // Built only on the first call; the button handlers keep the url and force from that call.
        if (null == updateDialog) {
            updateDialog = new AlertDialog.Builder(ShsLoginActivity.this)
                    .setTitle("发现新版本，是否更新版本？")
                    .setMessage("版本更新内容:\n\n" + message)
                    .setPositiveButton("好", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The download itself is handed to VersionUpdateService through the
                            // "url" extra.
                            Intent intent = new Intent(context, VersionUpdateService.class);
                            intent.putExtra("url", url);
                            ShsLoginActivity.this.startService(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();// 取消弹出框
                            // With force 1, cancelling closes the login screen, so login cannot go
                            // on without updating.
                            if (force == 1) {
                                ShsLoginActivity.this.finish();
                            }
                        }
                    })
                    .create();
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);

        }
        // force 0 lets back or an outside touch dismiss the dialog; any other value, e.g. 1 or 2,
        // locks it until a button is pressed.
        if (force == 0) {
            updateDialog.setCancelable(true);
            updateDialog.setCanceledOnTouchOutside(true);
        } else {
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
        }
        updateDialog.show();
    }

    private void login() {
        // Inputs are trimmed, so a field holding only spaces counts as empty and stops the login
        // before any request is sent.
        String username = binding.editUserName.getText().toString().trim();
        String password = binding.editPassword.getText().toString().trim();
        if (username.isEmpty()) {
            ToastUtils.showToast("请输入用户名");
            return;
        }
        if (password.isEmpty()) {
            ToastUtils.showToast("请输入密码");
            return;
        }
        // Sent as a JSON object built by Gson, e.g. {"username":"u","password":"p"}.
        Map<String, String> request = new HashMap<>();
        request.put("username", username);
        request.put("password", password);
        RequestBody bodyRequest = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                new com.google.gson.Gson().toJson(request));
        ApiClient.getService().loginShs(bodyRequest)
                .compose(RxSchedulers.applySchedulers(this, true, "登录中..."))
                .subscribe(new BaseSubscriber<ShsLoginBean>() {
                    @Override
                    public void onSuccess(ShsLoginBean response) {
                        handleLoginResponse(response);
                    }

                    public void handleLoginResponse(ShsLoginBean response) {
                        // On every response, whatever its code, the username is kept for the next
                        // prefill and the stored password is overwritten with an empty value.
                        PrefsStore store = new PrefsStore(ShsLoginActivity.this);
                        store.put("username", username);
                        store.put("password", "");
                        // 200 saves the token as the session, so the next start skips login, and
                        // then opens the main page. 40001 shows the server message with a button
                        // to the forgot-password page titled 修改密码. Any other code only toasts the
                        // message.
                        if (response.getCode() == 200) {
                            String token = response.getData().getToken();
                            MainApplication.getInstance().setToken(token);
                            store.put("session", token);
                            jumpToMain();
                        } else if (response.getCode() == 40001) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ShsLoginActivity.this);
                            AlertDialog dialog = builder.setMessage(response.getMsg())
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            openForgotPassword("修改密码");
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            dialog.show();
                        } else {
                            ToastUtils.showToast(response.getMsg());
                        }
                    }
                });
    }

    private void openForgotPassword(String title) {
        startActivity(new Intent(this, FeiBoWebActivity.class)
                .putExtra("url", "https://portal.company.example/h5/portal/forgotPassword")
                .putExtra("title", title));
    }

    private void jumpToMain() {
        Log.d("LOADTIME", "JUMP START: ");
        // Opens FeiBoWebActivity with verify and checkVersion set to true and showTitle set to
        // false, then finishes so that back does not return to login.
        Intent intent = new Intent(this, FeiBoWebActivity.class);
        intent.putExtra("verify", true);
        intent.putExtra("checkVersion", true);
        intent.putExtra("showTitle", false);
        startActivity(intent);
        finish();
        Log.d("LOADTIME", "JUMP END: ");
    }

}
