/*
 * Screen light whose background steps through seven color resources on a horizontal swipe and
 * blinks between the chosen color and black every 3 s. One vertical seek bar sets window
 * brightness, and the other stops the blinking at its end. Touching shows the controls, and a
 * Timer hides them every 10 s. The index i is shared by the swipe handler, the blink runnable and
 * the SOS listener, so a swipe changes the color the next blink shows.
 */
package com.norvetra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.norvetra.view.VerticalSeekBar;

import java.util.Timer;
import java.util.TimerTask;

import tools.flash.flashlight.R;

public class LightActivity extends Activity {
	
	private static final int Max=100;
	LinearLayout seek_sos,seek_light;
	float x1,x2;
	ImageView img_close;
	WindowManager.LayoutParams lp=null;
	VerticalSeekBar seekBar_light,seekBar_sos;
	RelativeLayout root;
	
	Timer timer,timer2;
	
	float bright;
	
	boolean flag=false;
	
	Message message;
	
	
	Handler blinkHandler=new Handler();
	
int pro=1000;
	/**
	 * Seven entries; i stays within 0 to 6 through the wrap checks in the touch handler.
	 */
	int[] colors={R.color.color1,R.color.color2,R.color.color3,R.color.color4,R.color.color5,R.color.color6,R.color.color7};
	int i;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_light);
		init();
		
		// The first hide comes 10 s after start, then every 10 s regardless of the last touch, so
		// controls shown at 9.5 s vanish at 10 s.
		timer.schedule(timerTask, 10000, 10000);
		
		seekBar_light.setMax(Max);
		seekBar_light.setOnSeekBarChangeListener(seekBarChangeListener);
		seekBar_sos.setMax(MaxSos);
		seekBar_sos.setOnSeekBarChangeListener(sosSeekBarChangeListener);
		blinkHandler.post(blinkRunnable);
	
		img_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		root.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x1=event.getX();
					seek_sos.setVisibility(View.VISIBLE);
					seek_light.setVisibility(View.VISIBLE);
					img_close.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					
					x2=event.getX();
					

					// A swipe must move more than 100 px; right advances and left goes back.
					// Example: i=6 swiped right becomes 7 and wraps to 0; i=0 swiped left becomes
					// -1 and wraps to 6.
					if (x2-x1>100) {
						i++;
						if (i>6) {
							i=0;
						}
						root.setBackgroundColor(getResources().getColor(colors[i%colors.length]));
					}else if (x2-x1<-100) {
						i--;
						if (i<0) {
							
							i=6;
							}
						root.setBackgroundColor(getResources().getColor(colors[i%colors.length]));
						
					}
					
					break;
				default:
					break;
				}
				// Returning true consumes ACTION_DOWN, which lets this listener receive the later
				// ACTION_UP.
				return true;
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		blinkHandler.removeCallbacks(blinkRunnable);
	}

	// hides the controls when the timer fires
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				seek_sos.setVisibility(View.GONE);
				seek_light.setVisibility(View.GONE);
				img_close.setVisibility(View.GONE);
			}
		}
	};
	
	
	
	TimerTask timerTask=new TimerTask() {
		

		@Override
		public void run() {
			// TimerTask runs on the Timer's thread, so it only posts what=1 for the main-thread
			// handler.
			Message msg=new Message();
			msg.what=1;
			handler.sendMessage(msg);
		}
	};
	
	

	
private void init(){
	img_close=(ImageView) findViewById(R.id.img_close);
	root=(RelativeLayout) findViewById(R.id.root);
	root.setBackgroundColor(getResources().getColor(colors[i]));
	seekBar_light=(VerticalSeekBar) findViewById(R.id.seekbar_light);
	seekBar_sos=(VerticalSeekBar) findViewById(R.id.seekbar_sos);
	seek_sos=(LinearLayout) findViewById(R.id.seek_sos);
	seek_light=(LinearLayout) findViewById(R.id.seek_light);
	// lp is kept here and changed by the brightness listener, then applied with setAttributes.
	lp=getWindow().getAttributes();
	timer=new Timer();

	
}
	

	SeekBar.OnSeekBarChangeListener seekBarChangeListener=new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The scale cancels, so bright equals progress. Progress 40 gives bright 40.0 and
			// screenBrightness 0.4; progress 100 gives 1.0.
			bright=((float)progress/Max)*Max;
			lp.screenBrightness= bright/Max;
			Log.i("tag", bright+"..."+progress);
			getWindow().setAttributes(lp);
		}
	};
	
	
	Runnable blinkRunnable=new Runnable() {
		
		@Override
		public void run() {
			try {
				// flag false shows color i and true shows black; since i is read on each tick, the
				// newest swipe color appears on the next color phase.
				if (flag!=true) {
							root.setBackgroundColor(getResources().getColor(colors[i]));
							flag=true;
				}else {
					root.setBackgroundColor(Color.BLACK);
					flag=false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
					
		
						blinkHandler.postDelayed(blinkRunnable, 3000);
		}
	};
	
	static float sosRemaining;
	private static final int MaxSos=50000;
	SeekBar.OnSeekBarChangeListener sosSeekBarChangeListener=new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// As above the scale cancels, so sosRemaining is 50000 minus progress; at progress
			// 50000 it reaches 0 and blinking stops on the current color.
			sosRemaining=((float)progress/MaxSos)*MaxSos;
			sosRemaining=MaxSos-sosRemaining;
			Log.i("LightFragment", sosRemaining+"");
		// Only the exact end value stops the blinking, and nothing reposts the runnable, so
		// lowering the slider afterwards leaves the light steady.
		if (sosRemaining==0) {
			blinkHandler.removeCallbacks(blinkRunnable);
			root.setBackgroundColor(getResources().getColor(colors[i]));
		}
		}
	};
	
	
	
}
