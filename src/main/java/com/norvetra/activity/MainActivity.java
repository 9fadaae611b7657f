/*
 * Runs the main flashlight screen: it opens the camera, lights or darkens the torch through camera
 * parameters and the preview, and maps a three-stop seek bar onto what the main switch does.
 * onCreate loads sounds and views, opens the camera, wires the listeners and lights the torch, in
 * that order, because each step uses what the one before it set up. Moving the bar sets the static
 * num, and a switch click reads num to either toggle the torch through the handler or start
 * another activity. Clicks on the switch, the mode images and the screen buttons first show an ad
 * and do their work in the ad callback. Every child screen is started with request code 100, and
 * its return reopens the camera and leaves the torch off.
 */
package com.norvetra.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.norvetra.tool.ImageDispose;
import com.norvetra.tool.SoundPlay;
import com.norvetra.view.RotatView;
import com.mobcells.CellsView;
import com.mobcells.MobCells;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import rate.mobcells.Rate;
import rate.mobcells.RateDialog;
import rate.mobcells.SSButtonPressListener;

import tools.flash.flashlight.R;

@SuppressLint("ShowToast")
public class MainActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * True while the torch is meant to be lit. turnon and turnoff set it even when there is no
     * camera, and the switch click reads it to choose between on and off.
     */
    public boolean isOpen = false;
    RelativeLayout root;
    private ImageView open_light,//开灯
            alarm,//闹钟
            btn_bulb,
            btn_alarm,
            btn_nihong;//SOS
    private CellsView mCellsView;
    boolean skin_dark, sound, switchon, switchon_2, lightflag;
    SharedPreferences preferences;
    float ms;
    /**
     * Mode selector, written only by the seek bar listener. It is 0 until the bar first reports a
     * change, then 1, 50 or 100 when the bar reaches 0, 50 or 100 percent. The switch click
     * toggles the torch for 0 and 50, opens LightActivity for 1 and SosActivity for 100.
     */
    public static int num;
    /**
     * Held from initCamera until a release. It is null if both open attempts failed, and after the
     * back key or onDestroy.
     */
    private Camera camera;
    private SurfaceView surface_view;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Started by initCamera, which quits any earlier thread before replacing it; onDestroy quits
     * it as well.
     */
    public HandlerThread mThread;
    RotatView rotatView, rView;
    /**
     * Seek bar maximum. bright is the progress scaled against it to a 0..100 percentage.
     */
    private int Max = 100;
    SeekBar seekBar = null;
    public ImageView txt1, txt2, txt3;
    /**
     * Slider position as a percentage. onProgressChanged updates it, and onStopTrackingTouch reads
     * it to snap the bar to one of the three modes.
     */
    float bright = 0;
    boolean showTip;
    WindowManager.LayoutParams lp = null;
    /**
     * Time of the last alarm tap that showed the hint toast. It starts the two-second window for a
     * second tap.
     */
    long mExitTime;
    boolean flag1 = false;

    /**
     * Five distinct values, 1 to 5, so each sound loaded in init gets its own slot.
     */
    public static int openflashlight = 1;
    public static int closeflashlight = 2;
    public static int cell_move = 3;
    public static int seekchange = 4;
    public static int shutdown = 5;
    AudioManager audioManager;
    int currentVolume;
    /**
     * Static, so the shared SoundPlay stays reachable without this instance; init replaces it on
     * every onCreate.
     */
    public static SoundPlay soundPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why it precedes the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AdManager.init(this, "ca-app-pub-0000000000000000/0000000000", 40);//google admob
        MobCells.init(this, "YOUR_MOBCELLS_APP_KEY");//mobcells
        setContentView(R.layout.activity_main);
        // Raises only this window's brightness to full, through its own layout attributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);

        init();// 初始化SOUNDPOOL

        // Needs surface_view, which init looked up. If the camera cannot be opened, camera stays
        // null and turnon below only sets isOpen.
        initCamera();// 初始化相机
        setOnClicker();// 设置监听
        // turnon runs before the surface exists; the preview display is attached later, when
        // surfaceCreated fires.
        turnon();// 开灯

        // turnon above has already lit the torch, so the switch image, sound and dial are set to
        // the open state to match.
        Bitmap bitmap = ImageDispose.readBitMap(MainActivity.this, R.drawable.ic_flashlight_switch_open);
        open_light.setImageBitmap(bitmap);
        soundPlay.play(openflashlight, 0);
        rotatView.setLightOpenOrNot(true);

        // mCellsView is null on a fresh instance, so the 30 dp view is added to gift_area once per
        // onCreate.
        if (mCellsView == null) {
            mCellsView = new CellsView(this);
            mCellsView.setSize(Rate.dp2px(this, 30));
            LinearLayout giftArea = (LinearLayout) findViewById(R.id.gift_area);
            giftArea.addView(mCellsView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the view that onCreate added, so it relies on onCreate having run first.
        MobCells.onResume(this, mCellsView);
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobCells.onPause(this);
        //友盟统计
        MobclickAgent.onPause(this);
    }

    /**
     * Sounds are loaded under the ids openflashlight..shutdown, and play/stop are called with those
     * same ids. The views are looked up before initCamera and setOnClicker, which use them.
     */
    private void init() {
        soundPlay = new SoundPlay();
        soundPlay.initSounds(this);
        soundPlay.loadSfx(this, R.raw.switch_in, openflashlight);
        soundPlay.loadSfx(this, R.raw.switch_out, closeflashlight);
        soundPlay.loadSfx(this, R.raw.cell_move, cell_move);
        soundPlay.loadSfx(this, R.raw.seekchange, seekchange);
        soundPlay.loadSfx(this, R.raw.shutter_down, shutdown);
        rotatView = (RotatView) findViewById(R.id.myRotatView);
        rotatView.setMsg(handler);

        open_light = (ImageView) findViewById(R.id.open);
        surface_view = (SurfaceView) findViewById(R.id.surface_view);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        alarm = (ImageView) findViewById(R.id.alarm);
        root = (RelativeLayout) findViewById(R.id.root);
        txt1 = (ImageView) findViewById(R.id.txt1);
        txt2 = (ImageView) findViewById(R.id.txt2);
        txt3 = (ImageView) findViewById(R.id.txt3);
        btn_bulb = (ImageView) findViewById(R.id.btn_bulb);
        btn_alarm = (ImageView) findViewById(R.id.btn_alarm);
        btn_nihong = (ImageView) findViewById(R.id.btn_nihong);
        rotatView.setRotatDrawableResource(R.drawable.ic_rotating);

    }

    /**
     * Tries Camera.open() and falls back to Camera.open(0) only if that throws. If both throw, it
     * returns before the surface callback is added, so camera stays null and surfaceCreated is
     * never registered. On success it registers this activity for surface events and starts a
     * fresh HandlerThread. The old thread is quit first, so repeated calls from onActivityResult
     * do not leave extra threads running.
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
            // setType必须设置，要不出错.
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            if (mThread != null) {
                mThread.quit();
            }
            mThread = new HandlerThread("light");
            mThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initCamera();
        isOpen = false;
        Bitmap bitmap = ImageDispose.readBitMap(MainActivity.this, R.drawable.ic_flashlight_switch_close);
        open_light.setImageBitmap(bitmap);
        rotatView.setLightOpenOrNot(false);
        rotatView.setRecover();
        turnoff();
    }

    /**
     * Wires the three listener groups. The bar gets its start position before its listener is
     * attached, so setProgress(50) fires no onProgressChanged. num therefore stays 0, which the
     * switch click treats like 50.
     */
    private void setOnClicker() {
        SwitchAndAlarmClicker switchAndAlarmClicker = new SwitchAndAlarmClicker();
        ScreenClicker screenClicker = new ScreenClicker();
        ModeClicker modeClicker = new ModeClicker();
        open_light.setOnClickListener(switchAndAlarmClicker);
        alarm.setOnClickListener(switchAndAlarmClicker);
        btn_alarm.setOnClickListener(screenClicker);
        btn_bulb.setOnClickListener(screenClicker);
        btn_nihong.setOnClickListener(screenClicker);
        txt1.setOnClickListener(modeClicker);
        txt2.setOnClickListener(modeClicker);
        txt3.setOnClickListener(modeClicker);
        seekBar.setMax(Max);
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    /**
     * First mode. When the bar moves to 0, onProgressChanged sets num to 1 and plays the click.
     * The dial's rotation flag is turned off, and only the first image is highlighted.
     */
    private void setImg1() {
        // 第一个亮 后俩个暗
        seekBar.setProgress(0);
        rotatView.setRotatFlag(false);
        Bitmap bitmap = ImageDispose.readBitMap(this, R.drawable.light_m);
        txt1.setImageBitmap(bitmap);
        Bitmap bitmap1 = ImageDispose.readBitMap(this, R.drawable.flash_l);
        txt2.setImageBitmap(bitmap1);
        Bitmap bitmap2 = ImageDispose.readBitMap(this, R.drawable.sos_l);
        txt3.setImageBitmap(bitmap2);
    }

    /**
     * Second mode. Moving the bar to 50 makes onProgressChanged set num to 50. Only this mode
     * turns the dial's rotation flag on.
     */
    private void setImg2() {
        // 第二个亮 两侧暗
        seekBar.setProgress(50);
        rotatView.setRotatFlag(true);
        Bitmap bitmap = ImageDispose.readBitMap(this, R.drawable.light_l);
        txt1.setImageBitmap(bitmap);
        Bitmap bitmap1 = ImageDispose.readBitMap(this, R.drawable.flash_m);
        txt2.setImageBitmap(bitmap1);
        Bitmap bitmap2 = ImageDispose.readBitMap(this, R.drawable.sos_l);
        txt3.setImageBitmap(bitmap2);
    }

    /**
     * Third mode. Moving the bar to Max gives bright 100, so num becomes 100 and the switch click
     * leads to SosActivity.
     */
    private void setImg3() {
        // 第三个亮 左俩个暗
        seekBar.setProgress(Max);
        rotatView.setRotatFlag(false);
        Bitmap bitmap = ImageDispose.readBitMap(this, R.drawable.light_l);
        txt1.setImageBitmap(bitmap);
        Bitmap bitmap1 = ImageDispose.readBitMap(this, R.drawable.flash_l);
        txt2.setImageBitmap(bitmap1);
        Bitmap bitmap2 = ImageDispose.readBitMap(this, R.drawable.sos_m);
        txt3.setImageBitmap(bitmap2);
    }

    /**
     * onProgressChanged tracks bright and sets num at the three exact stops. onStopTrackingTouch
     * snaps the bar to a stop through setImg1..3, and their setProgress calls come back into
     * onProgressChanged.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Example: releasing at 30 gives bright 30.0, so setImg2 runs and sets progress 50,
            // and onProgressChanged then sets num to 50 and plays the click. Exactly 25 falls into
            // the first mode and exactly 50 into the second.
            if (0 <= bright && bright <= 25) {
                setImg1();
            } else if (bright > 25 && bright <= 50) {
                setImg2();
            } else if (bright > 50 && bright <= 100) {
                setImg3();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // With Max 100, progress 50 gives 50/100 = 0.5 and then 50.0, so the exact comparisons
            // below match at progress 0, 50 and 100. The float cast keeps the division from
            // truncating to 0 for any progress below Max.
            bright = (float) progress / Max;
            bright = bright * 100;
            Log.i("msg1", bright + "");
            // Only these three stops change num. Positions in between keep the last value:
            // dragging from 50 to 30 leaves num at 50 until the release snaps the bar.
            if (bright == 0) {
                num = 1;
                soundPlay.play(seekchange, 0);
            }
            if (bright == 50) {
                num = 50;
                soundPlay.play(seekchange, 0);
            }
            if (bright == 100) {
                num = 100;
                soundPlay.play(seekchange, 0);
            }

        }
    };

    /**
     * isOpen is cleared before the null check, so the switch state reads off even with no camera.
     * After FLASH_MODE_OFF is applied, the preview callback is cleared and the preview stopped.
     */
    public void turnoff() {
        isOpen = false;
        // Does nothing without a camera: both open attempts failed, or the back key cleared it.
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
     * Applies FLASH_MODE_TORCH and then starts the preview. turnoff undoes both, so calls are
     * meant to alternate with it.
     */
    public void turnon() {
        isOpen = true;
        if (camera == null) {
            return;
        }
        Camera.Parameters mParameters = camera.getParameters();
        mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(mParameters);
        camera.startPreview();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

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
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){

        public void handleMessage(Message msg) {
            // 1 turns the torch on and 2 turns it off, both sent from the switch click after its
            // delay. 3 also turns it off and sets the closed switch image. The values match
            // openflashlight and closeflashlight but are used here as message codes, not sound ids.
            switch(msg.what){
                case 1:
                    turnon();
                    rotatView.setLightOpenOrNot(true);
                    // Each case shows an ad without a callback, after the camera change, so the
                    // torch never waits on the ad.
                    AdManager.showAd(MainActivity.this);
                    break;
                case 2:
                    turnoff();
                    rotatView.setLightOpenOrNot(false);
                    rotatView.setRecover();
                    AdManager.showAd(MainActivity.this);
                    break;
                case 3:
                    Bitmap bitmap = ImageDispose.readBitMap(MainActivity.this, R.drawable.ic_flashlight_switch_close);
                    open_light.setImageBitmap(bitmap);
                    turnoff();
                    AdManager.showAd(MainActivity.this);
                    break;
            }
        }

    };


    /**
     * Each mode image shows an ad and applies its mode only in showFinish. statusCode is not
     * checked, so the mode changes whatever the ad reports.
     */
    private class ModeClicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt1:
                    AdManager.showAd(MainActivity.this, new AdManager.AdShowListener() {

                        @Override
                        public void showFinish(int statusCode) {
                            setImg1();
                        }
                    });
                    break;
                case R.id.txt2:
                    AdManager.showAd(MainActivity.this, new AdManager.AdShowListener() {
                        @Override
                        public void showFinish(int statusCode) {
                            setImg2();
                        }
                    });
                    break;
                case R.id.txt3:
                    AdManager.showAd(MainActivity.this, new AdManager.AdShowListener() {
                        @Override
                        public void showFinish(int statusCode) {
                            setImg3();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The alarm view needs two taps close together; the switch view is routed by num, which the
     * seek bar sets.
     */
    private class SwitchAndAlarmClicker implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.open:
                    // Cases 0 and 50 toggle the torch, case 1 starts LightActivity, and case 100
                    // releases the camera and starts SosActivity. num only ever holds these four
                    // values, so the default branch does nothing.
                    switch (num) {
                        case 0:
                        case 50:
                            AdManager.showAd(MainActivity.this, new AdManager.AdShowListener() {
                                @Override
                                public void showFinish(int statusCode) {
                                    // The message is built here but filled and sent from a worker
                                    // thread after a 100 ms pause, so the switch sound and image
                                    // change come before the camera call. The Handler was created
                                    // on the UI thread, so turnon/turnoff still run there.
                                    final Message msg = new Message();
                                    // isOpen is read when the ad finishes, not at click time, so
                                    // the toggle follows the state at that moment.
                                    if (!isOpen) {

                                        soundPlay.play(openflashlight, 0);
                                        Bitmap bitmap = ImageDispose.readBitMap(MainActivity.this, R.drawable.ic_flashlight_switch_open);
                                        open_light.setImageBitmap(bitmap);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(100);
                                                    msg.what = 1;
                                                    handler.sendMessage(msg);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    } else {
                                        Bitmap bitmap = ImageDispose.readBitMap(MainActivity.this, R.drawable.ic_flashlight_switch_close);
                                        open_light.setImageBitmap(bitmap);
                                        // Stops the on sound if it is still playing before the off
                                        // sound starts.
                                        soundPlay.stop(openflashlight);
                                        soundPlay.play(closeflashlight, 0);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Thread.sleep(100);
                                                    msg.what = 2;
                                                    handler.sendMessage(msg);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                }
                            });

                            break;
                        case 1:
                            AdManager.showAd(MainActivity.this, new AdManager.AdShowListener() {
                                @Override
                                public void showFinish(int statusCode) {
                                    soundPlay.play(openflashlight, 0);
                                    Intent intent = new Intent();
                                    intent.setClass(MainActivity.this, LightActivity.class);
                                    startActivityForResult(intent, 100);
                                }
                            });

                            break;
                        case 100:
                            AdManager.showAd(MainActivity.this, new AdManager.AdShowListener() {
                                @Override
                                public void showFinish(int statusCode) {
                                    soundPlay.play(openflashlight, 0);
                                    // Released before leaving for SosActivity; onActivityResult
                                    // reopens it on return.
                                    if (camera != null) {
                                        camera.release();
                                    }
                                    Intent intent = new Intent();
                                    intent.setClass(MainActivity.this, SosActivity.class);
                                    startActivityForResult(intent, 100);
                                }
                            });

                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.alarm:
                    // Example: mExitTime starts at 0, so the first tap always shows the hint and
                    // records the time. A tap 1500 ms later is within 2000 ms, so it releases the
                    // camera and opens AlarmActivity. A tap 2500 ms later only shows the hint
                    // again.
                    if ((System.currentTimeMillis() - mExitTime) > 2000) {
                        Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.alarm),
                                Toast.LENGTH_SHORT).show();
                        mExitTime = System.currentTimeMillis();
                    } else {
                        // The camera is released before the ad is shown, so it is already free
                        // while the ad is on screen.
                        if (camera != null) {
                            camera.release();
                        }
                        AdManager.showAd(MainActivity.this, new AdManager.AdShowListener() {
                            @Override
                            public void showFinish(int statusCode) {
                                Intent intent = new Intent();
                                intent.setClass(MainActivity.this, AlarmActivity.class);
                                startActivityForResult(intent, 100);
                            }
                        });
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private class ScreenClicker implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // final so the ad callback can start the intent that the switch below fills in.
            final Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.btn_bulb:
                    intent.setClass(MainActivity.this, BulbActivity.class);
                    break;
                case R.id.btn_alarm:
                    // AlarmActivity opens the camera itself, so this one is released first.
                    if (camera != null) {
                        camera.release();
                    }
                    intent.setClass(MainActivity.this, AlarmActivity.class);
                    break;
                case R.id.btn_nihong:
                    intent.setClass(MainActivity.this, LightActivity.class);
                    break;
                default:
                    break;
            }
            AdManager.showAd(MainActivity.this, new AdManager.AdShowListener() {
                @Override
                public void showFinish(int statusCode) {
                    startActivityForResult(intent, 100);
                }
            });
        }

    }

    /**
     * 监听回退键
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The camera is released and the reference cleared, so onDestroy later skips the
        // release. Both dialog buttons finish the activity and kill the process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (camera != null) {
                camera.release();
            }
            camera = null;
            RateDialog.showRateDialog(MainActivity.this,
                    true,
                    new SSButtonPressListener() {
                        @Override
                        public void onPress(Dialog dialog) {
                            MainActivity.this.finish();
                            android.os.Process.killProcess(android.os.Process
                                    .myPid());
                        }
                    }, new SSButtonPressListener() {
                        @Override
                        public void onPress(Dialog dialog) {
                            MainActivity.this.finish();
                            android.os.Process.killProcess(android.os.Process
                                    .myPid());
                        }
                    }, null);
            // Returning true consumes the key, so the default back handling does not run. The
            // activity stays until a dialog button finishes it and ends the process.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != camera) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if(mThread != null) {
            mThread.quit();
        }
    }

}
