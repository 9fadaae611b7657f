/*
 * On each start, fetches one JSON answer from the server's push endpoint on a new thread. Its
 * "apps" array becomes PushInfo entries that replace the grid list held by AppManager. When a
 * "push" object is present, a notification is also posted. The service then stops itself with that
 * start's id, whether or not the fetch worked. A failed read or parse leaves the previous list in
 * place and posts nothing.
 */
package com.rensara.smartsystem;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// fetches the grid's apps and the push from the server, then stops
public class MBSTPHService extends Service {
	// the keys of a push's fields, in the server's answer and in the tap's extras
	static final String[] KEYS = {"id", "type", "jumpType", "url", "packageName", "marketName",
			"marketPackage", "tjUrl", "pType"};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(() -> {
			try {
				JSONObject answer = new JSONObject(SmartUtils.read(SmartUtils.serverUrl + "push"));
				JSONArray items = answer.getJSONArray("apps");
				List<PushInfo> apps = new ArrayList<PushInfo>();
				for (int i = 0; i < items.length(); i++) {
					apps.add(toPushInfo(items.getJSONObject(i)));
				}
				// The list is swapped in only after every item has parsed, so one bad item leaves
				// the old list whole.
				AppManager.getInstance().setApps(apps);
				JSONObject push = answer.optJSONObject("push");
				if (push != null) {
					notify(push);
				}
			} catch (Exception e) {
				// server unreachable or answer unreadable: nothing changes
			}
			// Stopping by startId leaves the service running when a later start has arrived in the
			// meantime.
			stopSelf(startId);
		}).start();
		return START_NOT_STICKY;
	}

	// the notification whose tap sends the push's fields to the receiver
	private void notify(JSONObject push) {
		// Each key in KEYS becomes an extra, set to null when the push lacks that field.
		Intent click = new Intent(SmartUtils.clickAction).setClass(this, MBSTPHReceiver.class);
		for (String key : KEYS) {
			click.putExtra(key, push.optString(key, null));
		}
		// The fixed request code 0 and FLAG_UPDATE_CURRENT make a newer push overwrite the extras
		// of an earlier pending tap rather than add a second one.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, click,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification n = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_notify_more)
				.setContentTitle(push.optString("title"))
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, n);
	}

	private static PushInfo toPushInfo(JSONObject item) {
		PushInfo app = new PushInfo();
		app.setTitle(item.optString("title", null));
		app.setId(item.optString("id", null));
		app.setType(item.optString("type", null));
		app.setJumpType(item.optString("jumpType", null));
		app.setUrl(item.optString("url", null));
		app.setPackageName(item.optString("packageName", null));
		app.setMarketName(item.optString("marketName", null));
		app.setMarketPackage(item.optString("marketPackage", null));
		app.setTjUrl(item.optString("tjUrl", null));
		app.setPType(item.optString("pType", null));
		return app;
	}
}
