package com.rensara.smartsystem;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

// the browser's back button; the other bar buttons extend it with their own act
public class BackTouchListener implements View.OnTouchListener {
	final Webview webview;

	public BackTouchListener(Webview webview) {
		this.webview = webview;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// acts when the finger lifts, then shows what the history allows now
		if (event.getAction() == MotionEvent.ACTION_UP) {
			act(webview.webView);
			webview.updateButtonStates();
		}
		// Consumes every event, so the button's own click handling never runs.
		return true;
	}

	/**
	 * Subclasses replace act. With no history, back does nothing.
	 */
	void act(WebView webView) {
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}
}
