/*
 * Plays a looping alarm sound while a 20 ms main-thread runnable alternates the camera torch with
 * a black or white background. onCreate wires the views, opens the camera and starts both.
 * onResume applies the saved mute state from the "sound1" preference and onPause writes it back;
 * BulbActivity uses the same key. The close button, Back and onDestroy each stop the runnable and
 * release the camera.
 */
package com.norvetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

import tools.flash.flashlight.R;

public class AlarmActivity extends Activity implements SurfaceHolder.Callback {
	private SurfaceView surface_view;
	private ImageView img_sound;
	Handler screenLightHandler = new Handler();
	private SurfaceHolder mSurfaceHolder;
	private HandlerThread mThread;
	private Camera camera;

	RelativeLayout rLayout;
	private boolean isOpen = false;
	MediaPlayer mPlayer;
	Thread thread;

	/**
	 * True means the user has paused the sound; this is the value stored under "sound1".
	 */
	boolean flag = false;
	SharedPreferences preferences;

	@Override
	protected void onResume() {
		super.onResume();

		preferences = getSharedPreferences("test", Context.MODE_PRIVATE);
		// A missing key reads as false, so the sound plays the first time.
		boolean sound = preferences.getBoolean("sound1", false);
		flag = sound;
		Log.i("AlarmActivity",sound+"");
		if (!sound) {
			mPlayer.start();
			img_sound.setBackgroundResource(R.drawable.sound_l);
		} else {
			mPlayer.pause();
			img_sound.setBackgroundResource(R.drawable.sound_n);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alarm);
		initView();
		initCamera();

		mPlayer.start();
		mPlayer.setLooping(true);
		screenLightHandler.post(screenLightRunnable);
		img_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The mute choice is saved before finishing, so the next resume restores it.
				preferences = getSharedPreferences("test", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("sound1", flag);
				editor.commit();
				screenLightHandler.removeCallbacks(screenLightRunnable);
				mPlayer.stop();
				if (camera != null) {
					camera.release();
				}
				finish();
			}
		});
		img_sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (flag == false) {
					mPlayer.pause();
					flag = true;
					img_sound.setBackgroundResource(R.drawable.sound_n);
				} else {
					mPlayer.start();
					flag = false;
					img_sound.setBackgroundResource(R.drawable.sound_l);
				}

			}
		});
	}

	ImageView img_close;

	private void initView() {

		surface_view = (SurfaceView) findViewById(R.id.surface_view1);
		rLayout = (RelativeLayout) findViewById(R.id.root);
		img_close = (ImageView) findViewById(R.id.img_close);
		mPlayer = MediaPlayer.create(this, R.raw.alarm);
		img_sound = (ImageView) findViewById(R.id.img_sound);
	}

	/**
	 * Camera.open() opens the first back-facing camera, and Camera.open(0) is tried as a fallback.
	 * If both throw, the method returns before registering the surface callback, so surfaceCreated
	 * never runs with a null camera.
	 */
	private void initCamera() {
		try {
			camera = Camera.open();
		} catch (Exception e) {
			try {
				camera = Camera.open(0);
			} catch (Exception e2) {
				e2.printStackTrace();
				return;
			}
		}

		try {
			mSurfaceHolder = surface_view.getHolder();
			mSurfaceHolder.addCallback(this);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mThread = new HandlerThread("light");
			mThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The isOpen guard makes a repeated call do nothing while the torch is already on.
	 */
	private void turnOn() {
		if (!isOpen) {
			isOpen = true;
			// camera is null if both open attempts failed; the screen then flashes without the
			// torch.
			if (camera == null) {
				return;
			}
			Camera.Parameters mParameters = camera.getParameters();
			mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(mParameters);
			camera.startPreview();
		}
	}

	/**
	 * Unlike turnOn there is no guard: each call clears isOpen, turns the flash off and stops the
	 * preview.
	 */
	private void turnOff() {

		isOpen = false;
		if (camera == null) {
			return;
		}

		Camera.Parameters mParameters = camera.getParameters();
		mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

		camera.setParameters(mParameters);
		camera.setPreviewCallback(null);
		camera.stopPreview();

	}

	/**
	 * Registered only after the camera opened, so camera is non-null here; the preview is attached
	 * to this surface.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("AlarmActivity", "\ufffd\ufffd\ufffd\ufffd");
		// Callbacks are removed before the camera is released, so no further tick touches it.
		screenLightHandler.removeCallbacks(screenLightRunnable);
		if (camera != null) {
			camera.release();
		}
		if (mThread != null) {
			mThread.quit();
		}
		mPlayer.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		preferences = getSharedPreferences("test", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("sound1", flag);
		editor.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the ticks and releases the camera; the player is only paused here and is
		// released in onDestroy.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			screenLightHandler.removeCallbacks(screenLightRunnable);

			mPlayer.pause();
			if (camera != null) {
				camera.release();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	Runnable screenLightRunnable = new Runnable() {

		@Override
		public void run() {


			// Each tick flips state: torch off becomes a black background with the torch on, and
			// torch on becomes a white background with the torch off. One full cycle therefore
			// spans two 20 ms ticks.
			if (!isOpen) {

				rLayout.setBackgroundColor(Color.BLACK);
				turnOn();
				isOpen = true;
			} else {
				rLayout.setBackgroundColor(Color.WHITE);
				turnOff();
				isOpen = false;

			}
			// Reposts itself every 20 ms until the callback is removed, so each tick toggles torch
			// and background; the close button, Back and onDestroy stop it.
			screenLightHandler.postDelayed(screenLightRunnable, 20);
		}
	};
}
