package com.elberex.assist;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import java.io.File;

/**
 * Records the verification video with the camera, previewed on a SurfaceView. The first tap
 * starts recording, the second stops it and returns the file's path in the "path" extra.
 */
public class RecordVideoActivity extends BaseActivity implements SurfaceHolder.Callback {

	private SurfaceView surfaceView;
	private Camera camera;
	private MediaRecorder recorder;
	private Button recordBtn;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_video);
		setStatusBarColor(R.color.topbar_bg);
		setTopbarTitle("录制视频", null);
		setTopbarLeftBackBtn();

		surfaceView = (SurfaceView) findViewById(R.id.record_surface);
		surfaceView.getHolder().addCallback(this);
		recordBtn = (Button) findViewById(R.id.record_btn);
		recordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder == null) {
					start();
				} else {
					stop();
				}
			}
		});
	}

	private void start() {
		path = new File(getFilesDir(), "video_" + System.currentTimeMillis() + ".mp4").getPath();
		recorder = new MediaRecorder();
		try {
			if (camera != null) {
				camera.unlock();
				recorder.setCamera(camera);
			}
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(path);
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
			recordBtn.setText(R.string.acts_record_stop);
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecorder();
			showToast("无法录制视频");
		}
	}

	private void stop() {
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded yet
			e.printStackTrace();
			releaseRecorder();
			recordBtn.setText(R.string.acts_record_start);
			return;
		}
		releaseRecorder();
		Intent data = new Intent();
		data.putExtra("path", path);
		setResult(RESULT_OK, data);
		finish();
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
			if (camera != null) {
				camera.lock();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			if (camera != null) {
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseRecorder();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
