/*
 * Full-screen floating settings panel for the swipe bar, sized to the display minus the status
 * bar. createAndAttachView loads bar_edge, bar_transp and bar_color from the prefs store into a
 * radio group, two text fields and a seek bar. It then hands those widgets to the seek bar
 * listener and to the save, cancel, reset and tutorial button listeners. The panel closes every
 * settings instance on an outside touch, on release of back, home or app switch, or from its
 * notification. It slides in and out with two animations.
 */
package com.solrabex.swipebar;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import floating.window.lib.FloatingLayoutParams;
import floating.window.lib.FloatingWindow;
import floating.window.lib.flags.WindowFlags;

public class SettingsWindow extends FloatingWindow {
	final String barEdgeKey = "bar_edge";
	final String transpKey = "bar_transp";
	final String colorKey = "bar_color";
	final String prefsName = "prefs";
	final String tag = "SettingsWindow";
	
	SharedPreferences prefs;
	
	public static View settingsView;
	
	private int getScreenWidth() {
		return Math.round(1 * getApplicationContext().getResources().getDisplayMetrics().widthPixels);
	}
	
	private int getScreenHeight() {
		return Math.round(1 * getApplicationContext().getResources().getDisplayMetrics().heightPixels);
	}

	@Override
	public final FloatingLayoutParams getParams(int id) {
		// Get statusbar height
		int statusBarHeight = 0;
		// The status bar height comes from the platform's status_bar_height dimension.
		// getIdentifier returns 0 when that is absent, which leaves the height at 0. A 1920 px
		// tall screen with a 72 px bar gives a 1848 px panel at 0, 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
		    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}

		return new FloatingLayoutParams(this, id, getScreenWidth(),
				getScreenHeight() - statusBarHeight, 0, 0);
	}

	@Override
	public final String getAppName() {
		return "Swipe Bar";
	}
	
	
	@Override
	public final void createAndAttachView(FrameLayout frame) {
    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// attachToRoot true adds the panel to the frame. The returned root is kept in settingsView
		// for later lookups.
		settingsView = inflater.inflate(R.layout.settingslayout, frame, true);
				
		RadioGroup radioGroup = (RadioGroup) settingsView.findViewById(R.id.radioGroup);
		EditText editTransp = (EditText) settingsView.findViewById(R.id.editTransp);
		EditText editColor = (EditText) settingsView.findViewById(R.id.editColor);
		SeekBar seekBar = (SeekBar) settingsView.findViewById(R.id.seekBar);

		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		// Only the exact value "1" selects the second radio button; anything else leaves the
		// layout's default choice. The bar windows instead test for a "0" anywhere, so "0" and "1"
		// are the values both readings agree on.
		if (prefs.getString(barEdgeKey, "0").equals("1")) {
			radioGroup.check(R.id.radioButton2);
		}
		
		// Transparency defaults to "0" and colour to "FFFFFF", and both are stored as strings.
		String transpValue = prefs.getString(transpKey, "0");
		
		editTransp.setText(transpValue.toString());
		editColor.setText(prefs.getString(colorKey, "FFFFFF").toString());
		// parseInt throws NumberFormatException if the stored transparency is not a plain integer,
		// so saved values must stay numeric.
		seekBar.setProgress(Integer.parseInt(transpValue));
		
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this, editTransp));
		
		Button okButton = (Button) settingsView.findViewById(R.id.okButton);
		Button cancelButton = (Button) settingsView.findViewById(R.id.cancelButton);
		Button colorButton = (Button) settingsView.findViewById(R.id.resetColor);
		Button transpButton = (Button) settingsView.findViewById(R.id.resetTransp);
		Button tutorialButton = (Button) settingsView.findViewById(R.id.runTutorial);
		
		okButton.setOnClickListener(new SaveSettingsClickListener(this, radioGroup, editColor, editTransp));
		
	    cancelButton.setOnClickListener(new CloseSettingsClickListener(this));
	    
	    colorButton.setOnClickListener(new ResetColorClickListener(this, editColor));
	    // The transparency reset listener gets both the text field and the seek bar. The save
	    // listener above gets the radio group and both text fields.
	    transpButton.setOnClickListener(new ResetTransparencyClickListener(this, editTransp, seekBar));

	    tutorialButton.setOnClickListener(new WizardClickListener(this));
	}
	
	@Override
	public final Intent getNotificationIntent(int id) {
		// Tapping the notification sends a close intent for this window's id only, unlike the
		// menu's close-all.
		return FloatingWindow.getCloseIntent(this, SettingsWindow.class, id);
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

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.status_transparent)
					.setContentTitle(title)
					.setContentText(contentText)
					.setPriority(Notification.PRIORITY_MIN)
					.setContentIntent(contentIntent)
					.build();
		} else {
			notification = new Notification(R.drawable.status_transparent,
					String.format("%s: %s", title, contentText), when);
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
		// Same flags as the context menu: key handling, outside-touch watching and focus, ORed
		// onto the defaults.
		return super.getFlags(id) | WindowFlags.FLAG_HANDLE_KEYS | WindowFlags.FLAG_WATCH_OUTSIDE_TOUCH
				| WindowFlags.FLAG_FOCUSABLE;
	}

	@Override
	public final boolean onWindowTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			closeWindow();
		}

		return false;
	}

	@Override
	public final boolean onKeyEvent(KeyEvent event) {
	    // Closes on key release of back, home or app switch. Events are never reported as
	    // consumed.
	    if (event.getAction() == KeyEvent.ACTION_UP) {
	    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    		closeWindow();
	    	} else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
	    		closeWindow();
	    	} else if (event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH) {
	    		closeWindow();
	    	}
	    }	    
	    
		return false;
	}
	
	@Override
	public final boolean onCloseAll() {
		// Closing all settings windows also closes any open context menu.
		FloatingWindow.closeAllWindows(getApplicationContext(), ContextMenu.class);

		return false;
	}

    public final void closeWindow() {
    	FloatingWindow.closeAllWindows(getApplicationContext(), SettingsWindow.class);
    }

    @Override
    public final Animation getShowAnimation() {
        // Slide-in animation for showing, paired with the slide-out below for hiding. Each is
        // loaded fresh on every call.
        return AnimationUtils.loadAnimation(SettingsWindow.this, R.anim.slide_in);
    }

    @Override
    public final Animation getHideAnimation() {
        return AnimationUtils.loadAnimation(SettingsWindow.this, R.anim.slide_out);
    }
}
