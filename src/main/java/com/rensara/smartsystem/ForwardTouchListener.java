/*
 * Moves the browser one page forward on release, and does nothing when the history has no forward
 * entry.
 */
package com.rensara.smartsystem;

import android.webkit.WebView;

// the browser's forward button
public class ForwardTouchListener extends BackTouchListener {

	public ForwardTouchListener(Webview webview) {
		super(webview);
	}

	@Override
	void act(WebView webView) {
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}
}
