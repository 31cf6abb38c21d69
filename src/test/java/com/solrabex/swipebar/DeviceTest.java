/*
 * Makes Robolectric act as the device for every test class here. Service starts queued by the app
 * are delivered to one ServiceController per class. The main looper moves only in 16 ms frames,
 * and windows are found through the shadow WindowManager's list of added views. Tests set up
 * packages, usage stats, prefs and database rows, then act through launch, command, press, click
 * or key helpers, each of which runs until no service start is pending. Waiting is done with
 * advance or advanceTo, which keep running frames until the clock reaches the target.
 */
package com.solrabex.swipebar;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import floating.window.lib.FloatingWindow;

/**
 * Robolectric as the device: started services get their intents as a running service would,
 * frames pass only as the clock moves, and background tasks run in place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {
	/**
	 * Status bar height in px by which the tests expect each window's y to be shifted.
	 */
	static final int STATUS_BAR = 24;
	/**
	 * Keys the tests press to leave a window: back, home and the recent-apps key.
	 */
	static final int[] LEAVING_KEYS = {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_APP_SWITCH};

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Keyed by service class name, so later intents reach the same service instance while it has
	 * not stopped itself.
	 */
	private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
	/**
	 * Down time of every touch event. An event's time is this value plus the offset passed to
	 * touch, so the gap between down and up is the offset, whatever the real clock shows.
	 */
	private long clock = SystemClock.uptimeMillis();

	@Before
	public void setUpDevice() {
		// Runs AsyncTask background work at once on the calling thread, so it finishes within the
		// step that started it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// With the choreographer paused, frames and the animations they drive advance only when
		// the looper is idled forward.
		ShadowChoreographer.setPaused(true);
	}

	/** Lets a frame pass and hands each started service its intent, until no more are started. */
	void run() {
		boolean started;
		// Repeats while a pass started services, because handling one intent can post work or
		// start another service that needs a further frame.
		do {
			// Moves the clock one 16 ms frame and runs everything due by then, including delayed
			// posts such as window removals.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
			Intent intent;
			started = false;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				String name = intent.getComponent().getClassName();
				ServiceController<? extends Service> service = running.get(name);
				// A fresh controller is built when none exists or the previous service called
				// stopSelf, as Android creates a new instance for the next start after a service
				// stops.
				if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
					try {
						// The class comes from the intent's component; a class that cannot be
						// loaded fails the test with an AssertionError.
						service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
					} catch (ClassNotFoundException e) {
						throw new AssertionError(e);
					}
					running.put(name, service);
				}
				// Delivers the intent to onStartCommand with flags 0 and start id 1.
				service.withIntent(intent).startCommand(0, 1);
				started = true;
			}
		} while (started);
	}

	/**
	 * Always runs at least one frame, then continues in 16 ms steps, so the clock can pass the
	 * target by up to a frame. For example, going from 1000 to 1040 stops at 1048, or later if
	 * services kept starting.
	 */
	void advanceTo(long uptime) {
		do {
			run();
		} while (SystemClock.uptimeMillis() < uptime);
	}

	void advance(long ms) {
		advanceTo(SystemClock.uptimeMillis() + ms);
	}

	/**
	 * Sends a SHOW intent through FloatingWindow and delivers it at once, so the window exists
	 * when launch returns.
	 */
	void launch(Class<? extends FloatingWindow> window) {
		FloatingWindow.launch(app, window);
		run();
	}

	/**
	 * id travels as the "id" extra, which FloatingWindow reads to choose the window the action
	 * applies to.
	 */
	void command(Class<? extends FloatingWindow> window, String action, int id) {
		app.startService(new Intent(app, window).setAction(action).putExtra("id", id));
		run();
	}

	/**
	 * Every view currently added to the WindowManager, in the shadow's order. This includes
	 * windows still playing a hide animation, until their delayed removal runs.
	 */
	List<View> windows() {
		WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
	}

	/** The open window that holds a view with this id, or null. */
	View window(int viewId) {
		// If several windows hold the id, the first one in the WindowManager's order wins.
		for (View window : windows()) {
			if (window.findViewById(viewId) != null) {
				return window;
			}
		}
		return null;
	}

	/** The open window that a window's frame stands in, or null. */
	View windowOf(View frame) {
		// The frame sits inside the root view that FloatingWindow adds. Once that root has been
		// removed from the WindowManager, null tells the caller the window is closed.
		View window = (View) frame.getParent();
		return windows().contains(window) ? window : null;
	}

	View edgeBar() {
		return windowOf(DetectSwipe.swipeView);
	}

	void click(int viewId) {
		// Clicks the view in whichever window holds it, then delivers any service starts the click
		// caused.
		window(viewId).findViewById(viewId).performClick();
		run();
	}

	LinearLayout sideBarIcons() {
		return (LinearLayout) window(R.id.backLayout).findViewById(R.id.linLayout);
	}

	/** The side bar's icon or divider at this position. */
	ImageView icon(int index) {
		// Each child of the icon row wraps an ImageView with id imageView1. index counts pinned
		// icons, the divider and recent icons together.
		return (ImageView) sideBarIcons().getChildAt(index).findViewById(R.id.imageView1);
	}

	static WindowManager.LayoutParams params(View window) {
		return (WindowManager.LayoutParams) window.getLayoutParams();
	}

	/** A window's width, height, x and y. */
	static List<Integer> bounds(View window) {
		WindowManager.LayoutParams params = params(window);
		return Arrays.asList(params.width, params.height, params.x, params.y);
	}

	/** The side bar's background colour. */
	static int backColour(View sideBar) {
		// The background must be a ColorDrawable. Its colour includes alpha, so 0x991A2B3C is
		// colour 1A2B3C with alpha 0x99.
		return ((ColorDrawable) sideBar.findViewById(R.id.backLayout).getBackground()).getColor();
	}

	void touch(View view, int action, float x, float y, long at) {
		// Events go straight to the view, with the pointer at (x, y) in its coordinates and meta
		// state 0, rather than through the window manager.
		view.dispatchTouchEvent(MotionEvent.obtain(clock, clock + at, action, x, y, 0));
	}

	/** Presses the view for heldMs; returns the clock at the release. */
	long press(View view, long heldMs) {
		// Both events are dispatched before run, so the clock does not move between down and up.
		// The hold time exists only in the events' time stamps.
		touch(view, MotionEvent.ACTION_DOWN, 10, 10, 0);
		long released = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_UP, 10, 10, heldMs);
		run();
		return released;
	}

	long keyUp(View window, int keyCode) {
		long at = SystemClock.uptimeMillis();
		// Only an up event is sent. The clock reading taken before it is returned so callers can
		// time the close from it.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run();
		return at;
	}

	long touchOutside(View window) {
		long at = SystemClock.uptimeMillis();
		// ACTION_OUTSIDE is what a window with FLAG_WATCH_OUTSIDE_TOUCH receives for a touch
		// elsewhere; here it is dispatched to the window directly.
		touch(window, MotionEvent.ACTION_OUTSIDE, -1, -1, 0);
		run();
		return at;
	}

	void tapNotification(Class<?> window) throws Exception {
		// Finds the notification whose content intent targets the given class and sends that
		// PendingIntent as a tap would. It fails the test if no notification matches.
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(manager).getAllNotifications()) {
			Intent sent = shadowOf(notification.contentIntent).getSavedIntent();
			if (sent.getComponent().getClassName().equals(window.getName())) {
				notification.contentIntent.send();
				// Delivers any service start the tap queued.
				run();
				return;
			}
		}
		throw new AssertionError("no notification of " + window.getSimpleName());
	}

	/**
	 * Arguments are key, value pairs written as strings into the "prefs" file. commit writes
	 * synchronously, so the app sees them on its next read.
	 */
	void prefs(String... keysAndValues) {
		android.content.SharedPreferences.Editor editor = app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			editor.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		editor.commit();
	}

	String pref(String key) {
		return app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString(key, null);
	}

	/**
	 * Registers the package with a green icon. When launchable is true, it also adds a Main
	 * activity with a MAIN/LAUNCHER filter so that a launch intent for the package resolves.
	 */
	void install(String packageName, boolean launchable) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
		if (launchable) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		}
	}

	/** Usage stats of a package last used msAgo before now. */
	void used(String packageName, long msAgo) {
		// Time stamps use the wall clock, not uptime. A larger msAgo therefore means the package
		// was used earlier, which is how tests order their recent apps.
		long time = System.currentTimeMillis() - msAgo;
		UsageStatsManager manager = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
		shadowOf(manager).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
				.setPackageName(packageName).setFirstTimeStamp(time).setLastTimeStamp(time).setLastTimeUsed(time).build());
	}

	void insert(String table, String... columnsAndValues) {
		ContentValues row = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			row.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		// Uses the app's own DatabaseHelper, so rows land in the tables the app reads.
		new DatabaseHelper(app).getWritableDatabase().insert(table, null, row);
	}

	List<String> column(String table, String column) {
		List<String> values = new ArrayList<>();
		// Rows come back ordered by the id column, and try-with-resources closes the cursor even
		// when a read throws.
		try (Cursor c = new DatabaseHelper(app).getReadableDatabase().query(table, new String[]{column}, null, null, null, null, "id")) {
			while (c.moveToNext()) {
				values.add(c.getString(0));
			}
		}
		return values;
	}
}
