/*
 * Drives MainActivity under Robolectric through its switch, dial, slider, mode icons, buttons and
 * Back key. It then checks the camera's flash mode, the images shown, the sounds played and the
 * screens started. Private state is read by reflection: the camera field, the dial's angle and the
 * pool inside MainActivity.soundPlay. Each test builds a fresh activity. Torch changes that arrive
 * from a worker thread are polled with waitFor, not checked at once.
 */
package com.norvetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.mobcells.CellsView;
import com.norvetra.view.RotatView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tools.flash.flashlight.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        // num is static and outlives the previous test's activity, so it is reset before the new
        // activity is built.
        MainActivity.num = 0;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Camera camera() {
        // The camera is read again on every call because the activity releases and reopens it, so
        // a stored reference can go stale.
        return ReflectionHelpers.getField(activity, "camera");
    }

    private String flashMode() {
        return camera().getParameters().getFlashMode();
    }

    private int shown(int id) {
        ImageView view = activity.findViewById(id);
        // Robolectric's bitmap shadow records the resource id it was decoded from, which
        // identifies the image shown without comparing pixels.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private int plays(int rawId) {
        SoundPool pool = ReflectionHelpers.getField(MainActivity.soundPlay, "soundPool");
        // Counts plays of a raw resource through the shadow of the pool that the activity's
        // SoundPlay holds.
        return shadowOf(pool).getResourcePlaybacks(rawId).size();
    }

    /** The switch posts its torch message from a worker thread after 100 ms. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        // Polls every 10 ms for up to 3 seconds, idling the main looper each round so posted
        // messages are handled. The final assert fails the test on timeout.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** A drag around the dial's centre from 3 o'clock through the given angle, then lift. */
    private void turn(float degrees) {
        RotatView dial = activity.findViewById(R.id.myRotatView);
        // The finger moves on a circle of a quarter of the dial's width around its centre, well
        // inside the view.
        float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f, r = cx / 2;
        long t = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + r, cy, 0));
        // Moves go in 10 degree steps. turn(60) sends six moves, reaching 10, 20, ..., 60 degrees,
        // and the dial ticks at 30 and 60, which is two ticks.
        for (float a = 10; a <= degrees; a += 10) {
            double rad = Math.toRadians(a);
            dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                    cx + r * (float) Math.cos(rad), cy + r * (float) Math.sin(rad), 0));
        }
        // Where the finger lifts does not matter, because on release the dial reads only the angle
        // it has accumulated.
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx, cy + r, 0));
    }

    private float dialAngle() {
        return ReflectionHelpers.getField(activity.findViewById(R.id.myRotatView), "angle");
    }

    private String nextStarted() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startsWithTheTorchOn() {
        // A fresh start lights the torch with the preview running and shows the switch open. It
        // plays the switch-in sound once and puts a CellsView first in the gift area.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertEquals(R.drawable.ic_flashlight_switch_open, shown(R.id.open));
        assertEquals(1, plays(R.raw.switch_in));
        LinearLayout gifts = activity.findViewById(R.id.gift_area);
        assertTrue(gifts.getChildAt(0) instanceof CellsView);
    }

    @Test
    public void switchTurnsTheTorchOffAndOn() throws Exception {
        // The switch's image and sound change on the tap itself. The flash mode changes only when
        // the worker thread's message is handled, hence waitFor.
        click(R.id.open);
        assertEquals(R.drawable.ic_flashlight_switch_close, shown(R.id.open));
        assertEquals(1, plays(R.raw.switch_out));
        waitFor(() -> Camera.Parameters.FLASH_MODE_OFF.equals(flashMode()));
        assertFalse(activity.isOpen);
        click(R.id.open);
        assertEquals(R.drawable.ic_flashlight_switch_open, shown(R.id.open));
        waitFor(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode()));
        assertTrue(activity.isOpen);
    }

    @Test
    public void modeIconsMoveTheSliderAndOnlyTheFlashlightStopTurnsTheDial() {
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        click(R.id.txt1);
        assertEquals(0, seekBar.getProgress());
        assertEquals(1, MainActivity.num);
        assertEquals(R.drawable.light_m, shown(R.id.txt1));
        // At this stop a 120 degree turn is expected to leave the torch on. The check runs
        // straight after the lift, with no wait.
        turn(120);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        click(R.id.txt3);
        assertEquals(100, seekBar.getProgress());
        assertEquals(100, MainActivity.num);
        assertEquals(R.drawable.sos_m, shown(R.id.txt3));
        click(R.id.txt2);
        assertEquals(50, seekBar.getProgress());
        assertEquals(50, MainActivity.num);
        assertEquals(R.drawable.flash_m, shown(R.id.txt2));
        // Choosing the middle stop also returns the first icon to its unselected image.
        assertEquals(R.drawable.light_l, shown(R.id.txt1));
    }

    @Test
    public void releasedSliderSnapsToTheNearestStop() {
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // Each pair is a released position and the stop it should snap to. The pairs probe both
        // sides of two boundaries: 25 still goes to 0 while 26 goes to 50, and 50 stays while 51
        // goes to 100.
        int[][] cases = {{25, 0}, {26, 50}, {50, 50}, {51, 100}};
        for (int[] c : cases) {
            seekBar.setProgress(c[0]);
            // The stop callback is called directly, since setProgress alone does not end a drag.
            activity.onSeekBarChangeListener.onStopTrackingTouch(seekBar);
            assertEquals(c[1], seekBar.getProgress());
        }
    }

    @Test
    public void switchOpensTheLightAndSosScreens() {
        click(R.id.txt1);
        click(R.id.open);
        assertEquals(LightActivity.class.getName(), nextStarted());
        click(R.id.txt3);
        // The camera is taken before the tap, because the SOS path releases it and SosActivity
        // opens its own.
        Camera camera = camera();
        click(R.id.open);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(SosActivity.class.getName(), nextStarted());
    }

    @Test
    public void alarmIconWantsASecondTap() {
        // The first tap only shows a toast and keeps the camera. The second tap releases the
        // camera and starts the alarm screen.
        click(R.id.alarm);
        assertEquals(activity.getString(R.string.alarm), ShadowToast.getTextOfLatestToast());
        assertNotNull(camera());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        click(R.id.alarm);
        assertTrue(shadowOf(camera()).isReleased());
        assertEquals(AlarmActivity.class.getName(), nextStarted());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        click(R.id.btn_bulb);
        assertEquals(BulbActivity.class.getName(), nextStarted());
        click(R.id.btn_nihong);
        assertEquals(LightActivity.class.getName(), nextStarted());
        click(R.id.btn_alarm);
        assertTrue(shadowOf(camera()).isReleased());
        assertEquals(AlarmActivity.class.getName(), nextStarted());
    }

    @Test
    public void comingBackReopensTheCameraWithTheTorchOff() {
        Camera before = camera();
        // A 60 degree turn stays under the 90 degree mark, so it moves the dial without switching.
        // The return later has to reset that angle to zero.
        turn(60);
        click(R.id.btn_alarm);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Delivering a result stands for coming back from the alarm screen. After it the activity
        // must hold a new camera with the torch off, no preview, the switch shown closed and the
        // dial at zero.
        shadowOf(activity).receiveResult(intent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(camera() != before);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertFalse(shadowOf(camera()).isPreviewing());
        assertEquals(R.drawable.ic_flashlight_switch_close, shown(R.id.open));
        assertEquals(0f, dialAngle(), 0f);
    }

    @Test
    public void backShowsTheRateDialogWhoseButtonsFinish() {
        Camera camera = camera();
        // Back is consumed and releases the camera at once, before the rate dialog is answered.
        // The negative button finishes the activity once the main looper runs.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(camera).isReleased());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialTurnsTheTorchOffThenOnPastNinetyDegrees() throws Exception {
        // Six moves give two ticks of cell_move, and 60 degrees is too little to switch the torch.
        turn(60);
        assertEquals(2, plays(R.raw.cell_move));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        // A 100 degree turn crosses 90, so the lift switches the torch off and the dial returns to
        // zero. The next turn of the same size lights it again.
        turn(100);
        waitFor(() -> Camera.Parameters.FLASH_MODE_OFF.equals(flashMode()));
        assertEquals(R.drawable.ic_flashlight_switch_close, shown(R.id.open));
        assertEquals(0f, dialAngle(), 0f);
        turn(100);
        waitFor(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode()));
        assertTrue(activity.isOpen);
    }
}
