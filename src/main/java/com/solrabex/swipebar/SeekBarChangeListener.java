/*
 * Copies the seek bar's value into a text field as the bar moves, keeping the latest value and its
 * string form in progress and progressLabel.
 */
package com.solrabex.swipebar;

import android.widget.EditText;
import android.widget.SeekBar;

final class SeekBarChangeListener
implements SeekBar.OnSeekBarChangeListener {
    final SettingsWindow window;
    int progress;
    String progressLabel;
    final EditText textField;

    SeekBarChangeListener(SettingsWindow settingsWindow, EditText editText) {
        this.window = settingsWindow;
        this.textField = editText;
        this.progress = 0;
        this.progressLabel = "0";
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // fromUser is ignored, so calls to setProgress from code update the field too.
        this.progress = value;
        this.progressLabel = String.valueOf(this.progress);
        this.textField.setText(this.progressLabel);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        new StringBuilder("Seekbar value = ").append(this.progress);
    }
}
