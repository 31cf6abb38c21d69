package com.solrabex.swipebar;

import a.a.a.e;

/**
 * Holds starter only to reach its application context for e.b.
 */
final class StarterDetectStopRunnable
implements Runnable {
    final Starter starter;

    StarterDetectStopRunnable(Starter starter) {
        this.starter = starter;
    }

    @Override
    public final void run() {
        e.b(this.starter.getApplicationContext(), DetectSwipe.class);
    }
}
