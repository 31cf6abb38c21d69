/*
 * Delayed step posted by PinToggleListener: run closes every DetectSwipe window, using the menu's
 * application context.
 */
package com.solrabex.swipebar;

import floating.window.lib.FloatingWindow;

final class RestartDetectRunnable implements Runnable {
	final PinToggleListener listener;
	RestartDetectRunnable(PinToggleListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public final void run()
	{
		 FloatingWindow.closeAllWindows(listener.menu.getApplicationContext(), DetectSwipe.class);
	}
}
