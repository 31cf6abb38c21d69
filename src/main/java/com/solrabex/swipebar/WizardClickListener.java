/*
 * Switches from the settings window to the wizard overlay when its view is clicked.
 */
package com.solrabex.swipebar;

import floating.window.lib.FloatingWindow;
import android.view.View;

final class WizardClickListener
implements View.OnClickListener {
    final SettingsWindow window;

    WizardClickListener(SettingsWindow settingsWindow) {
        this.window = settingsWindow;
    }

    @Override
    public final void onClick(View view) {
        // Calls FloatingWindow.launch for WizardWindow first, then closes the settings window.
        FloatingWindow.launch(this.window.getApplicationContext(), WizardWindow.class);
        this.window.closeWindow();
    }
}
