/*
 * Runs the sign-in screen. Users sign in with a password or with an SMS code. On success the
 * session token is stored in the application and in preferences, then a home web page is opened
 * and this screen closes. A stored session skips the form. Otherwise a version check runs, and if
 * a newer build with a download link exists, storage and install-package permissions are gathered
 * before an update dialog can start the download service. Request code 7006 links the
 * install-permission request, the unknown-sources settings screen and its result back to
 * checkUpdatePermissions, while 7001 and 7010 go through EasyPermissions.
 */
package com.alvenex.zhangjinggao.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.binding.LoginPageBinding;

import app.net.BaseSubscriber;
import app.net.ApiClient;
import app.net.RxSchedulers;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.application.MainApplication;
import com.alvenex.zhangjinggao.bean.LoginBean;
import com.alvenex.zhangjinggao.bean.NewVersionModel;
import com.alvenex.zhangjinggao.bean.SimpleReturnData;
import com.alvenex.zhangjinggao.service.VersionUpdateService;
import com.alvenex.zhangjinggao.util.VersionUtil;
import com.alvenex.zhangjinggao.util.PhoneUtils;
import com.alvenex.zhangjinggao.util.Permissions;
import com.alvenex.zhangjinggao.util.SharedPrefsUtils;
import com.alvenex.zhangjinggao.util.PrefsStore;
import com.alvenex.zhangjinggao.util.ToastUtils;
import com.alvenex.zhangjinggao.view.BaseActivity;
import com.alvenex.zhangjinggao.view.FeiBoWebActivity;
import com.alvenex.zhangjinggao.view.PadWebActivity;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import com.google.gson.Gson;

public class LoginActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private LoginPageBinding binding;
    /**
     * Filled in by checkAppVersion and read later by checkUpdatePermissions and the 7006
     * permission result, so the update dialog can be shown again after a permission round-trip
     * without another network call.
     */
    private String downloadUrl = null;
    private AlertDialog unknownSourcesDialog;
    private String updateContent;
    private AlertDialog updateDialog;
    /**
     * Copied from the version response: 0 makes the update dialog dismissible, and 1 makes its
     * cancel button finish the activity.
     */
    private int forceInstall;
    /**
     * Both flags start true so that devices below the API levels checked in checkUpdatePermissions
     * count as granted; that method overwrites them only on newer platforms.
     */
    boolean hasStoragePermission = true;
    boolean canInstallPackages = true;
    /**
     * Holds the running 60-second SMS resend timer so the SMS-login success path and onDestroy can
     * cancel it; null when no countdown is active.
     */
    private CountDownTimer countDownTimer;

    /**
     * EasyPermissions calls this method again once every permission requested with 7010 is
     * granted, but it then finds the permission present and does nothing more.
     */
    @AfterPermissionGranted(7010)
    public void requestPermissionsToSavePic() {
        // 6.0及以上才需要动态申请权限，
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(this, Permissions.WRITE_STORAGE)) {
                EasyPermissions.requestPermissions(this, getString(R.string.message_permission_storage), 7010, Permissions.WRITE_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int grantResults[]) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 7006) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                canInstallPackages = true;
            } else {
                // On denial, a non-cancellable prompt sends the user to the unknown-sources
                // settings screen. canInstallPackages stays false here, as checkUpdatePermissions
                // left it, so the check below does not show the update dialog.
                DialogInterface.OnClickListener listener = (dialog, which) -> openUnknownSourcesSettings(dialog, which);
                // The dialog is built once and reused; the isShowing check below keeps repeated
                // denials from stacking copies.
                if (unknownSourcesDialog == null) {
                    unknownSourcesDialog = new AlertDialog.Builder(this)
                                                   .setTitle("提示")
                                                   .setMessage(getResources().getString(R.string.message_permission_install_tip))
                                                   .setPositiveButton("确定", listener)
                                                   .create();
                }
                unknownSourcesDialog.setCancelable(false);
                unknownSourcesDialog.setCanceledOnTouchOutside(false);
                if (unknownSourcesDialog.isShowing() == false) unknownSourcesDialog.show();
            }
            // Only reached with both flags true after a grant, which resumes the update flow with
            // the values saved by checkAppVersion.
            if (hasStoragePermission && canInstallPackages) {
                showUpdateDialog(LoginActivity.this, downloadUrl, updateContent, forceInstall);
            }
        } else {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    /**
     * Opens this app's own install-from-unknown-sources settings page. The result comes back to
     * onActivityResult under 7006, which re-reads the real permission state through
     * checkUpdatePermissions.
     */
    private void openUnknownSourcesSettings(DialogInterface dialog, int which) {
        dialog.cancel();
        Uri uri = Uri.parse("package:" + this.getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
        startActivityForResult(intent, 7006);
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When Android will no longer show the system prompt, the only route left is the app
        // settings screen, so a settings dialog replaces the toast.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRationale(R.string.message_permission_failed).setNegativeButton(R.string.bt_cancel).setPositiveButton(R.string.bt_setting).build().show();
        } else {
            Toast.makeText(this, "必要的权限被拒绝", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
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
        binding = LoginPageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());

        // The background fades from transparent at the top to a dark blue at the bottom, covering
        // the whole root layout.
        int[] colors = {Color.TRANSPARENT, Color.parseColor("#0D3692")};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        binding.getRootLayout().setBackground(gradientDrawable);

        requestPermissionsToSavePic();

        // Prefills the form from preferences. Both login paths store an empty password, so the
        // branch that switches to password mode runs only if a non-empty password was saved some
        // other way.
        PrefsStore store = new PrefsStore(this);
        String username = store.get("username", "").toString();
        String password = store.get("password", "").toString();
        binding.editUserName.setText(username);
        binding.editPassword.setText(password);
        if(!password.isEmpty()) {
            binding.linPassword.setVisibility(View.VISIBLE);
            binding.verifyCodeView.setVisibility(View.GONE);
            binding.switchLoginMode.setText("使用验证码登录");
        }
        // The visibility of the password row decides which login runs, so the switch button below
        // is the single source of the current mode.
        binding.btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 密码登陆
                if (binding.linPassword.getVisibility() == View.VISIBLE) {
                    loginWithPassword();
                } else {
                    loginWithSmsCode(); // 短信登陆
                }
            }
        });
        binding.switchLoginMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (binding.linPassword.getVisibility() == View.VISIBLE) {
                    binding.linPassword.setVisibility(View.GONE);
                    binding.verifyCodeView.setVisibility(View.VISIBLE);
                    binding.switchLoginMode.setText("使用密码登录");
                    // SMS mode reuses the username field for the phone number, so only the hint
                    // changes and the typed text is kept.
                    binding.editUserName.setHint("请输入手机号码");
                } else {
                    binding.editUserName.setHint("请输入用户名");
                    binding.linPassword.setVisibility(View.VISIBLE);
                    binding.verifyCodeView.setVisibility(View.GONE);
                    binding.switchLoginMode.setText("使用验证码登录");
                }
            }
        });
        binding.sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is checked for emptiness first, then for format through
                // PhoneUtils; only a number that passes both reaches the server.
                if(binding.editUserName.getText().toString().trim().isEmpty() ) {
                    ToastUtils.showToast("请输入手机号码");
                    return;
                }
                if(!PhoneUtils.isValidPhone(binding.editUserName.getText().toString().trim())) {
                    ToastUtils.showToast("请输入正确手机号码");
                    return;
                }
                requestVerifyCode();
            }
        });
        binding.forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage("忘记密码");
            }
        });
        binding.logo.setVisibility(View.VISIBLE);
        // A stored session counts as logged in without any server check: the token is handed to
        // the application and the home page opens at once. The version check then runs only on the
        // login path.
        String session = store.get("session","").toString();
        if(!session.isEmpty()) {
            MainApplication.getInstance().setToken(session);
            jumpToHome();
        } else {
            checkAppVersion();
        }

        binding.btnSetHost.setVisibility(View.GONE);
        // A long press on the title opens a fixed diagnostics page in PadWebActivity. Returning
        // false lets the long click propagate further.
        binding.title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(LoginActivity.this, PadWebActivity.class);
                intent.putExtra("url", "http://debugtbs.qq.com/");
                startActivity(intent);
                return false;
            }
        });
    }

    /**
     * The loading dialog is hidden in every outcome. On code 200 the button is made unclickable
     * and the countdown restarts it; any other code shows the server message and leaves the button
     * usable.
     */
    private void requestVerifyCode() {
        ApiClient.getService()
                .sendVerifyCode(binding.editUserName.getText().toString().trim())
                .compose(RxSchedulers.applySchedulers(this, true, "正在获取验证码"))
                .subscribe(new BaseSubscriber<SimpleReturnData>() {
                    @Override
                    public void onSuccess(SimpleReturnData data) {
                        hideLoadingDialog();
                        if(data.getCode() == 200) {
                            ToastUtils.showToast("短信已下发");
                            binding.sendVerifyCode.setClickable(false);
                            startCountDown();
                        } else {
                            ToastUtils.showToast(data.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoadingDialog();
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        hideLoadingDialog();
                    }
                });

    }

    /**
     * Both fields are required. The values are read again from the views for the request, and they
     * match the trimmed locals checked here.
     */
    private void loginWithSmsCode() {
        String phone = binding.editUserName.getText().toString().trim();
        String code = binding.editVerifyCode.getText().toString().trim();
        if(phone.isEmpty()) {
            ToastUtils.showToast("请输入手机号码");
            return;
        }
        if(code.isEmpty()) {
            ToastUtils.showToast("请输入验证码");
            return;
        }
        ApiClient.getService()
                .validCodeLogin(binding.editUserName.getText().toString().trim(), binding.editVerifyCode.getText().toString().trim())
                .compose(RxSchedulers.applySchedulers(this, true, "登录中..."))
                .subscribe(new BaseSubscriber<SimpleReturnData>() {
                    @Override
                    public void onSuccess(SimpleReturnData data) {
                        // On code 200 the data field holds the session token. The timer is
                        // cancelled so its ticks stop writing to the button; the username and
                        // session are saved and the stored password cleared, so the next launch
                        // logs in automatically.
                        if(data.getCode() == 200) {
                            String session = data.getData();
                            MainApplication.getInstance().setToken(session);
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            PrefsStore store = new PrefsStore(LoginActivity.this);
                            store.put("username", binding.editUserName.getText().toString().trim());
                            store.put("password", "");
                            store.put("session", session);
                            jumpToHome();
                            // The button text and clickability are restored after jumpToHome has
                            // already called finish; they only reset the views of a closing
                            // screen.
                            binding.sendVerifyCode.setText("获取验证码");
                            binding.sendVerifyCode.setClickable(true);
                        } else {
                            ToastUtils.showToast(data.getMsg());
                        }
                    }
                });
    }


    @Override
    protected void onDestroy() {
        // Cancelling here keeps onTick/onFinish from touching the views after the activity is
        // gone.
        super.onDestroy();
        Log.d("TAGA", "onDestroy: ");
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void startCountDown() {
        // Runs 60000 ms with a tick every 1000 ms. The label is whole seconds by integer division,
        // so for example 59987 ms left shows "59 s". onFinish re-enables the button with a resend
        // label.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                binding.sendVerifyCode.setText(millisUntilFinished / 1000 + " s");
            }

            @Override
            public void onFinish() {
                binding.sendVerifyCode.setText("再次获取");
                binding.sendVerifyCode.setClickable(true);
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the unknown-sources settings page gives no useful result code, so the
        // whole permission check is repeated against the platform's current state.
        if (requestCode == 7006) {
            checkUpdatePermissions();
        }
    }

    /**
     * Runs without a loading dialog. A "401" code goes to onSessionExpired; a "200" with data
     * saves url, force flag and notes into fields. Only when VersionUtil says the reported number
     * needs an update and the URL is non-empty does the permission check start.
     */
    private void checkAppVersion() {
        ApiClient.getService()
                .checkVersion("http://api.service.example/app-service/app/version/last/YOUR_APP_ID")
                .compose(RxSchedulers.applySchedulers(this, false, ""))
                .subscribe(new BaseSubscriber<NewVersionModel>() {
                    @Override
                    public void onSuccess(NewVersionModel newVersionModel) {
                        if (newVersionModel == null) return;
                        if (newVersionModel.getCode().equals("401")) {
                            onSessionExpired();
                            return;
                        }
                        if (newVersionModel.getCode().equals("200") && newVersionModel.getData() != null) {
                            downloadUrl = newVersionModel.getData().getUrl();
                            forceInstall = newVersionModel.getData().getForceInstall();
                            updateContent = newVersionModel.getData().getContent();
                            boolean hasUpdate = VersionUtil.needUpdate(newVersionModel.getData().getNumber());
                            if (hasUpdate && !TextUtils.isEmpty(downloadUrl))
                                checkUpdatePermissions();
                        }
                    }
                });
    }


    /**
     * Reached from checkAppVersion, from onActivityResult(7006), and again by EasyPermissions once
     * storage (7001) is granted. Each entry re-reads both permissions, so the dialog appears only
     * when both hold at the same time.
     */
    @AfterPermissionGranted(7001)
    public void checkUpdatePermissions() {
        // Below Android M no runtime permissions exist, so the dialog is shown directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showUpdateDialog(LoginActivity.this, downloadUrl, updateContent, forceInstall);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasStoragePermission = EasyPermissions.hasPermissions(this, Permissions.STORAGE);
        }
        // Install permission is queried only on Android O and newer; on older versions the field
        // keeps its prior value, true by default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canInstallPackages = getPackageManager().canRequestPackageInstalls();
        }
        // Both requests may be issued in the same call when both are missing; each returns through
        // its own code (7001 or 7006) and leads back here or to the dialog.
        if (!hasStoragePermission) {
            requestStoragePermission();
        }
        if (!canInstallPackages) {
            requestInstallPermission();
        }
        if (canInstallPackages && hasStoragePermission) {
            showUpdateDialog(LoginActivity.this, downloadUrl, updateContent, forceInstall);
        }
    }

    private void requestStoragePermission() {
        EasyPermissions.requestPermissions(this, getString(R.string.message_permission_storage), 7001, Permissions.STORAGE);
    }

    private void requestInstallPermission() {
        ActivityCompat.requestPermissions(this, Permissions.INSTALL_PACKAGES, 7006);
    }

    protected void showUpdateDialog(Context context, String url, String content, int forceInstall) {
        // An empty URL means there is nothing to download, so no dialog and no clearing of
        // preferences.
        if (TextUtils.isEmpty(url)) return;

        // The "apk" preferences are wiped with commit, which writes synchronously, before the
        // dialog appears, so any earlier download state is gone by the time the user can press a
        // button.
        SharedPreferences.Editor editor = SharedPrefsUtils.getEditor(LoginActivity.this, "apk");
        editor.clear();
        editor.commit();

        // The dialog and its listeners are created once. The url, content and forceInstall
        // captured by the buttons come from the first call, while the cancel behavior set below
        // follows each call's forceInstall.
        if (updateDialog == null) {
            updateDialog = new AlertDialog.Builder(this)
                                   .setTitle("发现新版本，是否更新版本？")
                                   .setMessage("版本更新内容:\n\n" + content)
                                   .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           dialog.dismiss();
                                           // The download itself is left to VersionUpdateService,
                                           // which receives the URL as the "url" extra.
                                           Intent intent = new Intent(context, VersionUpdateService.class);
                                           intent.putExtra("url", url);
                                           startService(intent);
                                       }
                                   })
                                   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           dialog.cancel();
                                           // With forceInstall 1, declining the update closes this
                                           // screen instead of letting the user continue.
                                           if (forceInstall == 1) {
                                               finish();
                                           }
                                       }
                                   }).create();
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
        }
        // 0 lets back or an outside tap dismiss the dialog; any other value, such as 1, makes the
        // buttons the only way out.
        if (forceInstall == 0) {
            updateDialog.setCancelable(true);
            updateDialog.setCanceledOnTouchOutside(true);
        } else {
            updateDialog.setCancelable(false);
            updateDialog.setCanceledOnTouchOutside(false);
        }
        updateDialog.show();
    }

    private void loginWithPassword() {
        String username = binding.editUserName.getText().toString().trim();
        String password = binding.editPassword.getText().toString().trim();
        if(username.isEmpty()) {
            ToastUtils.showToast("请输入用户名");
            return;
        }
        if(password.isEmpty()) {
            ToastUtils.showToast("请输入密码");
            return;
        }
        // The credentials are sent as a JSON object with "username" and "password" keys,
        // serialized by Gson into a UTF-8 JSON request body.
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        Gson gson = new Gson();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), gson.toJson(params));
        ApiClient.getService().loginWithPassword(body)
                .compose(RxSchedulers.applySchedulers(this, true, "登录中..."))
                .subscribe(new BaseSubscriber<LoginBean>() {
                    @Override
                    public void onSuccess(LoginBean loginBean) {
                        // The username is stored and the stored password cleared before the code
                        // is checked, so even a failed attempt prefills the username next time.
                        PrefsStore store = new PrefsStore(LoginActivity.this);
                        store.put("username", username);
                        store.put("password", "");
                        if(loginBean.getCode() == 200) {
                            String token = loginBean.getData();
                            MainApplication.getInstance().setToken(token);
                            store.put("session", token);
                            jumpToHome();
                        } else if (loginBean.getCode() == 40001) {
                            AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
                                    .setMessage(loginBean.getMsg())
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            openWebPage("修改密码");
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            alertDialog.show();
                        } else{
                            ToastUtils.showToast(loginBean.getMsg());
                        }
                    }

                    // Hides the loading dialog shown by applySchedulers with the "登录中..." text
                    // once the request stream ends.
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Only the title varies between callers; the URL and the "logic" flag are the same for forgot
     * and change password.
     */
    private void openWebPage(String title) {
        Intent intent = new Intent(LoginActivity.this, FeiBoWebActivity.class);
        intent.putExtra("url", "https://portal.service.example/h5/portal/forgotPassword")
                .putExtra("logic", true)
                .putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Opens the home page in FeiBoWebActivity with verification and version checking on and its
     * title bar hidden. It then finishes this activity so back navigation does not return to the
     * login form.
     */
    private void jumpToHome() {
        Log.d("LOADTIME", "JUMP START: ");
        Intent intent = new Intent(this, FeiBoWebActivity.class);
        intent.putExtra("verify", true);
        intent.putExtra("checkVersion", true);
        intent.putExtra("showTitle", false);
        intent.putExtra("url", "https://home.service.example/h5/home");
        this.startActivity(intent);
        this.finish();
        Log.d("LOADTIME", "JUMP END: ");
    }
}
