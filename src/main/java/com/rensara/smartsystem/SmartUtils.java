package com.rensara.smartsystem;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

// settings and helpers of the smart push
public class SmartUtils {
	public static String gridTitle = "Hot Apps";
	// "y" shows the tips banner over the grid
	public static String smartPushFlag = "n";
	// "google", "samsung" or "amazon"
	public static String marketName = "google";
	// the action of a push notification's tap
	public static String clickAction = "com.rensara.smartsystem.CLICK";
	// the smart-push server, ending in "/"
	public static String serverUrl = "http://localhost:8080/";

	static final String ALARM_ACTION = "com.rensara.smartsystem.ALARM";

	public static int dpToPx(Context context, float dp) {
		// Rounded to the nearest pixel: 8 dp at density 1.5 is 12 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	// the receiver gets ALARM_ACTION that many seconds from now
	public static void scheduleAlarm(Context context, int seconds) {
		Intent intent = new Intent(ALARM_ACTION).setClass(context, MBSTPHReceiver.class);
		// The same intent and request code are used each time, so a new alarm replaces the pending
		// one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Long math: seconds * 1000 overflows an int past about 24 days. The wakeup clock also
		// counts time asleep.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L, pi);
	}

	// jumpType "1": the in-app browser, "2": the market page, else the url in any viewer
	public static void handlePush(Context context, PushInfo push, boolean newTask) {
		Intent intent;
		if ("1".equals(push.getJumpType())) {
			intent = new Intent(context, Webview.class).putExtra("url", push.getUrl());
		} else if ("2".equals(push.getJumpType())) {
			String mkt = push.getMarketName() != null ? push.getMarketName() : marketName;
			String pkg = push.getPackageName();
			String uri = "market://details?id=" + pkg;
			if ("samsung".equalsIgnoreCase(mkt)) {
				uri = "samsungapps://ProductDetail/" + pkg;
			} else if ("amazon".equalsIgnoreCase(mkt)) {
				uri = "amzn://apps/android?p=" + pkg;
			}
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			// Pins the store app. When no app takes the intent, startActivity throws
			// ActivityNotFoundException.
			if (push.getMarketPackage() != null && push.getMarketPackage().length() > 0) {
				intent.setPackage(push.getMarketPackage());
			}
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(push.getUrl()));
		}
		// Required when context is not an activity, as in a receiver.
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void trackEvent(Context context, String event) {
		// event goes into the URL unencoded.
		request(serverUrl + "track?event=" + event);
	}

	// requests url off the main thread, the answer unread
	static void request(String url) {
		new Thread(() -> {
			try {
				read(url);
			} catch (Exception e) {
				// tracking is best effort
			}
		}).start();
	}

	// the body of a GET of url
	static String read(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading each get 15 s; a slower server throws.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try (InputStream in = conn.getInputStream()) {
			// \A makes the whole body one token. An empty body throws NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			conn.disconnect();
		}
	}
}
