package com.solrabex.swipebar;

import a.a.a.e;

/**
 * Holds the SideWindow only to reach its application context.
 */
final class DetectSwipeStartRunnable
implements Runnable {
    final SideWindow window;

    DetectSwipeStartRunnable(SideWindow sideWindow) {
        this.window = sideWindow;
    }

    @Override
    public final void run() {
        e.a(this.window.getApplicationContext(), DetectSwipe.class);
    }
}
