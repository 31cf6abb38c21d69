/*
 * Starts a database refresh and re-posts itself on DetectSwipe's handler, so it keeps repeating
 * once first posted.
 */
package com.solrabex.swipebar;

final class DetectSwipeRepeater
implements Runnable {
    final DetectSwipe detectSwipe;

    DetectSwipeRepeater(DetectSwipe detectSwipe) {
        this.detectSwipe = detectSwipe;
    }

    @Override
    public final void run() {
        // A new task is built on each run because an AsyncTask instance can be executed only once.
        this.detectSwipe.setupTask = new DatabaseSetupTask(this.detectSwipe);
        this.detectSwipe.setupTask.execute(new Void[0]);
        // Refresh again every 20 seconds
        this.detectSwipe.handler.postDelayed(this, 20000);
    }
}
