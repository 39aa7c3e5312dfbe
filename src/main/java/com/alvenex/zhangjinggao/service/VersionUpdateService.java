/*
 * Downloads an APK from the "url" extra of the start intent, shows its progress in a notification,
 * then hands the file to the system installer. onStartCommand creates the handler and calls
 * startDownload. The FileDownloader listener updates the notification and posts SUCCESS or FAILURE
 * to the handler. handleMessage then launches the install screen or shows a toast, and it stops
 * the service in both cases. The handler must exist before the download starts, because every
 * result is relayed through it.
 */
package com.alvenex.zhangjinggao.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import app.config.FaceSdkConfig;

import app.net.CallbackListener;
import app.net.FileDownloader;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.util.NotificationHelper;
import com.alvenex.zhangjinggao.util.ToastUtils;

/**
 * 版本升级
 */
public class VersionUpdateService extends Service implements Handler.Callback {

    /**
     * Message codes sent from the download listener to handleMessage; a SUCCESS message carries
     * the file uri under the key "uri".
     */
    private static final int SUCCESS = 0x1002;
    private static final int FAILURE = 0x1003;

    private Handler handler;
    private int iconResId;
    private Bitmap logoBitmap;
    private String title = null;

    //消息栏下载助手
    private NotificationHelper downloadNotification;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("url");
        // Handler(Callback) binds to the looper of the calling thread, so handleMessage runs on
        // the thread that received onStartCommand.
        handler = new Handler(this);
        // A null or empty url stops the service at once, and no download or notification is
        // created.
        if (TextUtils.isEmpty(url)) {
            stopSelf();
        } else {
            ToastUtils.showToast("正在下载...");
            startDownload(url);
        }
        return START_NOT_STICKY;// 只要 service 被销毁，就不会再重启
    }

    private void startDownload(String url) {
        title = "智慧交建";
        logoBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_logo_dx);
        iconResId = R.drawable.icon_logo_dx;
        downloadNotification = new NotificationHelper(this);
        // Builds notification 8193 on a channel whose id is the package name followed by
        // "download", and starts its progress bar at 0 of 100.
        downloadNotification.init(8193, getPackageName() + "download", "download", false, false, Uri.parse("android.resource://" + getPackageName() + "/raw/paizhao")).setTitle(title).setContent("正在下载").setSmallIcon(iconResId).setLargeIcon(logoBitmap).show().setProgress(100, 0, false);
        FileDownloader.getInstance().download(getContentResolver(), url, FaceSdkConfig.getApkDirectory(), new CallbackListener() {
            @Override
            public void onSuccess(String uri) {
                if (downloadNotification != null) {
                    downloadNotification.updateProgress("下载完成", 0, 0, true);
                }
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("uri", uri);
                message.setData(bundle);
                message.what = SUCCESS;
                handler.sendMessage(message);
            }

            @Override
            public void onCode(int progress) {
                // Only even percentages reach the notification, which halves its updates: 37 is
                // skipped and 38 is shown.
                if (progress % 2 != 0) {
                    return;
                }
                if (downloadNotification != null) {
                    downloadNotification.updateProgress("下载" + progress + "%", 100, progress, false);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (downloadNotification != null) {
                    downloadNotification.updateProgress("下载失败：" + msg, 0, 0, true);
                }
                handler.sendEmptyMessage(FAILURE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS:
                // Parses back the uri string that onSuccess stored in the bundle.
                Uri uri = Uri.parse(msg.getData().getString("uri"));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API 24 on, this gives the installer temporary read access to the
                    // downloaded file's uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时权限
                }
                // Uses the APK MIME type so that the system package installer opens the file.
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(intent);
                if (downloadNotification != null) {
                    downloadNotification.cancel();
                }
                stopSelf();
                break;
            case FAILURE:
                Toast.makeText(this, "文件下载失败，请检查网络设置", Toast.LENGTH_LONG).show();
                stopSelf();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; its default does
        // nothing.
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
