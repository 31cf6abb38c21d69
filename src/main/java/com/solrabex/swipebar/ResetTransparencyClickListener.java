/*
 * Sets both the transparency field and the seek bar to 100 so they stay in step; nothing is saved
 * until SaveSettingsClickListener runs.
 */
package com.solrabex.swipebar;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

final class ResetTransparencyClickListener
implements View.OnClickListener {
    final SettingsWindow window;
    final EditText transparencyField;
    final SeekBar seekBar;

    ResetTransparencyClickListener(SettingsWindow settingsWindow, EditText transparencyField, SeekBar seekBar) {
        this.window = settingsWindow;
        this.transparencyField = transparencyField;
        this.seekBar = seekBar;
    }

    @Override
    public final void onClick(View view) {
        this.transparencyField.setText("100");
        // If a SeekBarChangeListener is attached and the bar was not already at 100, this call
        // also fires it, and it writes "100" into its own field.
        this.seekBar.setProgress(100);
    }
}
