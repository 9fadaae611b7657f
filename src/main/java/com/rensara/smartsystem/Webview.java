/*
 * An in-app browser built in code: a web area with a spinning loading image centred over it, and
 * below it a bar of four buttons for back, forward, refresh and close. onCreate reads the screen
 * density before initLayout, because every size goes through toPx, which depends on it. The page
 * address comes from the "url" extra of the launching intent. The WebClient and the touch
 * listeners each receive this activity. updateButtonStates switches the back and forward icons
 * between "ok" and "none" according to the WebView history. The hardware back key steps back
 * through page history and closes the activity once there is none left.
 */
package com.rensara.smartsystem;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Webview extends Activity {

	WebView webView;
	ImageView loadingView;
	Animation loadingAnimation;
	ImageView backButton;
	ImageView forwardButton;
	ImageView refreshButton;
	ImageView closeButton;

	/**
	 * Stays 0 until onCreate sets it, so toPx returns 0 for any size before then.
	 */
	private float density;

	private final int barColor = 0xfff4f6f3;
	private final int buttonColor = 0xfff7fcf8;
	private final int textColor = 0xff228fd0;

	/**
	 * Each button gets weight 1 so the four share the bar width. marginRight is in dp, and a 1 dp
	 * gap lets the bar colour show as a divider; the icon is scaled to 25 dp square and centred.
	 */
	private ImageView createButton(String drawable, int marginRight) {
		ImageView button = new ImageView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		layoutParams.rightMargin = toPx(marginRight);
		button.setLayoutParams(layoutParams);
		button.setClickable(true);
		button.setScaleType(ImageView.ScaleType.CENTER);
		button.setImageDrawable(ResourceUtil.getScaledDrawable(this, drawable, toPx(25), toPx(25)));
		button.setBackgroundColor(buttonColor);
		return button;
	}

	private void initLayout() {
		// Must come before setContentView, otherwise Android throws when the window feature is
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The intent must carry extras; if "url" is absent, url is null.
		Bundle bundle = getIntent().getExtras();
		String url = bundle.getString("url");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		FrameLayout frameLayout = new FrameLayout(this);
		LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 2);
		frameLayout.setLayoutParams(frameLayoutParams);

		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		frameLayout.addView(webView);

		// The FrameLayout draws later children on top, so this 50 dp image sits centred over the
		// WebView.
		loadingView = new ImageView(this);
		loadingView
				.setImageDrawable(ResourceUtil.getDrawable(this, "mbappss_page_loading.png"));
		FrameLayout.LayoutParams loadingViewParams = new FrameLayout.LayoutParams(
				toPx(50), toPx(50));
		loadingViewParams.gravity = Gravity.CENTER;
		loadingView.setLayoutParams(loadingViewParams);
		frameLayout.addView(loadingView);
		layout.addView(frameLayout);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, toPx(65), 1));
		// A 1 dp top padding shows the bar colour as a thin line above the buttons.
		linearLayout.setPadding(0, toPx(1), 0, 0);
		linearLayout.setBackgroundColor(barColor);

		// Back and forward start with their "none" icons because a new WebView has no history;
		// updateButtonStates swaps them later.
		backButton = createButton("mbappss_page_back_none.png", 1);
		linearLayout.addView(backButton);
		forwardButton = createButton("mbappss_page_forward_none.png", 1);
		linearLayout.addView(forwardButton);
		refreshButton = createButton("mbappss_page_refresh.png", 1);
		linearLayout.addView(refreshButton);
		closeButton = createButton("mbappss_page_close.png", 0);
		linearLayout.addView(closeButton);

		layout.addView(linearLayout);
		setContentView(layout);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(false);
		webView.loadUrl(url);

		// The image turns around its own centre from 0 to 359 degrees, 500 ms per turn, repeating
		// forever at a constant speed because the interpolator is linear.
		loadingAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		loadingAnimation.setDuration(500);
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		if (loadingAnimation != null) {
			loadingView.startAnimation(loadingAnimation);
		}

		webView.setWebViewClient(new WebClient(this));
		backButton.setOnTouchListener(new BackTouchListener(this));
		forwardButton.setOnTouchListener(new ForwardTouchListener(this));
		refreshButton.setOnTouchListener(new RefreshTouchListener(this));
		closeButton.setOnTouchListener(new CloseTouchListener(this));
	}
	
	/**
	 * Each call scales the drawables again rather than reusing the existing ones.
	 */
	final void updateButtonStates() {
		if (webView.canGoBack()) {
			backButton.setImageDrawable(ResourceUtil.getScaledDrawable(this, "mbappss_page_back_ok.png", toPx(25),
							toPx(25)));
		} else {
			backButton.setImageDrawable(ResourceUtil.getScaledDrawable(this, "mbappss_page_back_none.png",
							toPx(25), toPx(25)));
		}

		if (webView.canGoForward()) {
			forwardButton.setImageDrawable(ResourceUtil.getScaledDrawable(this, "mbappss_page_forward_ok.png", toPx(25),toPx(25)));
		} else {
			forwardButton.setImageDrawable(ResourceUtil.getScaledDrawable(this, "mbappss_page_forward_none.png", toPx(25), toPx(25)));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		density = getResources().getDisplayMetrics().density;
		initLayout();
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, toPx(25) gives
	 * 37.5 + 0.5 = 38.
	 */
	public int toPx(int size) {
		return (int) (size * this.density + 0.5f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed in both branches, so the default handling never runs for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
