package com.solrabex.swipebar;

import a.a.a.e;

/**
 * Posted 300 ms after a hide click, after DetectSwipeStopRunnable has run.
 */
final class SideWindowStartRunnable
implements Runnable {
    final HideAppClickListener hideListener;

    SideWindowStartRunnable(HideAppClickListener hideAppClickListener) {
        this.hideListener = hideAppClickListener;
    }

    @Override
    public final void run() {
        e.a(this.hideListener.menu.getApplicationContext(), SideWindow.class);
    }
}
