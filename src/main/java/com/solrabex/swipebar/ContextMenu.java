/*
 * Floating popup with pin, hide and info buttons, placed beside the swipe bar. getParams reads the
 * stored y from the contextmenu table and the bar_edge preference to place the window.
 * createAndAttachView reads the same table again for the pin state, then wires each button to a
 * listener given this service. The menu closes itself on an outside touch or on release of back,
 * home or app switch. Its notification closes every menu instance when tapped.
 */
package com.solrabex.swipebar;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.KeyEvent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import floating.window.lib.FloatingLayoutParams;
import floating.window.lib.FloatingWindow;
import floating.window.lib.flags.WindowFlags;

public class ContextMenu extends FloatingWindow {
	final String tag = "ContextMenu";
	
	ImageButton pinButton;
	ImageButton hideButton;
	ImageButton infoButton;

	/**
	 * Default y used when the contextmenu table has no rows. Otherwise it is replaced by the posy
	 * of the last row read.
	 */
	int posY = 500;
	int pinned;
	String packageName;
	String barEdge;

	final String barEdgeKey = "bar_edge";
	final String prefsName = "prefs";
	SharedPreferences prefs;

	DatabaseHelper dbHelper;

	/**
	 * Converts dp to pixels by scaling with densityDpi over the 160 dpi baseline, using float
	 * division. At 480 dpi, 200 dp gives 200 × 3 = 600 px.
	 */
	private static int dpToPx(float dp, Context context) {
		float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		return Math.round(dp * (densityDpi / DisplayMetrics.DENSITY_DEFAULT));		
	}

	@Override
	public final FloatingLayoutParams getParams(int id) {
		
		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		barEdge = prefs.getString(barEdgeKey, "0");
		
		new StringBuilder("barEdge = ").append(barEdge);
		
		dbHelper = new DatabaseHelper(this);
		// Opens a separate helper just for this read. It is closed below, and the field is
		// assigned again in createAndAttachView.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		Cursor c;

		c = db.query("contextmenu", null, null, null, null, null, null);

		if (c.moveToFirst()) {
	        // determine the column index
			int colPosY = c.getColumnIndex("posy");

			// Every row overwrites posY, so with several rows the last one the cursor returns
			// wins.
			do {
				posY = c.getInt(colPosY);
	        } while (c.moveToNext());
		}

		c.close();
		dbHelper.close();

		int borderX = Math.round(getApplicationContext().getResources().getDisplayMetrics().widthPixels);
		
		new StringBuilder("X coord =  ").append(borderX - dpToPx(140, getApplicationContext()));
		new StringBuilder("posY = ").append(posY);
		
		// The window is 200 × 80 dp, and its y sits 20 px above the stored posY. On the "0" edge x
		// is 60 dp. Otherwise x is width − 272 dp, which leaves 72 dp between the menu's right
		// side and the screen edge: 1080 − 816 = 264 px at 480 dpi.
		if (barEdge.toString().contains("0")) {
			return new FloatingLayoutParams(this, id, dpToPx(200, getApplicationContext()), dpToPx(80, getApplicationContext()), 
					dpToPx(60, getApplicationContext()), posY - 20);
		} else {
			return new FloatingLayoutParams(this, id, dpToPx(200, getApplicationContext()), dpToPx(80, getApplicationContext()), 
					borderX - dpToPx(200 + 72, getApplicationContext()), posY - 20);			
		}
	}

	@Override
	public final String getAppName() {
		return "Menu";
	}

	@Override
	public final void createAndAttachView(FrameLayout frame) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.contextmenu, frame, true);

		dbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		Cursor c;

		c = db.query("contextmenu", null, null, null, null, null, null);

		if (c.moveToFirst()) {
	        // determine the column index
			int colId = c.getColumnIndex("id");
			int colPosY = c.getColumnIndex("posy");
			int colPinned = c.getColumnIndex("pinned");
			int colPackage = c.getColumnIndex("package");

			// As in getParams, the last row wins for posY, pinned and packageName. With no rows
			// they keep earlier values: posY starts at 500, pinned at 0 and packageName at null.
			do {
				new StringBuilder("CONTEXT MENU CALLED ID = ").append(c.getInt(colId)).append(", posy = ")
						.append(c.getInt(colPosY)).append(", pinned = ").append(c.getInt(colPinned))
						.append(", package = ").append(c.getString(colPackage));
				posY = c.getInt(colPosY);
				pinned = c.getInt(colPinned);
				packageName = c.getString(colPackage);
	        } while (c.moveToNext());
		}
		
		c.close();		

		pinButton = (ImageButton) view.findViewById(R.id.pin);
		
		if (pinned == 0) {
			pinButton.setBackgroundResource(R.drawable.pin03);			
		} else {
			pinButton.setBackgroundResource(R.drawable.unpin05);						
		}		
		
		pinButton.setOnClickListener(new PinToggleListener(this));

		hideButton = (ImageButton) view.findViewById(R.id.hide);

		hideButton.setOnClickListener(new HideAppClickListener(this));

		infoButton = (ImageButton) view.findViewById(R.id.info);

		infoButton.setOnClickListener(new AppSettingsClickListener(this));
	}

	@Override
	public final Intent getNotificationIntent(int id) {
		// Tapping the notification sends the close-all intent for ContextMenu to the service,
		// which dismisses every open menu.
		return FloatingWindow.getCloseAllIntent(getApplicationContext(), ContextMenu.class);
	}

	@Override
	public final String getNotificationMessage() {
		return getResources().getString(R.string.tap_to_close);
	}

	@Override
	@SuppressLint({"InlinedApi", "NewApi"})
	public final Notification getNotification(int id) {
		long when = System.currentTimeMillis();
		Context context = getApplicationContext();

		String title = getNotificationTitle();
		String contentText = getNotificationMessage();

		Intent notificationIntent = getNotificationIntent(id);
		PendingIntent contentIntent = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = null;

		// Jelly Bean and newer use the builder with minimum priority. Older releases fall back to
		// the deprecated constructor plus setLatestEventInfo, with "title: message" as ticker
		// text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.status_transparent)
					.setContentTitle(title)
					.setContentText(contentText)
					.setPriority(Notification.PRIORITY_MIN)
					.setContentIntent(contentIntent)
					.build();
		} else {
			notification = new Notification(R.drawable.status_transparent, String.format("%s: %s", title, contentText), when);
			notification.setLatestEventInfo(context, title, contentText, contentIntent);
		}

		return notification;
	}	

	@Override
	public final int getAppIcon() {
		return R.drawable.status_transparent;
	}

	@Override
	public final int getFlags(int id) {
		// ORs key handling, outside-touch watching and focus onto the superclass flags, so the
		// default flags are kept.
		return super.getFlags(id) | WindowFlags.FLAG_HANDLE_KEYS | WindowFlags.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowFlags.FLAG_FOCUSABLE;
	}

	@Override
	public final boolean onWindowTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			closeMenu();
		}

		return false;
	}

	@Override
	public final boolean onKeyEvent(KeyEvent event) {
	    // Acts only on key release, so pressing a key does nothing until it is let go. Back, home
	    // and app switch all close the menu, and false is returned in every case.
	    if (event.getAction() == KeyEvent.ACTION_UP) {
	    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    		closeMenu();
	    	} else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
	    		closeMenu();
	    	} else if (event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH) {
	    		closeMenu();
	    	}
	    }	    

		return false;
	}

	/**
	 * Closes the helper that createAndAttachView opened for the buttons. A menu service that only
	 * got CLOSE_ALL never opened one.
	 */
	@Override
	public void onDestroy() {
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}

    public final void closeMenu() {
    	try {
    		// Any exception from closing is swallowed, so the touch and key handlers that call
    		// this never see it.
    		FloatingWindow.closeAllWindows(getApplicationContext(), ContextMenu.class);	    		
    	} catch (Exception e) {

    	}    	
    }
}
