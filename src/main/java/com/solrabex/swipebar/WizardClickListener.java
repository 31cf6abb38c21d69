package com.solrabex.swipebar;

import a.a.a.e;
import android.view.View;

final class WizardClickListener
implements View.OnClickListener {
    final SettingsWindow window;

    WizardClickListener(SettingsWindow settingsWindow) {
        this.window = settingsWindow;
    }

    @Override
    public final void onClick(View view) {
        // Calls e.a for WizardWindow first, then closes the settings window.
        e.a(this.window.getApplicationContext(), WizardWindow.class);
        this.window.closeWindow();
    }
}
