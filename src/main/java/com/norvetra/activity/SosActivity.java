package com.norvetra.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import java.io.IOException;

import tools.flash.flashlight.R;

/**
 * Flashes the torch in Morse SOS: three short, three long, three short, then a pause, over and
 * over, until the close button or Back, or until the screen is destroyed.
 */
public class SosActivity extends Activity implements SurfaceHolder.Callback {

	// One Morse unit in ms: a short flash lasts one unit, a long one three.
	static final long UNIT = 200;
	/**
	 * Dot-dot-dot, dash-dash-dash, dot-dot-dot in units. Nine signals give 18 steps per cycle: 15
	 * lit units plus 19 dark ones, 34 units or 6800 ms.
	 */
	static final int[] SIGNALS = {1, 1, 1, 3, 3, 3, 1, 1, 1};

	private Camera camera;
	private SurfaceHolder mSurfaceHolder;
	Handler sosHandler = new Handler();
	// Even steps light a signal, odd steps are the dark gap after it.
	int step = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sos);
		SurfaceView surface_view = (SurfaceView) findViewById(R.id.surface_view);
		findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopSos();
			}
		});
		// Falls back to camera 0 when the default open throws. If that fails too, nothing flashes
		// and the close button only finishes the screen.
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
		mSurfaceHolder = surface_view.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		camera.startPreview();
		sosHandler.post(sosRunnable);
	}

	/**
	 * How long step lasts, in units: the signal itself, then a gap of one unit inside a letter,
	 * three between letters and seven after the last one.
	 */
	static long units(int step) {
		// Example: step 5 is the gap after signal 2, the end of the first letter, so 3 units (600
		// ms). Step 17 follows the last signal, so 7 units (1400 ms).
		int signal = step / 2;
		if (step % 2 == 0) {
			return SIGNALS[signal];
		}
		return signal == SIGNALS.length - 1 ? 7 : signal % 3 == 2 ? 3 : 1;
	}

	Runnable sosRunnable = new Runnable() {
		@Override
		public void run() {
			Camera.Parameters mParameters = camera.getParameters();
			mParameters.setFlashMode(step % 2 == 0 ? Camera.Parameters.FLASH_MODE_TORCH
					: Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(mParameters);
			long delay = units(step) * UNIT;
			// Wraps after step 17, so step stays in 0..17 and SIGNALS is never indexed past its
			// end.
			step = (step + 1) % (SIGNALS.length * 2);
			// Reposts itself, so the loop ends only through removeCallbacks in stopSos or
			// onDestroy.
			sosHandler.postDelayed(this, delay);
		}
	};

	private void stopSos() {
		// Callbacks are removed first, so no pending step touches the camera once it is released.
		sosHandler.removeCallbacks(sosRunnable);
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		finish();
	}

	/** Destroyed by the system, as on rotation: the flashing stops and the camera is freed. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sosHandler.removeCallbacks(sosRunnable);
		if (camera != null) {
			camera.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopSos();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(mSurfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
}
