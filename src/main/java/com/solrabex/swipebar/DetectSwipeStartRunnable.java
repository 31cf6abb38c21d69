/*
 * When run, launches the DetectSwipe floating window from the side window's application context.
 */
package com.solrabex.swipebar;

import floating.window.lib.FloatingWindow;

final class DetectSwipeStartRunnable
implements Runnable {
    final SideWindow window;

    DetectSwipeStartRunnable(SideWindow sideWindow) {
        this.window = sideWindow;
    }

    @Override
    public final void run() {
        FloatingWindow.launch(this.window.getApplicationContext(), DetectSwipe.class);
    }
}
