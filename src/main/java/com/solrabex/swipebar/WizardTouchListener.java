/*
 * Dismisses the wizard window as soon as a finger touches its view and consumes the rest of that
 * gesture. Up and move return true, and cancel or any other action returns false.
 */
package com.solrabex.swipebar;

import android.view.MotionEvent;
import android.view.View;

final class WizardTouchListener
implements View.OnTouchListener {
    final WizardWindow window;
    private long downTime;
    private float downX;
    private float downY;

    WizardTouchListener(WizardWindow wizardWindow) {
        this.window = wizardWindow;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled = true;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.downX = motionEvent.getRawX();
                this.downY = motionEvent.getRawY();
                this.downTime = motionEvent.getEventTime();
                // Dismissal happens on down rather than on release, so any touch closes the wizard
                // even if the finger then moves.
                this.window.dismiss();
                break;
            }
            case MotionEvent.ACTION_UP: 
            case MotionEvent.ACTION_MOVE: {
                break;
            }
            default: {
                handled = false;
            }
        }
        return handled;
    }
}
