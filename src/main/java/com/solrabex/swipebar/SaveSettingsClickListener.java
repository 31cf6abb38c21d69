/*
 * Checks the settings form, stores bar_edge, bar_color and bar_transp as strings in the "prefs"
 * SharedPreferences, then closes DetectSwipe, launches SideWindow and closes the settings window.
 * Invalid input is replaced with a default rather than rejected.
 */
package com.solrabex.swipebar;

import floating.window.lib.FloatingWindow;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.regex.Pattern;

final class SaveSettingsClickListener
implements View.OnClickListener {
    final SettingsWindow window;
    final RadioGroup radioGroup;
    final EditText hexField;
    final EditText transparencyField;

    SaveSettingsClickListener(SettingsWindow settingsWindow, RadioGroup radioGroup, EditText hexField, EditText transparencyField) {
        this.window = settingsWindow;
        this.radioGroup = radioGroup;
        this.hexField = hexField;
        this.transparencyField = transparencyField;
    }

    @Override
    public final void onClick(View view) {
        this.window.prefs = this.window.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = this.window.prefs.edit();
        int checkedId = this.radioGroup.getCheckedRadioButtonId();
        // Only radioButton2 stores "1"; any other choice, or none checked (id -1), stores "0", the
        // value DetectSwipeTouchListener tests barEdge for.
        if (checkedId == R.id.radioButton2) {
            editor.putString("bar_edge", "1");
        } else {
            editor.putString("bar_edge", "0");
        }
        // Accept only a six-digit hex colour, otherwise fall back to white
        Pattern pattern = Pattern.compile("([0-9a-fA-F]{6})");
        // matches() requires the whole text to match, so "FFFFFF0" or "#FFFFFF" fails and FFFFFF
        // is stored.
        if (pattern.matcher(this.hexField.getText().toString()).matches()) {
            editor.putString("bar_color", this.hexField.getText().toString());
        } else {
            editor.putString("bar_color", "FFFFFF");
        }
        // Accept only 0 to 100
        pattern = Pattern.compile("([0-9]|[0-9]{2}|100)");
        // Example: "50" and "07" are stored as typed, "100" passes through the third alternative,
        // and "101" or "abc" store "0".
        if (pattern.matcher(this.transparencyField.getText().toString()).matches()) {
            editor.putString("bar_transp", this.transparencyField.getText().toString());
        } else {
            editor.putString("bar_transp", "0");
        }
        // commit() writes synchronously, so the values are stored before FloatingWindow.closeAllWindows and FloatingWindow.launch are called.
        editor.commit();
        new StringBuilder("BAR_EDGE DOUBLE CHECK = ").append(this.window.prefs.getString("bar_edge", "0"));
        // The overlays are cycled only after commit, so the SideWindow that launches reads the new
        // values.
        FloatingWindow.closeAllWindows(this.window.getApplicationContext(), DetectSwipe.class);
        FloatingWindow.launch(this.window.getApplicationContext(), SideWindow.class);
        this.window.closeWindow();
    }
}
