/*
 * Full-screen page at full window brightness that alternates two bitmaps every 200 ms while a
 * looping sound plays. A Timer thread only sends message 0x123, and the main-thread handler swaps
 * the image, since views must change on the UI thread. The mute state round-trips through the
 * "sound1" preference shared with AlarmActivity.
 */
package com.norvetra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norvetra.tool.ImageDispose;

import java.util.Timer;
import java.util.TimerTask;

import tools.flash.flashlight.R;


@SuppressLint("NewApi")
public class BulbActivity extends Activity {

	private ImageView img_light, img_back, img_sound;

	private boolean isOpen = false;
	MediaPlayer mPlayer;
	/**
	 * True means muted; it is persisted under "sound1" in onPause and restored in onResume.
	 */
	boolean flag = false;
	SharedPreferences preferences;
	Bitmap bitmap1, bitmap2;
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_bulb);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 1f requests full brightness for this window only; the system setting is unchanged.
		lp.screenBrightness = 1f;
		getWindow().setAttributes(lp);
		img_light = (ImageView) findViewById(R.id.img_light);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_sound = (ImageView) findViewById(R.id.img_sound);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPlayer.stop();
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
		// Both frames are loaded once and reused on every tick.
		bitmap1 = ImageDispose.readBitMap(BulbActivity.this,
				R.drawable.ambulance_item1);
		bitmap2 = ImageDispose.readBitMap(BulbActivity.this,
				R.drawable.ambulance_item2);
		// Created after the click listeners are set, but before any click can arrive, since clicks
		// are dispatched only after onCreate returns.
		mPlayer = MediaPlayer.create(BulbActivity.this, R.raw.police_light);
		if (!mPlayer.isPlaying()) {
			mPlayer.start();
			mPlayer.setLooping(true);
		}
		// The Timer is cancelled in onDestroy.
		timer = new Timer();
		// Delay 0 and period 200 ms: the first swap happens at once, then one every 200 ms, so
		// each frame stays visible about 200 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0x123);
			}
		}, 0, 200);

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x123) {
				// isOpen tracks which frame is showing; it starts false, so the first tick shows
				// bitmap2.
				if (isOpen == false) {
					img_light.setImageBitmap(bitmap2);
					isOpen = true;

				} else {
					img_light.setImageBitmap(bitmap1);

					isOpen = false;
				}

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		preferences = getSharedPreferences("test", Context.MODE_PRIVATE);
		boolean sound = preferences.getBoolean("sound1", false);
		flag = sound;
		Log.i("AlarmActivity", sound + "");
		if (!sound) {
			mPlayer.start();
			img_sound.setBackgroundResource(R.drawable.sound_l);
		} else {
			mPlayer.pause();
			img_sound.setBackgroundResource(R.drawable.sound_n);
		}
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
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops new ticks before the player is released.
		timer.cancel();
		mPlayer.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only stops the player; super.onKeyDown then handles the key as usual.
			mPlayer.stop();
		}
		return super.onKeyDown(keyCode, event);
	}
}
