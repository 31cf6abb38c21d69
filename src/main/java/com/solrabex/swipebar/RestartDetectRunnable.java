package com.solrabex.swipebar;

import a.a.a.e;

/**
 * Posted 200 ms after a pin toggle, so it runs before ShowSideWindowRunnable.
 */
final class RestartDetectRunnable implements Runnable {
	final PinToggleListener listener;
	RestartDetectRunnable(PinToggleListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public final void run()
	{
		 e.b(listener.menu.getApplicationContext(), DetectSwipe.class);
	}
}
