/*
 * Closes the settings window, by calling closeWindow on the SettingsWindow it was built with, when
 * its view is clicked.
 */
package com.solrabex.swipebar;

import android.view.View;

final class CloseSettingsClickListener
implements View.OnClickListener {
    final SettingsWindow window;

    CloseSettingsClickListener(SettingsWindow settingsWindow) {
        this.window = settingsWindow;
    }

    @Override
    public final void onClick(View view) {
        this.window.closeWindow();
    }
}
