package com.solrabex.swipebar;

import a.a.a.e;

/**
 * Posted 50 ms after a swipe fires in DetectSwipeTouchListener.
 */
final class SideWindowShowRunnable
implements Runnable {
    final DetectSwipe detectSwipe;

    SideWindowShowRunnable(DetectSwipe detectSwipe) {
        this.detectSwipe = detectSwipe;
    }

    @Override
    public final void run() {
        e.a(this.detectSwipe.getApplicationContext(), SideWindow.class);
    }
}
