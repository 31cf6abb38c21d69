/*
 * Activity that closes every open swipe bar, side window and context menu, launches a fresh swipe
 * bar, then finishes without showing anything.
 */
package com.solrabex.swipebar;

import android.app.Activity;
import android.os.Bundle;

import floating.window.lib.FloatingWindow;

public class AutoStarter extends Activity {
	final String launchTag = "Launch";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FloatingWindow.closeAllWindows(this, DetectSwipe.class);
		FloatingWindow.closeAllWindows(this, SideWindow.class);
		FloatingWindow.closeAllWindows(this, ContextMenu.class);

		FloatingWindow.launch(this, DetectSwipe.class);

		finish();
	}
}
