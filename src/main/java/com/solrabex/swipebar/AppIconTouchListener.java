/*
 * Handles touches on one recent-app icon in the side bar. A short, nearly still tap launches the
 * app, a long press opens the context menu for it, and the icon's frame is highlighted while the
 * finger is down. The down position and time are kept in this object's fields, and the position is
 * also copied into the window's touchDownX and touchDownY. The index selects the same slot in
 * recentFrames, recentIcons and recentPackages that AppIconLoaderTask filled.
 */
package com.solrabex.swipebar;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class AppIconTouchListener
implements View.OnTouchListener {
    final AppIconLoaderTask loadTask;
    final int index;
    private long downTime;
    private float downX;
    private float downY;
    AppIconTouchListener(final AppIconLoaderTask loadTask, final int index) {
        this.loadTask = loadTask;
        this.index = index;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled = true;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.downX = motionEvent.getRawX();
                this.downY = motionEvent.getRawY();
                // Event times share one clock, so up time minus down time gives the length of the
                // press in milliseconds.
                this.downTime = motionEvent.getEventTime();
                this.loadTask.window.touchDownX = this.downX;
                this.loadTask.window.touchDownY = this.downY;
                this.loadTask.window.recentFrames[this.index].setBackgroundColor(-858993460);
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.loadTask.window.recentFrames[this.index].setBackgroundColor(5592473);
                // Treat as a tap only if the finger barely moved
                if (Math.abs(motionEvent.getRawX() - this.downX) + Math.abs(motionEvent.getRawY() - this.downY) < SideWindow.dpToPx(10.0f, this.loadTask.window.getApplicationContext())) {
                    // Example: down at 1000 ms and up at 1620 ms gives 620 > 500, a long press; a
                    // press of exactly 500 ms still counts as a tap.
                    if (motionEvent.getEventTime() - this.downTime > 500) {
                        // Long press opens the context menu next to the icon
                        int[] location = new int[]{0, 0};
                        this.loadTask.window.recentIcons[this.index].getLocationOnScreen(location);
                        // The menu is placed at the icon's top on screen minus the status bar
                        // height; this passes 0 where SideWindowTouchListener passes 1 with a
                        // pinned package.
                        int menuY = location[1] - this.loadTask.window.statusBarHeight();
                        new StringBuilder().append(motionEvent.getEventTime()).append(" - ").append(this.downTime).append(" = ").append(motionEvent.getEventTime() - this.downTime);
                        this.loadTask.window.showContextMenu(menuY, 0, this.loadTask.window.recentPackages[this.index]);
                    } else {
                        // getLaunchIntentForPackage returns null for a package with no launcher
                        // entry; toString then throws inside the try, the catch swallows it, and
                        // restartAfterDelay still runs.
                        Intent launchIntent = this.loadTask.window.getPackageManager().getLaunchIntentForPackage(this.loadTask.window.recentPackages[this.index]);
                        try {
                            new StringBuilder("LaunchIntent").append(launchIntent.toString());
                            this.loadTask.window.startActivity(launchIntent);
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        this.loadTask.window.restartAfterDelay();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                break;
            }
            // Cancel and any other action clear the highlight and report the event as unhandled.
            default: {
                this.loadTask.window.recentFrames[this.index].setBackgroundColor(5592473);
                handled = false;
            }
        }
        return handled;
    }
}
