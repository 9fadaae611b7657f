/*
 * Drives the light, bulb, alarm and SOS screens under Robolectric with clicks, swipes, slider
 * drags and back keys, then checks colours, player states, flash modes and cleanup. Timed effects
 * such as the 3 s blink, the 20 ms alarm flash and each Morse unit are checked right after idleFor
 * moves the main looper clock by a matching amount. What the views do not expose is read through
 * shadows, or by reflection on a private field named camera. Most tests end by closing a screen
 * with its button, the back key or a system destroy, then check that timers are cancelled, players
 * stopped and the camera released.
 */
package com.norvetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import tools.flash.flashlight.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * A key-down for the back key, passed to onKeyDown the way the system would deliver it.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /** The host's part: Robolectric's MediaPlayer is told each raw sound's length. */
    @Before
    public void setUp() {
        // Every data source reports a 1000 ms length; the second argument, 0, is the preparation
        // delay in ms.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private static void idleFor(long ms) {
        // Moves the main looper clock forward by ms and runs, in order, each task that falls due
        // by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int background(View view) {
        // The cast throws ClassCastException when the background is not a solid colour, so each
        // call also checks the drawable's kind.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int backgroundRes(View view) {
        // Answers the resource id the background was created from, which is how the sound button's
        // two images are told apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String flashMode(Object activity) {
        // The private field is looked up by name at run time, so renaming it breaks these tests
        // only when they run.
        return ReflectionHelpers.<Camera>getField(activity, "camera").getParameters().getFlashMode();
    }

    /** A cancelled Timer takes no new task. */
    private static void assertCancelled(Timer timer) {
        // Timer.schedule throws IllegalStateException once cancel has been called; a live timer
        // would accept the empty task and the assertion fails.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    /** The host's part: another app holds the camera, so neither open call gets it. */
    @Implements(Camera.class)
    public static class CameraInUse {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("camera in use");
        }

        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("camera in use");
        }
    }

    private static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now and y stays at 10, so calls differ only in action
        // and x.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
    }

    /**
     * Only DOWN and UP are sent, with no MOVE between them, so the screen has just these two
     * points to judge direction and length.
     */
    private static void swipe(View view, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, from);
        touch(view, MotionEvent.ACTION_UP, to);
    }

    @Test
    public void lightScreen() {
        ActivityController<LightActivity> controller = Robolectric.buildActivity(LightActivity.class).setup();
        LightActivity activity = controller.get();
        View root = activity.findViewById(R.id.root);
        int first = activity.getColor(R.color.color1);

        ((SeekBar) activity.findViewById(R.id.seekbar_light)).setProgress(40);
        // Progress 40 is expected to give window brightness 0.4, that is, progress divided by 100.
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // The colour blinks with black every 3 s.
        assertEquals(first, background(root));
        // The blink runs on the looper clock, so advancing 3000 ms reaches the first switch to
        // black.
        idleFor(3000);
        assertEquals(Color.BLACK, background(root));

        // Swipes step through the seven colours and wrap at both ends.
        swipe(root, 200, 50);
        // A 150 px drag to the left steps back one colour, so from colour 1, still current while
        // black was showing, it wraps to colour 7.
        assertEquals(activity.getColor(R.color.color7), background(root));
        swipe(root, 50, 200);
        // A 150 px drag to the right steps forward, wrapping from colour 7 to colour 1, and the
        // next one reaches colour 2.
        assertEquals(first, background(root));
        swipe(root, 50, 200);
        assertEquals(activity.getColor(R.color.color2), background(root));
        swipe(root, 50, 140);
        // A 90 px drag leaves colour 2 in place, so a step needs a drag longer than 90 px; 150 px
        // is enough.
        assertEquals(activity.getColor(R.color.color2), background(root));

        // The SOS slider, dragged from the bottom to the top, stops the blinking on the colour.
        SeekBar sos = activity.findViewById(R.id.seekbar_sos);
        long t = SystemClock.uptimeMillis();
        // y at the view's height is the slider's bottom and gives progress 0, while the later UP
        // at y = 0 gives 50000, so the slider runs from bottom to top.
        sos.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, sos.getHeight(), 0));
        assertEquals(0, sos.getProgress());
        idleFor(3000);
        assertEquals(activity.getColor(R.color.color2), background(root));
        sos.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 0, 0));
        assertEquals(50000, sos.getProgress());
        idleFor(9000);
        // Colour 2 stays through 3 s at progress 0 and 9 s at the top, with no switch to black.
        assertEquals(activity.getColor(R.color.color2), background(root));

        // The controls hide when the timer fires, and a touch shows them.
        activity.timerTask.run();
        // Runs any work the task queued on the main looper before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.seek_sos).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_close).getVisibility());
        // A touch anywhere on the root brings the hidden controls back.
        touch(root, MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seek_light).getVisibility());

        activity.findViewById(R.id.img_close).performClick();
        assertTrue(activity.isFinishing());
        // finish() alone does not run onDestroy under Robolectric, so the lifecycle is driven by
        // hand before the timer is checked.
        controller.pause().stop().destroy();
        assertCancelled(activity.timer);
    }

    @Test
    public void bulbScreen() throws Exception {
        ActivityController<BulbActivity> controller = Robolectric.buildActivity(BulbActivity.class).setup();
        BulbActivity activity = controller.get();
        ImageView light = activity.findViewById(R.id.img_light);
        ShadowMediaPlayer player = shadowOf(activity.mPlayer);
        assertEquals(State.STARTED, player.getState());
        assertTrue(activity.mPlayer.isLooping());

        // The bulb image is set after setup, so the test first waits for a drawable, then for a
        // bitmap from a different resource, which shows the image changes over time.
        MainActivityTest.waitFor(() -> light.getDrawable() != null);
        int shown = shadowOf(((BitmapDrawable) light.getDrawable()).getBitmap()).getCreatedFromResId();
        MainActivityTest.waitFor(() -> shadowOf(((BitmapDrawable) light.getDrawable()).getBitmap())
                .getCreatedFromResId() != shown);

        View sound = activity.findViewById(R.id.img_sound);
        assertEquals(R.drawable.sound_l, backgroundRes(sound));
        sound.performClick();
        assertEquals(State.PAUSED, player.getState());
        assertEquals(R.drawable.sound_n, backgroundRes(sound));
        controller.pause();
        // After muting, pausing the screen is expected to store true under sound1 in the prefs
        // file named test; resuming then leaves the player paused.
        assertTrue(activity.getSharedPreferences("test", Context.MODE_PRIVATE).getBoolean("sound1", false));
        controller.resume();
        assertEquals(State.PAUSED, player.getState());
        sound.performClick();
        assertEquals(State.STARTED, player.getState());

        activity.findViewById(R.id.img_back).performClick();
        // The back button stops the player, not only pauses it.
        assertEquals(State.STOPPED, player.getState());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertCancelled(activity.timer);
    }

    @Test
    public void alarmScreen() {
        AlarmActivity activity = Robolectric.setupActivity(AlarmActivity.class);
        View root = activity.findViewById(R.id.root);
        MediaPlayer player = activity.mPlayer;
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(activity));
        assertEquals(Color.BLACK, background(root));
        idleFor(20);
        // Within 20 ms the torch turns off and the background goes from black to white, so the
        // flash switches camera and screen together.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(activity));
        assertEquals(Color.WHITE, background(root));

        View sound = activity.findViewById(R.id.img_sound);
        sound.performClick();
        assertEquals(State.PAUSED, shadowOf(player).getState());
        assertEquals(R.drawable.sound_n, backgroundRes(sound));

        // The camera is read before closing, since isReleased is checked on this same object
        // afterwards.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        activity.findViewById(R.id.img_close).performClick();
        assertEquals(State.STOPPED, shadowOf(player).getState());
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());

        activity = Robolectric.setupActivity(AlarmActivity.class);
        camera = ReflectionHelpers.getField(activity, "camera");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        // Lets any work the key handler queued run before the release check.
        idleFor(100);
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());

        // Destroyed by the system, as on rotation, it releases the camera and stops flashing.
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class).setup();
        camera = ReflectionHelpers.getField(controller.get(), "camera");
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
        root = controller.get().findViewById(R.id.root);
        int shown = background(root);
        idleFor(100);
        // An unchanged colour 100 ms after destroy shows the flashing stopped with the screen.
        assertEquals(shown, background(root));
    }

    @Test
    @Config(shadows = CameraInUse.class)
    public void screensRunWithoutTheCamera() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_alarm).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), intent.getComponent().getClassName());
        // The alarm screen's cancelled result, with no data, goes back to the main screen, which
        // must take it without failing.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);

        // The alarm screen still flashes its background, and closes.
        AlarmActivity alarm = Robolectric.setupActivity(AlarmActivity.class);
        View root = alarm.findViewById(R.id.root);
        assertEquals(Color.BLACK, background(root));
        idleFor(20);
        // Without a camera the background still switches from black to white within 20 ms.
        assertEquals(Color.WHITE, background(root));
        alarm.findViewById(R.id.img_close).performClick();
        assertTrue(alarm.isFinishing());

        SosActivity sos = Robolectric.setupActivity(SosActivity.class);
        sos.findViewById(R.id.img_close).performClick();
        assertTrue(sos.isFinishing());
    }

    @Test
    public void sosScreenFlashesSosUntilClosed() {
        SosActivity activity = Robolectric.setupActivity(SosActivity.class);
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        // One character a Morse unit: S, a letter gap, O, a letter gap, S, then the pause.
        String sos = "10101000" + "11101110111000" + "10101" + "0000000";
        // Two rounds check that the pattern repeats after the 7-unit pause and stays in step.
        for (int round = 0; round < 2; round++) {
            StringBuilder seen = new StringBuilder();
            for (int k = 0; k < sos.length(); k++) {
                // The flash mode is sampled at the start of each unit before one unit passes, 34
                // samples a round (8 + 14 + 5 + 7).
                seen.append(Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()) ? '1' : '0');
                idleFor(SosActivity.UNIT);
            }
            assertEquals(sos, seen.toString());
        }
        activity.findViewById(R.id.img_close).performClick();
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());
        // A flash still posted would find the camera gone.
        idleFor(40 * SosActivity.UNIT);

        activity = Robolectric.setupActivity(SosActivity.class);
        camera = ReflectionHelpers.getField(activity, "camera");
        // onKeyDown must return true, consuming the key, and the camera is released with no idle
        // before the check.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());
        idleFor(40 * SosActivity.UNIT);

        ActivityController<SosActivity> controller = Robolectric.buildActivity(SosActivity.class).setup();
        camera = ReflectionHelpers.getField(controller.get(), "camera");
        controller.pause().stop().destroy();
        // A system teardown alone also releases the camera.
        assertTrue(shadowOf(camera).isReleased());
    }
}
