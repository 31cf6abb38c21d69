/*
 * Service that shows the edge swipe bar and keeps the recentapps table filled. getParams sizes the
 * bar at 20 dp wide and 60% of screen height, at y 0, on the edge chosen by the bar_edge
 * preference. createAndAttachView inflates the bar into the static swipeView, closes any side
 * window and re-posts the notification. It then posts a DetectSwipeRepeater on a Handler and
 * attaches the touch listener. onCloseAll removes that runnable and closes any context menu. The
 * static helpers strip pinned and hidden packages and duplicates from recentapps, which the
 * instance methods rebuild from usage stats or recent tasks.
 */
package com.solrabex.swipebar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import floating.window.lib.FloatingLayoutParams;
import floating.window.lib.FloatingWindow;
import floating.window.lib.flags.WindowFlags;

public class DetectSwipe extends FloatingWindow {
	final String tag = "DetectSwipe";

	final String barEdgeKey = "bar_edge";
	final String prefsName = "prefs";
	SharedPreferences prefs;
	
	String barEdge;
	
	DatabaseHelper dbHelper;
	
	Handler handler;
	Runnable swipeRunnable;
	
	DatabaseSetupTask setupTask;
	
	/**
	 * Public and static, so getBarY and other classes can reach the bar view. It holds the view
	 * from the most recent createAndAttachView.
	 */
	public static View swipeView;

	public static int dpToPx(float dp, Context context) {
		float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		return Math.round(dp * (densityDpi / DisplayMetrics.DENSITY_DEFAULT));		
	}

	@Override
	public final FloatingLayoutParams getParams(int id) {
		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		barEdge = prefs.getString(barEdgeKey, "0");

		new StringBuilder("barEdge = ").append(barEdge);

		// A missing preference reads as "0", and any value containing "0" anchors the bar at x 0.
		// Other values pass Integer.MAX_VALUE as x rather than a measured width.
		if (barEdge.toString().contains("0")) {
			return new FloatingLayoutParams(this, id, dpToPx(20, this), getBarHeight(), 0, 0);
		} else {
			return new FloatingLayoutParams(this, id, dpToPx(20, this), getBarHeight(), Integer.MAX_VALUE, 0);			
		}
	}

	private int getBarHeight() {
		// Bar height is 60% of the display height, rounded: 1920 px tall gives 1152 px.
		double d = 0.6;
		double h = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		
		return (int) Math.round(h * d);
	}

	@Override
	public final String getAppName() {
		return "Swipe Bar";
	}

	/**
	 * Deletes from recentapps each package listed in pinnedapps. Rows are read in id order, and
	 * collection stops once 19 packages are stored, so at most 19 of the 40 array slots ever hold
	 * a name.
	 */
	public static void removePinnedFromRecent(SQLiteDatabase db) {
		Cursor cPinned;
		int recentAppsLimit = 40;

		cPinned = db.query("pinnedapps", null, null, null, null, null, "id");
		String packageName[] = new String[recentAppsLimit];
		int appsCounter = 0;

		if (cPinned.moveToFirst()) {
			int colId = cPinned.getColumnIndex("id");
			int colPackage = cPinned.getColumnIndex("package");
			int colIntent = cPinned.getColumnIndex("intent");

			do {
				new StringBuilder("PINNED APP ID = ").append(cPinned.getInt(colId)).append(", intent = ")
						.append(cPinned.getString(colIntent)).append(", package = ")
						.append(cPinned.getString(colPackage));
				packageName[appsCounter] = cPinned.getString(colPackage);
				appsCounter++;
				
				if (appsCounter >= 19) {
					break;
				}
			} while (cPinned.moveToNext());
		}

		cPinned.close();
		
		for (int i = 0; i < recentAppsLimit; i++) {
			db.delete("recentapps", "package=?", new String[]{ packageName[i] });							
		}
	}
	
	/**
	 * Same pattern for hiddenapps, collecting up to 49 packages, then collapsing duplicate
	 * packages left in recentapps.
	 */
	public static void removeHiddenFromRecent(SQLiteDatabase db) {
		Cursor cHidden;
		int hiddenAppsLimit = 49;

		cHidden = db.query("hiddenapps", null, null, null, null, null, "id");
		String packageName[] = new String[hiddenAppsLimit];
		int appsCounter = 0;

		if (cHidden.moveToFirst()) {
			int colId = cHidden.getColumnIndex("id");
			int colPackage = cHidden.getColumnIndex("package");
			int colIntent = cHidden.getColumnIndex("intent");

			do {
				new StringBuilder("HIDDEN APP ID = ").append(cHidden.getInt(colId)).append(", intent = ")
						.append(cHidden.getString(colIntent)).append(", package = ")
						.append(cHidden.getString(colPackage));
				packageName[appsCounter] = cHidden.getString(colPackage);
				appsCounter++;
				
				if (appsCounter >= hiddenAppsLimit) {
					break;
				}
			} while (cHidden.moveToNext());
		}

		cHidden.close();
		
		for (int i = 0; i < hiddenAppsLimit; i++) {
			db.delete("recentapps", "package=?", new String[]{ packageName[i] });							
		}

		// Keeps only the lowest rowid per package. Rows 3 and 5 for one package and 7 for another
		// leave rows 3 and 7.
		db.execSQL("delete from recentapps where rowid not in "
				+ "(select min(rowid) from recentapps group by package);");
	}	

	/**
	 * Needs Lollipop for UsageStatsManager. Rebuilds recentapps from daily usage stats in a window
	 * that ends now and starts 1000 × 1000 = 1,000,000 ms, about 16.7 minutes, earlier.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final void refreshRecentAppsFromUsageStats(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();

        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        long currentTime = System.currentTimeMillis();
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
        		currentTime - 1000 * 1000,
        		currentTime);
        
        // Keyed by last-used time, so iteration runs from oldest to newest use. Two stats with the
        // same time keep only the one put last.
        SortedMap<Long, UsageStats> mapRecentStats = new TreeMap<Long, UsageStats>();
        
		new StringBuilder("stats.size = ").append(stats.size());

		if (stats != null) {
			for (UsageStats usageStats : stats) {
				mapRecentStats.put(usageStats.getLastTimeUsed(), usageStats);
			}
		}
		
		db.execSQL("delete from recentapps");
        
        // Inserts in ascending last-used order, so a higher rowid means more recent use. The
        // single ContentValues is refilled for each row, and every row is marked not pinned and
        // running.
        for (Long key : mapRecentStats.keySet()) {
        	UsageStats usageStat = mapRecentStats.get(key);
        	String packageName = usageStat.getPackageName();
        	
        	// Adding running apps to DB
    		cv.put("intent", "");
    		cv.put("package", packageName);
    		cv.put("ispinned", 0);
    		cv.put("isrunning", 1);
    		db.insert("recentapps", null, cv);
        }
	}

	/**
	 * Clears recentapps, then inserts the package of each recent task's base intent, in the order
	 * ActivityManager returns them, including tasks flagged as excluded.
	 */
	public final void refreshRecentAppsFromTasks(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();

        List<ActivityManager.RecentTaskInfo> recentTaskInfo = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).
        		getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED);

		db.execSQL("delete from recentapps");

		new StringBuilder("Recent apps: ").append(recentTaskInfo.size());

        for (int j = 0; j < recentTaskInfo.size(); j++) {
            Intent intent = recentTaskInfo.get(j).baseIntent;
            new StringBuilder("Application Package [").append(j).append("] ")
            		.append(intent.getComponent().getPackageName().toString());
            
    		cv.put("intent", "");
    		cv.put("package", intent.getComponent().getPackageName().toString());
    		cv.put("ispinned", 0);
    		cv.put("isrunning", 1);
    		db.insert("recentapps", null, cv);
        }
	}	

	@Override
	public final void createAndAttachView(FrameLayout frame) {
    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// attachToRoot true adds the layout to the frame. The returned view is stored statically
		// for getBarY.
		swipeView = inflater.inflate(R.layout.detectswipe, frame, true);

	    dbHelper = new DatabaseHelper(this);

		FloatingWindow.closeAllWindows(getApplicationContext(), SideWindow.class);

		// Re-post the persistent notification without ticker text
		NotificationManager myNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Rebuilds the notification and posts it under id getClass().hashCode() − 1 with no ticker
		// text, replacing whatever is already posted under that id.
		Notification myNotify = getNotification(swipeView.getId());
		myNotify.tickerText = null;
		myNM.notify(getClass().hashCode() - 1, myNotify);

		LinearLayout linLayout = (LinearLayout) swipeView.findViewById(R.id.linLayout);
		
		// The Handler binds to the looper of the thread running this method. handler and
		// swipeRunnable are set only here, and onCloseAll relies on both.
		handler = new Handler();
		
		swipeRunnable = new DetectSwipeRepeater(this);
		
		handler.post(swipeRunnable);

		linLayout.setOnTouchListener(new DetectSwipeTouchListener(this));
	}

	@Override
	public final int getAppIcon() {
		return R.drawable.status_transparent;
	}

	@Override
	public final int getFlags(int id) {
		return super.getFlags(id) | WindowFlags.FLAG_SWIPE_BAR;
	}

	@Override
	public final boolean onCloseAll() {		
		
		handler.removeCallbacks(swipeRunnable);
		
		FloatingWindow.closeAllWindows(getApplicationContext(), ContextMenu.class);

		return false;
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is ignored. A missing id extra reads as 0, while −1 throws. Unknown
		// actions do nothing. START_NOT_STICKY keeps the system from recreating the service after
		// it is killed unless new intents are pending.
		if (intent != null) {
    		String action = intent.getAction();
    		int id = intent.getIntExtra("id", 0);

    		if (id == -1) {
    			throw new RuntimeException("ID can't be equal to ONGOING_NOTIFICATION_ID");
    		}

    		if ("SHOW".equals(action) || "RESTORE".equals(action)) {
    			show(id);
    		} else if ("SETTINGS".equals(action)) {
			    FloatingWindow.launch(getApplicationContext(), SettingsWindow.class);
    		} else if ("HIDE".equals(action)) {
    			hide(id);
    		} else if ("CLOSE".equals(action)) {
    			close(id);
    		} else if ("CLOSE_ALL".equals(action)) {
    			closeAll();
    		}
		}

		return Service.START_NOT_STICKY;    	
    }

	@Override
	public final Intent getNotificationIntent(int id) {
		// Aims the notification tap back at this service with action SETTINGS and the window id,
		// so onStartCommand launches SettingsWindow.
		return new Intent(this, DetectSwipe.class).putExtra("id", id).setAction("SETTINGS");
	}

	@Override
	public final String getNotificationMessage() {
		return getResources().getString(R.string.tap_to_settings);
	}	

	@Override
	public final String getNotificationTitle() {
		return "Swipe Bar";
	}	

	@Override
	@SuppressLint({"InlinedApi", "NewApi"})
	public final Notification getNotification(int id) {
		long when = System.currentTimeMillis();
		Context context = getApplicationContext();

		String contentText = getNotificationMessage();

		Intent notificationIntent = getNotificationIntent(id);
		PendingIntent contentIntent = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.status_transparent)
					.setContentTitle(getNotificationTitle())
					.setContentText(contentText)
					.setPriority(Notification.PRIORITY_MIN)
					.setContentIntent(contentIntent)
					.build();
		} else {
			notification = new Notification(R.drawable.status_transparent, String.format("%s: %s", getNotificationTitle(), contentText), when);
			notification.setLatestEventInfo(context, getNotificationTitle(), contentText, contentIntent);
		}

		return notification;
	}

	/**
	 * Screen y of the top of swipeView, from getLocationOnScreen. It reads the static view, so it
	 * reflects the last bar created.
	 */
	public final int getBarY() {
		int[] location = new int[2];

		DetectSwipe.swipeView.getLocationOnScreen(location);
		
		return location[1];
	}
}
