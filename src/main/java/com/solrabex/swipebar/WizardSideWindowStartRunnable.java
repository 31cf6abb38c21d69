package com.solrabex.swipebar;

import a.a.a.e;

/**
 * Holds the WizardWindow only to reach its application context for e.a.
 */
final class WizardSideWindowStartRunnable
implements Runnable {
    final WizardWindow window;

    WizardSideWindowStartRunnable(WizardWindow wizardWindow) {
        this.window = wizardWindow;
    }

    @Override
    public final void run() {
        e.a(this.window.getApplicationContext(), SideWindow.class);
    }
}
