/*
 * Tests a push and app-promotion module against a local HTTP server: a receiver that schedules the
 * next alarm and handles notification taps, a service that fetches a push and an app list and
 * posts a notification, a push handler that opens markets or pages, an app grid screen and an
 * in-app browser. Before each test the server starts on a free port and SmartUtils.serverUrl
 * points at it. Each request's path and query go into a queue; /push answers with PUSH and every
 * other path gets an empty 200. Tests that expect a tracking call take it from that queue. Static
 * fields on SmartUtils and the AppManager singleton are state shared between tests.
 */
package com.rensara.smartsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SmartSystemTest {
	/**
	 * Two apps, one with jumpType 1 and a url, one with jumpType 2 and a package, plus a push
	 * whose nine fields the service test reads back from the notification's tap intent.
	 */
	static final String PUSH = "{\"apps\": [{\"title\": \"App One\", \"jumpType\": \"1\", \"url\": \"http://one/\"},"
			+ " {\"title\": \"App Two\", \"jumpType\": \"2\", \"packageName\": \"com.two\"}],"
			+ " \"push\": {\"title\": \"Hello\", \"id\": \"p1\", \"type\": \"t\", \"jumpType\": \"1\", \"url\": \"http://page/\","
			+ " \"packageName\": \"com.p\", \"marketName\": \"amazon\", \"marketPackage\": \"com.m\", \"tjUrl\": \"http://tj/\", \"pType\": \"pt\"}}";

	Application app = RuntimeEnvironment.getApplication();
	HttpServer server;
	// the path and query of each request the server got
	BlockingQueue<String> requests = new LinkedBlockingQueue<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, read back below; a backlog of 0 takes the
		// system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] body = exchange.getRequestURI().getPath().equals("/push") ? PUSH.getBytes("UTF-8") : new byte[0];
			// A length of -1 tells HttpServer there is no body; 0 would announce a chunked body of
			// unknown length.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The URL ends in a slash, which the tracking URL built in the receiver test relies on.
		SmartUtils.serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		// A delay of 0 stops at once without waiting for open exchanges, so each test gets a fresh
		// server.
		server.stop(0);
	}

	@Test
	public void receiverOpensTappedPushAndTracksClick() throws Exception {
		Intent tap = new Intent(SmartUtils.clickAction).putExtra("id", "p1").putExtra("jumpType", "1")
				.putExtra("url", "http://page/").putExtra("tjUrl", SmartUtils.serverUrl + "tj?a=b");
		// The receiver is called with the application context, a non-activity context, so the
		// activity it starts needs FLAG_ACTIVITY_NEW_TASK.
		new MBSTPHReceiver().onReceive(app, tap);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Webview.class.getName(), started.getComponent().getClassName());
		assertEquals("http://page/", started.getStringExtra("url"));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The call keeps the tjUrl's own query and appends event=clickph and the push id; poll
		// gives null after 10 s, which fails the match.
		assertEquals("/tj?a=b&event=clickph&id=p1", requests.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void receiverOnAlarmSetsNextAlarmAndStartsService() {
		long now = SystemClock.elapsedRealtime();
		new MBSTPHReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The alarm is measured from an elapsedRealtime read before the broadcast, so ahead must
		// lie between 600,000 and 1,599,000 ms, 10 minutes to just under 26 min 40 s.
		long ahead = alarm.triggerAtTime - now;
		assertTrue(ahead >= 600_000 && ahead <= 1_599_000);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MBSTPHReceiver.class.getName(), fired.getComponent().getClassName());
		// The alarm targets the same receiver but without the click action, so it is not taken for
		// a notification tap.
		assertNotEquals(SmartUtils.clickAction, fired.getAction());
		assertEquals(MBSTPHService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void serviceNotifiesPushAndKeepsApps() throws Exception {
		runService();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Hello", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		// Tapping sends a broadcast, not an activity start, back to the receiver.
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertTrue(shadowOf(posted.get(0).contentIntent).isBroadcast());
		assertEquals(SmartUtils.clickAction, tap.getAction());
		assertEquals(MBSTPHReceiver.class.getName(), tap.getComponent().getClassName());
		// Matched against PUSH, KEYS is expected to name id, type, jumpType, url, packageName,
		// marketName, marketPackage, tjUrl and pType, in that order.
		String[] values = {"p1", "t", "1", "http://page/", "com.p", "amazon", "com.m", "http://tj/", "pt"};
		for (int i = 0; i < values.length; i++) {
			assertEquals(values[i], tap.getStringExtra(MBSTPHService.KEYS[i]));
		}
		List<PushInfo> apps = AppManager.getInstance().getApps();
		assertEquals("App One", apps.get(0).getTitle());
		assertEquals("com.two", apps.get(1).getPackageName());

		// server down: the apps and notifications stay as they were
		nm.cancelAll();
		// With the server down the fetch fails; assertSame checks the app list object was not
		// replaced, and the count of 0 that nothing new was posted.
		server.stop(0);
		runService();
		assertSame(apps, AppManager.getInstance().getApps());
		assertEquals(0, shadowOf(nm).size());
	}

	// starts the service and waits until it has stopped itself
	private void runService() throws InterruptedException {
		// Runs create and then a start with flags 0 and start id 1, as a real start would.
		ServiceController<MBSTPHService> controller = Robolectric.buildService(MBSTPHService.class).create().startCommand(0, 1);
		long deadline = System.currentTimeMillis() + 20_000;
		// Polls every 20 ms for up to 20 s, since the service may stop itself after startCommand
		// returns.
		while (!shadowOf(controller.get()).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void handlePushOpensMarketsAndUrls() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SmartUtils.marketName = "google";
		String[][] cases = {
				{"2", "google", null, "market://details?id=com.x", null},
				{"2", "Samsung", "com.sec.android.app.samsungapps", "samsungapps://ProductDetail/com.x", "com.sec.android.app.samsungapps"},
				{"2", "amazon", "", "amzn://apps/android?p=com.x", null},
				{"2", null, null, "market://details?id=com.x", null},
				{"3", "amazon", null, "http://site/", null}};
		for (String[] c : cases) {
			PushInfo push = new PushInfo();
			push.setJumpType(c[0]);
			push.setMarketName(c[1]);
			push.setMarketPackage(c[2]);
			push.setPackageName("com.x");
			push.setUrl("http://site/");
			// Started from an activity, with false as the third argument, no case may add
			// NEW_TASK.
			SmartUtils.handlePush(activity, push, false);
			// getNextStartedActivity removes the intent it returns, so each case sees only its
			// own.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(c[3], started.getDataString());
			assertEquals(c[4], started.getPackage());
			assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	}

	@Test
	public void gridShowsAppsOpensThemAndTracks() throws Exception {
		PushInfo one = new PushInfo();
		one.setTitle("App One");
		one.setJumpType("1");
		one.setUrl("http://one/");
		PushInfo two = new PushInfo();
		two.setTitle("App Two");
		AppManager.getInstance().setApps(Arrays.asList(one, two));
		SmartUtils.gridTitle = "Hot Apps";
		SmartUtils.smartPushFlag = "y";
		// The lower-case samsung still yields a tip naming Samsung Market.
		SmartUtils.marketName = "samsung";

		AppGridView grid = Robolectric.buildActivity(AppGridView.class).setup().get();
		View content = grid.findViewById(android.R.id.content);
		List<String> texts = new ArrayList<>();
		for (TextView t : find(content, TextView.class)) {
			texts.add(t.getText().toString());
		}
		assertTrue(texts.contains("Hot Apps"));
		assertTrue(texts.contains("Tips: All contents on this page will redirect you to Samsung Market."));
		GridView gridView = find(content, GridView.class).get(0);
		assertEquals(2, gridView.getCount());
		// Builds a fresh cell for position 1, expected to be a TextView showing the second app's
		// title.
		TextView cell = (TextView) gridView.getAdapter().getView(1, null, gridView);
		assertEquals("App Two", cell.getText().toString());
		// Showing the grid sends one tracking request.
		assertEquals("/track?event=showgrid", requests.poll(10, TimeUnit.SECONDS));

		// The click is for position 0, so app one's url opens even though the view passed is the
		// second cell.
		gridView.performItemClick(cell, 0, 0);
		assertEquals("http://one/", shadowOf(grid).getNextStartedActivity().getStringExtra("url"));
		// The first ImageView in layout order closes the screen.
		find(content, ImageView.class).get(0).performClick();
		assertTrue(grid.isFinishing());
	}

	@Test
	public void browserLoadsNavigatesAndCloses() {
		Intent start = new Intent(app, Webview.class).putExtra("url", "http://page/");
		ActivityController<Webview> controller = Robolectric.buildActivity(Webview.class, start).setup();
		Webview browser = controller.get();
		ShadowWebView web = shadowOf(browser.webView);
		assertEquals("http://page/", web.getLastLoadedUrl());
		assertEquals(View.VISIBLE, browser.loadingView.getVisibility());
		// The shadow does not finish loads by itself, so the test calls onPageFinished to hide the
		// loading view.
		web.getWebViewClient().onPageFinished(browser.webView, "http://page/");
		assertEquals(View.GONE, browser.loadingView.getVisibility());
		assertFalse(enabled(browser.backButton) || enabled(browser.forwardButton));

		// Two entries leave the shadow history on the last one: back is possible, forward is not.
		web.pushEntryToHistory("http://page/");
		web.pushEntryToHistory("http://next/");
		// Lifting a disabled forward button calls nothing.
		lift(browser.forwardButton);
		assertEquals(0, web.getGoForwardInvocations());
		assertTrue(enabled(browser.backButton));
		lift(browser.backButton);
		assertEquals(1, web.getGoBackInvocations());
		// After goBack the shadow sits on the first entry, so the images switch: back grey,
		// forward blue.
		assertFalse(enabled(browser.backButton));
		assertTrue(enabled(browser.forwardButton));
		lift(browser.forwardButton);
		assertEquals(1, web.getGoForwardInvocations());
		lift(browser.refreshButton);
		assertEquals(1, web.getReloadInvocations());

		// With history behind it the back key goes back; the second press, at the start of
		// history, finishes the screen.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(2, web.getGoBackInvocations());
		assertFalse(browser.isFinishing());
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(browser.isFinishing());

		Webview other = Robolectric.buildActivity(Webview.class, start).setup().get();
		lift(other.closeButton);
		assertTrue(other.isFinishing());
	}

	private static void lift(View button) {
		// Only an ACTION_UP at 0, 0 with zero times is sent, so the buttons must act on the lift
		// with no DOWN before it.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	// the enabled images are blue, the disabled ones grey
	private static boolean enabled(ImageView button) {
		Bitmap image = ((BitmapDrawable) button.getDrawable()).getBitmap();
		// Samples the middle column, third row; only an exact match with opaque 0xff228fd0 counts
		// as enabled.
		return image.getPixel(image.getWidth() / 2, 2) == 0xff228fd0;
	}

	/**
	 * Walks depth-first, the view before its children and children by index, so get(0) is the
	 * first match in layout order.
	 */
	private static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}
}
