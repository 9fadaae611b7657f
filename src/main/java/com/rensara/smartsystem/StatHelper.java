/*
 * Reports what happened to a push by appending event and id as query parameters to its tjUrl. The
 * request is fire-and-forget, and pushes without a tjUrl are skipped silently.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.net.Uri;

// reports what became of a push to its tjUrl
public class StatHelper {
	private static final StatHelper instance = new StatHelper();

	public static StatHelper getInstance() {
		return instance;
	}

	public void track(Context context, PushInfo push, String event) {
		String tjUrl = push.getTjUrl();
		if (tjUrl == null || tjUrl.length() == 0) {
			return;
		}
		SmartUtils.request(Uri.parse(tjUrl).buildUpon().appendQueryParameter("event", event)
				.appendQueryParameter("id", push.getId()).build().toString());
	}
}
