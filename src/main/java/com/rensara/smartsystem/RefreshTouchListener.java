/*
 * Reloads the current page on release, after which the bar's buttons are updated.
 */
package com.rensara.smartsystem;

import android.webkit.WebView;

// the browser's refresh button
public class RefreshTouchListener extends BackTouchListener {

	public RefreshTouchListener(Webview webview) {
		super(webview);
	}

	@Override
	void act(WebView webView) {
		webView.reload();
	}
}
