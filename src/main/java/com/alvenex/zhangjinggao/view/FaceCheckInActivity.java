/*
 * Runs a face check-in screen. The front camera feeds a face detection manager, and each tracked
 * face is outlined on a transparent texture overlay. After 20 tracked frames, a cropped face is
 * sent on the EventBus as a base64 JPEG data URL. Results come back as PersonInfoHolder events or
 * 1004 handler messages; each shows the person panel, which message 1003 hides one second later.
 * onCreate wires the views and posts 1001 to start detection, onStop stops detection and recycles
 * bitmaps, and onResume restarts detection only after such a stop.
 */
package com.alvenex.zhangjinggao.view;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.baidu.aip.face.CameraImageSource;
import com.baidu.aip.face.DetectRegionProcessor;
import com.baidu.aip.face.FaceDetectManager;
import com.baidu.aip.face.FaceFilter;
import com.baidu.aip.face.PreviewView;
import com.baidu.aip.face.camera.ICameraControl;
import com.baidu.idl.facesdk.FaceInfo;
import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.util.BitmapLoader;
import com.alvenex.zhangjinggao.util.BrightnessUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;

import app.data.DataHolder;
import app.binding.FaceCheckInBinding;
import com.baidu.aip.ImageFrame;
import app.model.Base64Payload;
import app.model.PersonInfoHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * 人脸识别考勤机页面
 */
public class FaceCheckInActivity extends BaseActivity {

    private FaceCheckInBinding binding;

    // 人脸检测管理类
    private FaceDetectManager faceSdkManager;

    private PreviewView previewView;
    private TextureView textureView; // 画人脸框

    private ImageView closeIv;

    /**
     * Set in onStop so that onResume restarts detection only after a real stop; the first start
     * after onCreate comes from message 1001 instead.
     */
    private boolean needRestart = false;
    /**
     * restartDetection sets this processor's region to the full screen before starting the
     * manager.
     */
    private DetectRegionProcessor detectRegionProcessor = new DetectRegionProcessor();

    private Paint paint = new Paint();

    /**
     * Every bitmap in this list is recycled in onStop, and the list is then emptied.
     */
    private List<Bitmap> bitmapList = new ArrayList<>();

    /**
     * Replaced in onCreate by a CheckInHandler, so the delayed 1003 messages and the faceSender
     * posts all go through that handler.
     */
    private Handler handler = new Handler();

    /**
     * Counts frames drawn with a face. A send is allowed once it reaches 20, and faceSender resets
     * it to 0.
     */
    private int faceIndex = 0;

    private int screenWidth;

    private int screenHeight;

    /**
     * Border width in pixels, replaced from a dimension resource in initDisplayMetrics.
     */
    private int faceThick = 2;

    /**
     * A daemon timer; the only call made on it is cancel in onDestroy.
     */
    private Timer backgroundScannerTimer = new Timer(true);

    /**
     * True from the moment a face is queued until faceSender finishes, so later frames are drawn
     * but do not queue another send.
     */
    private boolean sendingFace = false;

    private boolean isVideo = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonInfoHolder event) {
        DataHolder dataHolder = event.getPersonInfo();

        binding.relInfo.setVisibility(View.VISIBLE);
        binding.postName.setText(dataHolder.getName());
        binding.departmentName.setText(dataHolder.getValue());
        binding.time.setText(dataHolder.getType());
        handler.sendEmptyMessageDelayed(1003, 1000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = FaceCheckInBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());

        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        binding.webContent.setWebViewClient(new WebViewClient());
        binding.webContent.setWebChromeClient(new WebChromeClient());
        binding.webContent.getSettings().setJavaScriptEnabled(true);

        // 初始化人脸识别管理类
        faceSdkManager = new FaceDetectManager(this);

        // The screen size must be known before message 1001 reaches restartDetection, which uses
        // it as the detection rectangle.
        initDisplayMetrics();
        //初始化控件和布局
        initViews();

        // 开启延时任务
        handler = new CheckInHandler(this);
        // 开始检测人脸
        handler.sendEmptyMessage(1001);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needRestart) {
            // 重启人脸检测
            faceSdkManager.start();
            needRestart = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 停止人脸检测
        faceSdkManager.stop();
        needRestart = true;

        // 释放Face bitmap 内存
        for (int i = 0, size = bitmapList.size(); i < size; i++) {
            Bitmap bitmap = bitmapList.get(i);
            // Skips null entries and entries already recycled, so recycle runs at most once per
            // bitmap.
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmapList.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (backgroundScannerTimer != null) {
            backgroundScannerTimer.cancel();
        }

        // Pairs with the register in onCreate, so EventBus stops delivering events to this
        // activity once it is destroyed.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    private void initDisplayMetrics() {

        WindowManager manager = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        // Pixel size of the default display, used later as the full-screen detection rectangle.
        screenHeight = metrics.heightPixels;

        // 人脸框边框宽度
        faceThick = getResources().getDimensionPixelSize(R.dimen.sp_1);
    }

    /**
     * 构造布局
     */
    private void initViews() {
        previewView = findViewById(R.id.preview_view);
        textureView = findViewById(R.id.texture_view); //用于绘制人脸框的view
        // A non-opaque surface lets the preview beneath show around the drawn frames, since each
        // draw clears the canvas to transparent.
        textureView.setOpaque(false);
        textureView.setKeepScreenOn(true);

        // 相机控制类
        CameraImageSource previewFrameHelper = new CameraImageSource(FaceCheckInActivity.this);
        previewFrameHelper.setPreviewView(previewView);

        // Frames from the camera helper become the input of the detection manager.
        faceSdkManager.setImageSource(previewFrameHelper);

        // 人脸检测结果回调
        faceSdkManager.setOnFaceDetectListener(new FaceDetectManager.OnFaceDetectListener() {
            @Override
            public void onDetectFace(int type, FaceInfo[] infos, ImageFrame originImg) {

            }
        });

        // 设置人脸跟踪回调
        faceSdkManager.setOnTrackListener(new FaceFilter.OnTrackListener() {
            @Override
            public void onTrack(final FaceFilter.TrackedModel faceTrackResult) {
                // Drawing is posted to the UI thread, so each tracked result is drawn there, one
                // after another.
                FaceCheckInActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        drawFaceFrame(faceTrackResult);
                    }
                });
            }
        });

        // 相机权限回调
        previewFrameHelper.getCameraControl().setPermissionCallback(new com.baidu.aip.face.camera.PermissionCallback() {
            @Override
            public boolean onRequestPermission() {
                // Requests the camera permission with request code 100 and tells the camera
                // control the request was made.
                ActivityCompat.requestPermissions(FaceCheckInActivity.this,
                        new String[]{Manifest.permission.CAMERA}, 100);
                return true;
            }
        });
        previewFrameHelper.getCameraControl().setPreviewView(previewView);

        faceSdkManager.addPreProcessor(detectRegionProcessor);

        // In portrait the preview is scaled to the view's width; in landscape, to its height.
        boolean screenPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (screenPortrait) {
            previewView.setScaleType(PreviewView.ScaleType.FIT_WIDTH);
        } else {
            previewView.setScaleType(PreviewView.ScaleType.FIT_HEIGHT);
        }
        // The current display rotation is handed to the camera control so the preview matches the
        // screen orientation.
        int screenRotation = getWindowManager().getDefaultDisplay().getRotation();
        previewFrameHelper.getCameraControl().setDisplayOrientation(screenRotation);

        configureCamera(previewFrameHelper);

        closeIv = findViewById(R.id.closeIv);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 增加屏幕亮度
        ensureScreenBrightness();

        // 初始化画笔
        initPaint();
    }

    /**
     * 增加屏幕亮度
     */
    private void ensureScreenBrightness() {

        // 当系统亮度小于200时，将屏幕亮度设置为200
        int brightness = BrightnessUtils.getBrightness(this);

        // Brightness is only ever raised: a level of 150 becomes 200, while 230 is left unchanged.
        if(brightness < 200) {
            BrightnessUtils.setBrightness(this, 200);
        }
    }

    /**
     * 重启人脸检测
     */
    private void restartDetection() {
        // 检测区域为整个屏幕
        RectF rect = new RectF(0, 0, screenWidth, screenHeight);
        detectRegionProcessor.setDetectedRect(rect);

        //继续识别
        faceSdkManager.start();
    }

    /**
     * 画笔
     */
    private void initPaint() {
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 绘制人脸框。
     *
     * @param trackedFace 当前帧回传信息的人脸
     */
    private void drawFaceFrame(FaceFilter.TrackedModel trackedFace) {
        // lockCanvas gives null when the surface isn't ready; the frame is then skipped and
        // nothing needs unlocking.
        Canvas canvas = textureView.lockCanvas();
        if (canvas == null) {
            return;
        }
        // 清空canvas
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (trackedFace != null) {
            FaceInfo faceInfo = trackedFace.getInfo();

            // The box is a square around the face center, spanning w*3/5 plus 2 pixels on each
            // side. The w*3/5 part uses integer division, so w = 100 gives 60 + 2 = 62 per side, a
            // 124-pixel square, before it is mapped onto the preview.
            int w = faceInfo.mWidth;

            float padding = 2;  // 人脸框偏移量

            trackedFace.getImageFrame().retain();

            // 绘制人脸框
            RectF rectOri = new RectF(faceInfo.mCenter_x - padding - w * 3 / 5,
                    faceInfo.mCenter_y - padding - w * 3 / 5,
                    faceInfo.mCenter_x + padding + w * 3 / 5,
                    faceInfo.mCenter_y + padding + w * 3 / 5);
            previewView.mapFromOriginalRect(rectOri);
            paint.setStrokeWidth(faceThick);
            paint.setAntiAlias(true);
            canvas.drawRect(rectOri, paint);

            if (trackedFace.meetCriteria()) {
                paint.setColor(Color.GREEN);
            }

            faceIndex++;
            Log.d("___________________Sss", "add face index is:" + faceIndex);
            // Whichever way the method returns, the canvas must be unlocked and posted, or the
            // texture surface stays locked.
            if (sendingFace || faceIndex < 20) {
                // 识别人脸满足20次才把此次传到后台对比
                textureView.unlockCanvasAndPost(canvas);
                return;
            }

            // 取人脸图片，延时发送
            Bitmap faceBitmap = trackedFace.cropFace();
            if(faceBitmap != null) {
                sendingFace = true;
                // The bitmap travels through the extras map. faceSender runs on the handler 100 ms
                // later and reads it from there.
                extras.put("face", faceBitmap);
                handler.postDelayed(faceSender, 100);
            } else {
                sendingFace = false;
            }

        }
        // 提交绘制
        textureView.unlockCanvasAndPost(canvas);
    }

    /**
     * 配置前后摄像头
     */
    private void configureCamera(CameraImageSource previewFrameHelper) {
        // The front camera is always selected.
        previewFrameHelper.getCameraControl().setCameraFacing(ICameraControl.CAMERA_FACING_FRONT);
    }

    /**
     * 1001 starts detection over the whole screen, and 1003 hides the person panel. 1004 shows
     * postName, departmentName and time from the HashMap in msg.obj, then schedules 1003 for 1000
     * ms later.
     */
    private class CheckInHandler extends Handler {

        private WeakReference<FaceCheckInActivity> activityRef;

        public CheckInHandler(FaceCheckInActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity is held through a weak reference, so messages that arrive after it has
            // been collected are dropped.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            FaceCheckInActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg == null) {
                return;
            }

            switch (msg.what) {
                case 1001:
                    //重设检测区域，进行检测
                    activity.restartDetection();
                    break;
                case 1003:
                    binding.relInfo.setVisibility(View.GONE);
                    break;
                case 1004:
                    binding.relInfo.setVisibility(View.VISIBLE);
                    // All three keys must be present; a missing key makes toString throw
                    // NullPointerException on the main thread.
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                    binding.postName.setText(hashMap.get("postName").toString());
                    binding.departmentName.setText(hashMap.get("departmentName").toString());
                    binding.time.setText(hashMap.get("time").toString());
                    handler.sendEmptyMessageDelayed(1003, 1000);
                    break;
            }

        }
    }

    /**
     * Holds the newest cropped face under "face" for faceSender. Each send overwrites the previous
     * entry.
     */
    HashMap<String, Object> extras = new HashMap<>();
    Runnable faceSender = new Runnable() {
        @Override
        public void run() {

            // The face is encoded and posted with a JPEG data URL prefix. The counter then resets,
            // so 20 more tracked frames are needed before the next send.
            String b64encode = BitmapLoader.bitmapToBase64((Bitmap) extras.get("face"), 100);

            org.greenrobot.eventbus.EventBus.getDefault().post(new Base64Payload("data:image/jpeg;base64," + b64encode));
            faceIndex = 0;

            sendingFace = false;
        }
    };
}
