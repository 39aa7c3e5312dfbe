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

import com.baidu.aip.face.b_2;
import com.baidu.aip.face.c_2;
import com.baidu.aip.face.e_2;
import com.baidu.aip.face.f_2;
import com.baidu.aip.face.j_2;
import com.baidu.idl.facesdk.FaceInfo;
import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.util.BitmapLoader;
import com.alvenex.zhangjinggao.util.BrightnessUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;

import app.data.DataHolder;
import app.binding.FaceCheckInBinding;
import image.ImageFrame;
import app.model.Base64Payload;
import app.model.PersonInfoHolder;
import timer.TimerHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.m_2;

/**
 * 人脸识别考勤机页面
 */
public class FaceCheckInActivity extends BaseActivity {

    private FaceCheckInBinding binding;

    // 人脸检测管理类
    private e_2 faceSdkManager;

    private j_2 previewView;
    private TextureView textureView; // 画人脸框

    private ImageView closeIv;

    private boolean needRestart = false;
    private c_2 faceFrameView = new c_2();

    private Paint paint = new Paint();

    private List<Bitmap> bitmapList = new ArrayList<>();

    private Handler handler = new Handler();

    private int faceIndex = 0;

    private int screenWidth;

    private int screenHeight;

    private int faceThick = 2;

    private TimerHelper backgroundScannerTimer = new TimerHelper();

    private boolean backGetSocket = false;

    private boolean isVideo = true;

    @m_2(a = ThreadMode.MAIN)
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

        org.greenrobot.eventbus.c_2.a().a(this);

        binding.webContent.setWebViewClient(new WebViewClient());
        binding.webContent.setWebChromeClient(new WebChromeClient());
        binding.webContent.getSettings().setJavaScriptEnabled(true);

        // 初始化人脸识别管理类
        faceSdkManager = new e_2(this);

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
            faceSdkManager.b();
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
        faceSdkManager.c();
        needRestart = true;

        // 释放Face bitmap 内存
        for (int i = 0, size = bitmapList.size(); i < size; i++) {
            Bitmap bitmap = bitmapList.get(i);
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

        org.greenrobot.eventbus.c_2.a().b(this);
    }

    private void initDisplayMetrics() {

        WindowManager manager = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // 人脸框边框宽度
        faceThick = getResources().getDimensionPixelSize(R.dimen.sp_1);
    }

    /**
     * 构造布局
     */
    private void initViews() {
        previewView = (j_2) findViewById(R.id.preview_view);
        textureView = (TextureView) findViewById(R.id.texture_view); //用于绘制人脸框的view
        textureView.setOpaque(false);
        textureView.setKeepScreenOn(true);

        // 相机控制类
        b_2 previewFrameHelper = new b_2(FaceCheckInActivity.this);
        previewFrameHelper.a(previewView);

        faceSdkManager.a(previewFrameHelper);

        // 人脸检测结果回调
        faceSdkManager.a(new e_2.a_2() {
            @Override
            public void a(int type, FaceInfo[] infos, ImageFrame originImg) {

            }
        });

        // 设置人脸跟踪回调
        faceSdkManager.a(new f_2.b_2() {
            @Override
            public void a(final f_2.c_2 faceTrackResult) {
                FaceCheckInActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        drawFaceFrame(faceTrackResult);
                    }
                });
            }
        });

        // 相机权限回调
        previewFrameHelper.a().a(new com.baidu.aip.face.camera.c_2() {
            @Override
            public boolean a() {
                ActivityCompat.requestPermissions(FaceCheckInActivity.this,
                        new String[]{Manifest.permission.CAMERA}, 100);
                return true;
            }
        });
        previewFrameHelper.a().a(previewView);

        faceSdkManager.a(faceFrameView);

        boolean screenPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (screenPortrait) {
            previewView.setScaleType(j_2.a_2.FIT_WIDTH);
        } else {
            previewView.setScaleType(j_2.a_2.FIT_HEIGHT);
        }
        int screenRotaiton = getWindowManager().getDefaultDisplay().getRotation();
        previewFrameHelper.a().a(screenRotaiton);

        configureCamera(previewFrameHelper);

        closeIv = (ImageView) findViewById(R.id.closeIv);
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
        faceFrameView.a(rect);

        //继续识别
        faceSdkManager.b();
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
    private void drawFaceFrame(f_2.c_2 trackedFace) {
        Canvas canvas = textureView.lockCanvas();
        if (canvas == null) {
            return;
        }
        // 清空canvas
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (trackedFace != null) {
            FaceInfo faceInfo = trackedFace.f();

            int w = faceInfo.mWidth;

            float padding = 2;  // 人脸框偏移量

            trackedFace.a().e();

            // 绘制人脸框
            RectF rectOri = new RectF(faceInfo.mCenter_x - padding - w * 3 / 5,
                    faceInfo.mCenter_y - padding - w * 3 / 5,
                    faceInfo.mCenter_x + padding + w * 3 / 5,
                    faceInfo.mCenter_y + padding + w * 3 / 5);
            previewView.b(rectOri);
            paint.setStrokeWidth(faceThick);
            paint.setAntiAlias(true);
            canvas.drawRect(rectOri, paint);

            if (trackedFace.b()) {
                paint.setColor(Color.GREEN);
            }

            faceIndex++;
            Log.d("___________________Sss", "add face index is:" + faceIndex);
            if (backGetSocket || faceIndex < 20) {
                // 识别人脸满足20次才把此次传到后台对比
                textureView.unlockCanvasAndPost(canvas);
                return;
            }

            // 取人脸图片，延时发送
            Bitmap faceBitmap = trackedFace.c();
            if(faceBitmap != null) {
                backGetSocket = true;
                extras.put("face", faceBitmap);
                handler.postDelayed(faceSender, 100);
            } else {
                backGetSocket = false;
            }

        }
        // 提交绘制
        textureView.unlockCanvasAndPost(canvas);
    }

    /**
     * 配置前后摄像头
     */
    private void configureCamera(b_2 previewFrameHelper) {
        previewFrameHelper.a().b(1);
    }

    private class CheckInHandler extends Handler {

        private WeakReference<FaceCheckInActivity> activityRef;

        public CheckInHandler(FaceCheckInActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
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
                    HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                    binding.postName.setText(hashMap.get("postName").toString());
                    binding.departmentName.setText(hashMap.get("departmentName").toString());
                    binding.time.setText(hashMap.get("time").toString());
                    handler.sendEmptyMessageDelayed(1003, 1000);
                    break;
            }

        }
    }

    HashMap<String, Object> extras = new HashMap<>();
    Runnable faceSender = new Runnable() {
        @Override
        public void run() {

            String b64encode = BitmapLoader.bitmapToBase64((Bitmap) extras.get("face"), 100);

            org.greenrobot.eventbus.c_2.a().c(new Base64Payload("data:image/jpeg;base64," + b64encode));
            faceIndex = 0;

            backGetSocket = false;
        }
    };
}
