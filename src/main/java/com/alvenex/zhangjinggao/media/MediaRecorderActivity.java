/*
 * Records a video through VideoRecorder into the public Movies folder and returns the file path to
 * the caller as the "path" extra with RESULT_OK. Two clocks run while recording. A Handler message
 * with what 0 repeats every second on the main thread to advance the progress bar and stop at the
 * maximum length. A Timer posts what 3 messages from its own thread through the same Handler to
 * update the elapsed-time label. An orientation listener keeps a static angle that is exposed
 * through getRecordOrientation.
 */
package com.alvenex.zhangjinggao.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.util.TitleView;
import com.alvenex.zhangjinggao.util.ToastUtils;
import com.alvenex.zhangjinggao.view.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MediaRecorderActivity extends BaseActivity  implements Handler.Callback, View.OnClickListener {

	private VideoRecorder recorder;

	private Button recordButton;
	private ProgressBar recordProgress;

	/**
	 * Toggled by onClick; false means the next button press starts recording, true means it stops.
	 */
	private boolean recording = false;

	/**
	 * Counts ticks handled by the what 0 message and is incremented after the progress is set, so
	 * it runs one ahead of the bar: a recording started at t=0 has recordedSeconds 2 after about
	 * one second.
	 */
	private int recordedSeconds;

	private TextView timeView;

	private Handler handler;

	private TimerTask timerTask;
	private Timer timer;
	private OrientationTracker orientationTracker;

	/**
	 * Static so it can be read without an instance; it holds 0, 90, 180 or 270 and keeps its last
	 * value while the device is between those ranges.
	 */
	private static int recordOrientation = 0;
	private TitleView titleView;
	/**
	 * Opens this screen for a result; maxLength is in milliseconds, and width and height become
	 * the recorded video size.
	 */
	public static void start(Activity activity, int width, int height, int maxLength, int requestCode) {
		activity.startActivityForResult(new Intent(activity, MediaRecorderActivity.class)
				.putExtra("width", width)
				.putExtra("height", height)
				.putExtra("maxLength", maxLength), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_record);
		// Keeps the display on while this window is visible, so the screen timing out doesn't
		// interrupt recording.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initTitleBar();

		int width = getIntent().getIntExtra("width", 640);
		int height = getIntent().getIntExtra("height", 480);
		int maxLength = getIntent().getIntExtra("maxLength", 10 * 1000);

		SurfaceView preview = findViewById(R.id.record_preview);

		recorder = new VideoRecorder(this);
		recorder.setCameraId(1);
		recorder.setOutputDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
		// A millisecond timestamp name gives each launch its own file.
		recorder.setFileName(System.currentTimeMillis() + ".mp4");
		recorder.setPreviewView(preview);
		recorder.setVideoWidth(width);
		recorder.setVideoHeight(height);


		recordButton = findViewById(R.id.bt_record);
		recordButton.setOnClickListener(this);

		recordProgress = findViewById(R.id.record_progress);
		timeView = findViewById(R.id.startTime);
		// The bar counts whole seconds: the default 10 * 1000 gives a maximum of 10, and 2500
		// gives 2 by integer division.
		recordProgress.setMax(maxLength / 1000);
		recordProgress.setProgress(0);
		// Created on the main thread without a Looper, so both message kinds are handled there,
		// including those sent from the Timer thread.
		handler = new Handler(this);

		orientationTracker = new OrientationTracker(this);
		// Enabled only when the device can report orientation; otherwise recordOrientation stays
		// at its last value, which is 0 at first.
		if(orientationTracker.canDetectOrientation() == true){
			orientationTracker.enable();
		}else{
			orientationTracker.disable();
		}

		//返回点击事件
		titleView = findViewById(R.id.title);
		titleView.getLeftBackImageTv().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	@Override
	protected void onInit() {
		super.onInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.bt_record) {
			if(!recording) {
				recorder.start();
				// Drops any pending tick before sending a fresh one at once, so only one chain of
				// per-second messages runs.
				handler.removeMessages(0);
				recordedSeconds = 0;
				handler.sendMessage(handler.obtainMessage(0));
				startTimer();
				recording = true;
				recordButton.setText("完成");
			} else {
				if(timer != null){
					timer.cancel();
                }
				// recordedSeconds is 1 right after start and 2 after about a second, so only a
				// press within roughly the first second lands here; the recorder is released and
				// the button goes back to its start label instead of a file being returned.
				if (recordedSeconds < 2) {
					recorder.release();
					handler.removeMessages(0);
					recording = false;
					recordButton.setText(R.string.record_start);
					Toast.makeText(this, "时间太短", Toast.LENGTH_SHORT).show();

				}else {
					recordedSeconds = 0;
					handler.removeMessages(0);
					// Blocks a further press while finishRecording stops the recorder and closes
					// the activity.
					recordButton.setClickable(false);
					finishRecording();
				}

			}
		}
	}

	private void startTimer() {
		final long startTime =  System.currentTimeMillis();

		timerTask = new TimerTask() {
			@Override
			public void run() {

				// Elapsed whole seconds are measured from the fixed start time, so a late timer
				// run does not shift the label.
				long pastTime  =  (System.currentTimeMillis() -  startTime) / 1000;
				Message msg  =  new Message();
				msg.what  =  3;
				msg.obj  =  pastTime;
				handler.sendMessage(msg);
			}
		};
		timer  =  new Timer();
		// First run after one second, then every second, on the Timer's own thread.
		timer.schedule(timerTask ,  1000 ,  1000);

	}


    @Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 0: {

				// With a maximum of 10, the ticks at 0 to 9 seconds set progress 0 to 9, and the
				// tick that sees recordedSeconds equal to 10 stops and returns the file.
				if(recordProgress.getMax() ==  recordedSeconds ){
					finishRecording();
					return false;
				}

				recordProgress.setProgress(recordedSeconds);
				// If the recorder no longer reports recording, the loop ends with a failure toast
				// and the activity closes without a result.
				if (recorder.isRecording()) {
					recordedSeconds++;
					handler.sendMessageDelayed(handler.obtainMessage(0), 1000);
				} else {
					ToastUtils.showToast("录制失败");
					finish();
				}
				return false;
			}
			case 3 : {
				long currentTime = (long)msg.obj;
				// Formats mm:ss: 7 gives 00:07, 75 gives 01:15, and 600 or more shows 10:00.
				if (currentTime >= 60){
					if (currentTime/60 < 10){
						timeView.setText("0" + (int)currentTime/60 + ":" + (currentTime%60 < 10? "0" + currentTime%60:currentTime%60));
					}else {
						timeView.setText("10:00");
					}
				}else{
					if (currentTime%60 < 10){
						timeView.setText("00:0" + currentTime);
					}else {
						timeView.setText("00:" + currentTime);
					}
				}
			}
		}

		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the recorder whenever the screen leaves the foreground, and cancelling the
		// timer stops label updates.
		recorder.release();

		if(timer != null){
			timer.cancel();
		}
	}

	/**
	 * Stops the recorder, then returns its output path under the "path" extra with RESULT_OK and
	 * closes the screen.
	 */
	private void finishRecording() {
		recorder.stop();
		setResult(RESULT_OK, new Intent().putExtra("path", recorder.getOutputPath()));
		finish();
	}

	public static int getRecordOrientation(){
	    return recordOrientation;
    }


    class OrientationTracker extends OrientationEventListener{

		public OrientationTracker(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {

			Log.d("ORIENTATIONA", "onOrientationChanged orientation=" + orientation);
			// ORIENTATION_UNKNOWN comes when the device lies flat and no angle can be read.
			if(orientation == ORIENTATION_UNKNOWN){
				return;
			}

			// Each range is a window around a right angle; readings in the gaps, such as 40 or
			// 300, leave the previous value, while 100 gives 90 and 350 gives 0.
			if ((orientation > 335) || (orientation < 25)){
				recordOrientation = 0;
			}else if(((orientation > 65)) && (orientation < 115)){
				recordOrientation = 90;
            }else if((orientation > 155) && (orientation < 205)){
				recordOrientation = 180;
			}else if((orientation > 245) && (orientation < 295)){
				recordOrientation = 270;
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stops the sensor callbacks that onCreate enabled.
		orientationTracker.disable();
	}


}
