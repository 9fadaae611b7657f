/*
 * Closes the whole browser screen on release, whatever the page history holds.
 */
package com.rensara.smartsystem;

import android.webkit.WebView;

// the browser's close button
public class CloseTouchListener extends BackTouchListener {

	public CloseTouchListener(Webview webview) {
		super(webview);
	}

	@Override
	void act(WebView webView) {
		webview.finish();
	}
}
