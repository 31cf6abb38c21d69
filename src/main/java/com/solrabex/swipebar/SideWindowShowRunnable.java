/*
 * When run, launches the SideWindow floating window from DetectSwipe's application context;
 * DetectSwipeTouchListener posts it 50 ms after closing DetectSwipe.
 */
package com.solrabex.swipebar;

import floating.window.lib.FloatingWindow;

final class SideWindowShowRunnable
implements Runnable {
    final DetectSwipe detectSwipe;

    SideWindowShowRunnable(DetectSwipe detectSwipe) {
        this.detectSwipe = detectSwipe;
    }

    @Override
    public final void run() {
        FloatingWindow.launch(this.detectSwipe.getApplicationContext(), SideWindow.class);
    }
}
