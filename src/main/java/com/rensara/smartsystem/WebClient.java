/*
 * Ties page loading to the browser screen's spinner. Each page start shows and animates it. Each
 * finish stops and hides it, then updates the bar buttons, since the new page may change what back
 * and forward allow.
 */
package com.rensara.smartsystem;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// shows the browser's spinner while a page loads
public class WebClient extends WebViewClient {
	private final Webview webview;

	public WebClient(Webview webview) {
		this.webview = webview;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		webview.loadingView.setVisibility(View.VISIBLE);
		webview.loadingView.startAnimation(webview.loadingAnimation);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		webview.loadingView.clearAnimation();
		webview.loadingView.setVisibility(View.GONE);
		webview.updateButtonStates();
	}
}
