/*
 * Builds and posts a single notification through chained calls. init must run first: it records
 * the notification id and channel id, creates the channel on Android 8.0 and up, and makes the
 * NotificationCompat.Builder that the setters, show and the progress methods all write to. Before
 * init, builder is null. show, setProgress and updateProgress each rebuild and post under the same
 * id, so a later call replaces the shown notification instead of adding one.
 */
package com.alvenex.zhangjinggao.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class NotificationHelper extends ContextWrapper {

    /**
     * Set by init; on 8.0 and up it names both the channel that is created and the channel the
     * builder posts to.
     */
    private String channelId; // 合法的渠道id
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Bitmap largeIcon;
    private int notificationId;

    public NotificationHelper(Context context) {
        super(context);
    }

    public NotificationHelper setSmallIcon(int smallIcon) {
        builder.setSmallIcon(smallIcon);
        return this;
    }

    public NotificationHelper setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        builder.setLargeIcon(largeIcon);
        return this;
    }

    public NotificationHelper setTitle(String title) {
        builder.setContentTitle(title);
        return this;
    }

    public NotificationHelper setContent(String content) {
        builder.setContentText(content);
        return this;
    }

    /**
     * 创建渠道（如果需要适配8.0）
     */
    private void createChannel(String channelName, boolean enableSound, boolean enableVibration, Uri soundUri) {
        // Only called on 8.0 and up, where NotificationChannel exists. Vibration is switched on
        // first and then silenced with a single-zero pattern when not wanted. With sound on and no
        // URI, the channel keeps the default sound.
        NotificationChannel channel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(true);
        // 是否启用震动
        if (!enableVibration) {
            channel.setVibrationPattern(new long[]{0});
        }
        // 是否启用声音
        if (!enableSound) {
            channel.setSound(null, null);
        }
        // 设置自定义的声音路径
        else if (soundUri != null) {
            channel.setSound(soundUri, new AudioAttributes.Builder().build());
        }
        // Creating a channel whose id already exists does not change its sound or vibration, so
        // different flags only take effect under a new channel id.
        getNotificationManager().createNotificationChannel(channel);
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            // Below 8.0 no channel is made, so the first call that needs the manager fills it.
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private NotificationCompat.Builder createBuilder() {
        return new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setAutoCancel(true); // 设置点击通知之后是否移除通知
    }

    private NotificationCompat.Builder createBuilderWithoutChannel() {
        // A null channel id is accepted below 8.0, where channels play no part.
        return new NotificationCompat.Builder(getApplicationContext(), (String) null)
                .setAutoCancel(true); // 设置点击通知之后是否移除通知
    }

    /**
     * @param channelId       渠道id
     * @param channelName     渠道名称
     * @param enableSound     是否播放声音
     * @param enableVibration 是否震动
     */
    public NotificationHelper init(int notificationId, String channelId, String channelName,
                                   boolean enableSound, boolean enableVibration, Uri soundUri) {
        // The id is kept so that show, cancel and the progress updates all target the same
        // notification.
        this.notificationId = notificationId;
        this.channelId = channelId;
        // On 8.0 and up the channel decides sound and vibration. Below it, the defaults set next
        // do: sound on with vibration off gives DEFAULT_SOUND alone, and both off gives 0.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0以上的系统需要额外的配置，配置对象就是NotificationChannel
            createChannel(channelName, enableSound, enableVibration, soundUri);
            builder = createBuilder();
        } else {
            builder = createBuilderWithoutChannel();
        }
        // 设置通知的提醒方式: below 8.0 the sound and vibration come from these defaults
        builder.setDefaults((enableSound ? Notification.DEFAULT_SOUND : 0) | (enableVibration ? Notification.DEFAULT_VIBRATE : 0));
        return this;
    }

    public NotificationHelper show() {
        Log.d("sglei-notify", "id = " + notificationId);
        // build() makes a new Notification from the builder's current title, text, icons and
        // progress each time.
        getNotificationManager().notify(notificationId, builder.build());
        return this;
    }

    public void cancel() {
        // Removes whatever was posted under the id given to init.
        getNotificationManager().cancel(notificationId);
    }

    public void setProgress(int max, int progress, boolean indeterminate) {
        // Reposting under the same id updates the shown bar in place; with indeterminate true the
        // bar animates and max and progress are not used.
        builder.setProgress(max, progress, indeterminate);
        getNotificationManager().notify(notificationId, builder.build());
    }

    public void updateProgress(String text, int max, int progress, boolean indeterminate) {

        // An empty or null text keeps the previous content text.
        if (!TextUtils.isEmpty(text)) {
            builder.setContentText(text);
        }
        builder.setProgress(max, progress, indeterminate);
        getNotificationManager().notify(notificationId, builder.build());

    }
}
