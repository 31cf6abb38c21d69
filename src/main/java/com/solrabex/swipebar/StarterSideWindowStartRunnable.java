package com.solrabex.swipebar;

import a.a.a.e;

/**
 * Holds starter only to reach its application context for e.a.
 */
final class StarterSideWindowStartRunnable
implements Runnable {
    final Starter starter;

    StarterSideWindowStartRunnable(Starter starter) {
        this.starter = starter;
    }

    @Override
    public final void run() {
        e.a(this.starter.getApplicationContext(), SideWindow.class);
    }
}
