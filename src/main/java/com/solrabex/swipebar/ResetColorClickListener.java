/*
 * Puts FFFFFF in the colour field, the same value SaveSettingsClickListener stores for invalid
 * hex; nothing is saved until that listener runs.
 */
package com.solrabex.swipebar;

import android.view.View;
import android.widget.EditText;

final class ResetColorClickListener
implements View.OnClickListener {
    final SettingsWindow window;
    final EditText colorField;

    ResetColorClickListener(SettingsWindow settingsWindow, EditText colorField) {
        this.window = settingsWindow;
        this.colorField = colorField;
    }

    @Override
    public final void onClick(View view) {
        this.colorField.setText("FFFFFF");
    }
}
