package com.solrabex.swipebar;

import floating.window.lib.FloatingWindow;

/**
 * Holds starter only to reach its application context for FloatingWindow.launch.
 */
final class StarterSideWindowStartRunnable
implements Runnable {
    final Starter starter;

    StarterSideWindowStartRunnable(Starter starter) {
        this.starter = starter;
    }

    @Override
    public final void run() {
        FloatingWindow.launch(this.starter.getApplicationContext(), SideWindow.class);
    }
}
