package com.solrabex.swipebar;

import a.a.a.e;

/**
 * Posted 200 ms after a hide click, ahead of SideWindowStartRunnable.
 */
final class DetectSwipeStopRunnable
implements Runnable {
    final HideAppClickListener hideListener;

    DetectSwipeStopRunnable(HideAppClickListener hideAppClickListener) {
        this.hideListener = hideAppClickListener;
    }

    @Override
    public final void run() {
        e.b(this.hideListener.menu.getApplicationContext(), DetectSwipe.class);
    }
}
