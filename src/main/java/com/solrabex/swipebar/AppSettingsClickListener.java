/*
 * Opens the system app-details screen for the package stored in the contextmenu table, then
 * restarts the overlays and closes the menu. Every row of the table is read, and the last row's
 * posy and package win, so the menu must have stored its current target before the click. After
 * the settings screen starts, SideWindow overlays are closed, DetectSwipe is launched and the menu
 * closes itself.
 */
package com.solrabex.swipebar;

import floating.window.lib.FloatingWindow;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

final class AppSettingsClickListener
implements View.OnClickListener {
    final ContextMenu menu;

    AppSettingsClickListener(ContextMenu contextMenu) {
        this.menu = contextMenu;
    }

    @Override
    public final void onClick(View view) {
        Cursor cursor = this.menu.dbHelper.getWritableDatabase().query("contextmenu", null, null, null, null, null, null);
        String packageName = "";
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("id");
            int posYIndex = cursor.getColumnIndex("posy");
            int pinnedIndex = cursor.getColumnIndex("pinned");
            int packageIndex = cursor.getColumnIndex("package");
            do {
                new StringBuilder("CONTEXT MENU CALLED ID = ").append(cursor.getInt(idIndex)).append(", posy = ").append(cursor.getInt(posYIndex)).append(", pinned = ").append(cursor.getInt(pinnedIndex)).append(", package = ").append(cursor.getString(packageIndex));
                this.menu.posY = cursor.getInt(posYIndex);
                packageName = cursor.getString(packageIndex);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // A device without the app-details screen throws ActivityNotFoundException, which the
        // catch below handles by opening the general list instead.
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.menu.startActivity(intent);
        }
        catch (ActivityNotFoundException activityNotFoundException) {
            // Fall back to the general application list
            Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.menu.startActivity(intent);
        }
        // The overlays are restarted only after one of the two settings screens has been started.
        FloatingWindow.closeAllWindows(this.menu.getApplicationContext(), SideWindow.class);
        FloatingWindow.launch(this.menu.getApplicationContext(), DetectSwipe.class);
        this.menu.closeMenu();
    }
}
