/*
 * Watches touches on the DetectSwipe strip and swaps it for the SideWindow bar when a drag away
 * from the bar's edge ends more than 25dp from where it began. barEdge sets the direction: a value
 * containing "0" expects a rightward drag, and any other value a leftward one. When the swipe
 * fires, the pending swipeRunnable is cancelled, all DetectSwipe windows are closed, and
 * SideWindowShowRunnable launches SideWindow 50 ms later.
 */
package com.solrabex.swipebar;

import floating.window.lib.FloatingWindow;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

final class DetectSwipeTouchListener
implements View.OnTouchListener {
    final DetectSwipe detectSwipe;
    private long downTime;
    private float downX;
    private float downY;

    DetectSwipeTouchListener(DetectSwipe detectSwipe) {
        this.detectSwipe = detectSwipe;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        float swipeDistance = 0.0f;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.downX = motionEvent.getRawX();
                this.downY = motionEvent.getRawY();
                this.downTime = motionEvent.getEventTime();
                new StringBuilder("ACTION_DOWN: ").append(this.downX).append(", ").append(this.downY);
                break;
            }
            case MotionEvent.ACTION_UP: {
                new StringBuilder("ACTION_UP: motionEvent.getRawX() = ").append(motionEvent.getRawX()).append(" , initialTouchX = ").append(this.downX);
                // Swipe direction depends on the screen edge the bar sits on
                swipeDistance = this.detectSwipe.barEdge.toString().contains("0") ? (motionEvent.getRawX() - this.downX - DetectSwipe.dpToPx(25.0f, this.detectSwipe.getApplicationContext())) : (-motionEvent.getRawX() + this.downX - DetectSwipe.dpToPx(25.0f, this.detectSwipe.getApplicationContext()));
                // A bar position of 0 or less blocks the swipe even when the distance is enough.
                if (swipeDistance > 0.0f && this.detectSwipe.getBarY() > 0) {
                    new StringBuilder("FIRED: motionEvent.getRawX() = ").append(motionEvent.getRawX()).append(" , initialTouchX = ").append(this.downX).append(" , 25dp = ").append(DetectSwipe.dpToPx(25.0f, this.detectSwipe.getApplicationContext()));
                    this.detectSwipe.handler.removeCallbacks(this.detectSwipe.swipeRunnable);
                    new StringBuilder("COORDINATE Y =: ").append(this.detectSwipe.getBarY());
                    FloatingWindow.closeAllWindows(this.detectSwipe.getApplicationContext(), DetectSwipe.class);
                    new Handler().postDelayed(new SideWindowShowRunnable(this.detectSwipe), 50);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                new StringBuilder("FIRED_MOVE: motionEvent.getRawX() = ").append(motionEvent.getRawX()).append(" , initialTouchX = ").append(this.downX).append(" , 25dp = ").append(DetectSwipe.dpToPx(25.0f, this.detectSwipe.getApplicationContext()));
                break;
            }
            // Only down, up and move return true; consuming down is what keeps the rest of the
            // gesture coming to this view, and cancel or other actions return false.
            default: {
                return false;
            }
        }
        return true;
    }
}
