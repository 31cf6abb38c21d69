/*
 * Handles touches on one pinned-app item in the side window, in the same way as
 * AppIconTouchListener. It reads itemFrames, itemIcons and pinnedPackages straight from the
 * window. A nearly still tap launches the pinned app and calls restartAfterDelay, and a press
 * longer than 500 ms opens the context menu with type 1. The frame is highlighted while the item
 * is pressed. Unlike the recent-app listener, it does not copy the down position into the window.
 */
package com.solrabex.swipebar;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

final class SideWindowTouchListener
implements View.OnTouchListener {
    private float downX;
    private float downY;
    private long downTime;
    final SideWindow window;
    final int index;
    SideWindowTouchListener(SideWindow sideWindow, int index) {
        this.window = sideWindow;
        this.index = index;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled = true;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.downX = motionEvent.getRawX();
                this.downY = motionEvent.getRawY();
                this.downTime = motionEvent.getEventTime();
                this.window.itemFrames[this.index].setBackgroundColor(-858993460);
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.window.itemFrames[this.index].setBackgroundColor(89479580);
                // Treat as a tap only if the finger barely moved
                if (Math.abs(motionEvent.getRawX() - this.downX) + Math.abs(motionEvent.getRawY() - this.downY) < SideWindow.dpToPx(10.0f, this.window.getApplicationContext())) {
                    if (motionEvent.getEventTime() - this.downTime > 500) {
                        // Long press opens the context menu next to the icon
                        int[] location = new int[]{0, 0};
                        this.window.itemIcons[this.index].getLocationOnScreen(location);
                        int menuY = location[1] - this.window.statusBarHeight();
                        new StringBuilder().append(motionEvent.getEventTime()).append(" - ").append(this.downTime).append(" = ").append(motionEvent.getEventTime() - this.downTime);
                        // Passes 1 where AppIconTouchListener passes 0, together with the pinned
                        // package at this index.
                        this.window.showContextMenu(menuY, 1, this.window.pinnedPackages[this.index]);
                    } else {
                        // If the package has no launch intent, toString throws, the catch swallows
                        // it, and restartAfterDelay still runs.
                        Intent launchIntent = this.window.getPackageManager().getLaunchIntentForPackage(this.window.pinnedPackages[this.index]);
                        try {
                            new StringBuilder("LaunchIntent").append(launchIntent.toString());
                            this.window.startActivity(launchIntent);
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        this.window.restartAfterDelay();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                break;
            }
            // Cancel and any other action clear the highlight and return false.
            default: {
                this.window.itemFrames[this.index].setBackgroundColor(5592473);
                handled = false;
            }
        }
        return handled;
    }
}
