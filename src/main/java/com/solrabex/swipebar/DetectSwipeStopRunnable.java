/*
 * When run, closes every DetectSwipe floating window, reaching an application context through the
 * hide listener's menu; HideAppClickListener posts it 200 ms after the click.
 */
package com.solrabex.swipebar;

import floating.window.lib.FloatingWindow;

final class DetectSwipeStopRunnable
implements Runnable {
    final HideAppClickListener hideListener;

    DetectSwipeStopRunnable(HideAppClickListener hideAppClickListener) {
        this.hideListener = hideAppClickListener;
    }

    @Override
    public final void run() {
        FloatingWindow.closeAllWindows(this.hideListener.menu.getApplicationContext(), DetectSwipe.class);
    }
}
