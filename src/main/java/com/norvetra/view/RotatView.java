package com.norvetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvetra.activity.MainActivity;
import com.norvetra.tool.ImageDispose;

/**
 * The dial on the main screen. Turned by a drag around its centre, it ticks every 30 degrees, and
 * a turn of 90 degrees or more switches the torch through the handler when the finger lifts.
 */
public class RotatView extends View {

	private Bitmap bitmap;
	private Handler handler;
	private boolean rotatFlag = true;
	private boolean lightOpen;
	// angle is the turn so far; lastAngle is the finger's angle, tickAngle where the last tick played
	private float angle, lastAngle, tickAngle;

	public RotatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRotatDrawableResource(int resId) {
		bitmap = ImageDispose.readBitMap(getContext(), resId);
		invalidate();
	}

	public void setMsg(Handler handler) {
		this.handler = handler;
	}

	public void setRotatFlag(boolean flag) {
		rotatFlag = flag;
	}

	public void setLightOpenOrNot(boolean open) {
		lightOpen = open;
	}

	public void setRecover() {
		angle = 0;
		tickAngle = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!rotatFlag) {
			// When disabled, touches are not consumed, so the dial neither turns nor switches.
			return false;
		}
		float touchAngle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
				event.getX() - getWidth() / 2f));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastAngle = touchAngle;
			break;
		case MotionEvent.ACTION_MOVE:
			// The step is taken the short way round, so crossing 180 degrees does not jump.
			float step = (touchAngle - lastAngle + 540) % 360 - 180;
			lastAngle = touchAngle;
			angle += step;
			// Ticks count from the last tick, not from zero, so 60 degrees of turn play two ticks,
			// at 30 and 60.
			if (Math.abs(angle - tickAngle) >= 30) {
				tickAngle = angle;
				MainActivity.soundPlay.play(MainActivity.cell_move, 0);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Either direction counts. lightOpen flips here, so setLightOpenOrNot has to keep it
			// in step with the torch.
			if (Math.abs(angle) >= 90) {
				// 1 turns the torch on; 3 turns it off and shows the switch closed.
				handler.sendEmptyMessage(lightOpen ? 3 : 1);
				lightOpen = !lightOpen;
			}
			// Every lift snaps the dial back to 0, whether or not it switched.
			setRecover();
			break;
		default:
			break;
		}
		return true;
	}
}
