package com.solrabex.swipebar;

import floating.window.lib.FloatingWindow;

/**
 * Holds the WizardWindow only to reach its application context for FloatingWindow.launch.
 */
final class WizardSideWindowStartRunnable
implements Runnable {
    final WizardWindow window;

    WizardSideWindowStartRunnable(WizardWindow wizardWindow) {
        this.window = wizardWindow;
    }

    @Override
    public final void run() {
        FloatingWindow.launch(this.window.getApplicationContext(), SideWindow.class);
    }
}
