/*
 * When run, launches SideWindow from the hide listener's menu context; HideAppClickListener posts
 * it 300 ms after the click, 100 ms after DetectSwipeStopRunnable.
 */
package com.solrabex.swipebar;

import floating.window.lib.FloatingWindow;

final class SideWindowStartRunnable
implements Runnable {
    final HideAppClickListener hideListener;

    SideWindowStartRunnable(HideAppClickListener hideAppClickListener) {
        this.hideListener = hideAppClickListener;
    }

    @Override
    public final void run() {
        FloatingWindow.launch(this.hideListener.menu.getApplicationContext(), SideWindow.class);
    }
}
