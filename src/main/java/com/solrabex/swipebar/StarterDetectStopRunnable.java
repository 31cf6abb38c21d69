package com.solrabex.swipebar;

import floating.window.lib.FloatingWindow;

/**
 * Holds starter only to reach its application context for FloatingWindow.closeAllWindows.
 */
final class StarterDetectStopRunnable
implements Runnable {
    final Starter starter;

    StarterDetectStopRunnable(Starter starter) {
        this.starter = starter;
    }

    @Override
    public final void run() {
        FloatingWindow.closeAllWindows(this.starter.getApplicationContext(), DetectSwipe.class);
    }
}
