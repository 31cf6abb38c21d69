/*
 * Hides the package stored in the contextmenu table by adding it to hiddenapps, shows a toast, and
 * then cycles the overlays. Like AppSettingsClickListener, it reads every contextmenu row and
 * keeps the last row's posy and package. The overlays are handled in this order: close SideWindow,
 * launch DetectSwipe, close DetectSwipe after 200 ms, launch SideWindow after 300 ms. The menu is
 * closed at once.
 */
package com.solrabex.swipebar;

import floating.window.lib.FloatingWindow;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

final class HideAppClickListener
implements View.OnClickListener {
    final ContextMenu menu;

    HideAppClickListener(ContextMenu contextMenu) {
        this.menu = contextMenu;
    }

    @Override
    public final void onClick(View view) {
        SQLiteDatabase database = this.menu.dbHelper.getWritableDatabase();
        Cursor cursor = database.query("contextmenu", null, null, null, null, null, null);
        ContentValues contentValues = new ContentValues();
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
        // hiddenapps has no unique constraint, so hiding a package that is already listed adds a
        // second row.
        contentValues.put("package", packageName);
        database.insert("hiddenapps", null, contentValues);
        Toast.makeText(this.menu.getApplicationContext(), R.string.app_hidden, Toast.LENGTH_SHORT).show();
        // Restart the overlays so the hidden app no longer shows up in the bar
        FloatingWindow.closeAllWindows(this.menu.getApplicationContext(), SideWindow.class);
        FloatingWindow.launch(this.menu.getApplicationContext(), DetectSwipe.class);
        // Both runnables are posted on one Handler with different delays, so the 200 ms close runs
        // before the 300 ms launch.
        Handler handler = new Handler();
        handler.postDelayed(new DetectSwipeStopRunnable(this), 200);
        handler.postDelayed(new SideWindowStartRunnable(this), 300);
        this.menu.closeMenu();
    }
}
