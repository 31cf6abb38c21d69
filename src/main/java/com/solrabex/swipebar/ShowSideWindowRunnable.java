/*
 * Delayed step posted by PinToggleListener: run launches SideWindow, which reloads the pinned apps
 * while it builds its view.
 */
package com.solrabex.swipebar;

import floating.window.lib.FloatingWindow;

final class ShowSideWindowRunnable implements Runnable {
	final PinToggleListener listener;
	ShowSideWindowRunnable(PinToggleListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public final void run()
	{
		FloatingWindow.launch(listener.menu.getApplicationContext(), SideWindow.class);
	}
}
