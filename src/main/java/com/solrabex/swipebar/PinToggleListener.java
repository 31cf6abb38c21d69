/*
 * Handles a tap on the context menu's pin item. It reads the request stored in the contextmenu
 * table, adds the package to pinnedapps or removes it, and then rebuilds the side bar so the
 * change shows. The rebuild finishes in two delayed runnables, which reach the menu's context
 * through the menu field.
 */
package com.solrabex.swipebar;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import floating.window.lib.FloatingWindow;

final class PinToggleListener implements OnClickListener {
	
	final ContextMenu menu;
	
	PinToggleListener(ContextMenu menu)
	{
		this.menu = menu;
	}

@Override
public final void onClick(View v) {
	int pin = 0;
	String pkgName = "";
	
	SQLiteDatabase db = menu.dbHelper.getWritableDatabase();
    // делаем запрос всех данных из таблицы contextmenu, получаем Cursor
    Cursor c = db.query("contextmenu", null, null, null, null, null, null);
    
    ContentValues cv = new ContentValues();
    
    // Every row is read, and each one overwrites the values of the one before, so the last row
    // wins; showContextMenu leaves exactly one. On an empty table pin stays 0 and pkgName stays
    // empty, so the insert branch runs with an empty package name.
    if (c.moveToFirst()) {
 
      // определяем номера столбцов по имени в выборке
      int idColIndex = c.getColumnIndex("id");
      int yColIndex = c.getColumnIndex("posy");
      int pinColIndex = c.getColumnIndex("pinned");
      int pkgNameColIndex = c.getColumnIndex("package");
      
      do {
	        new StringBuilder("CONTEXT MENU CALLED ID = ").append(c.getInt(idColIndex))
	          		.append(", posy = ").append(c.getInt(yColIndex))
	          		.append(", pinned = ").append(c.getInt(pinColIndex))
	          		.append(", package = ").append(c.getString(pkgNameColIndex));
	        menu.posY = c.getInt(yColIndex);
	        pin = c.getInt(pinColIndex);
	        pkgName = c.getString(pkgNameColIndex);
        // переход на следующую строку 
        // а если следующей нет (текущая - последняя), то false - выходим из цикла
      } while (c.moveToNext());
    }
    c.close();
  
    Toast pinToast;
    // pin holds the pinnedFlag given to showContextMenu: 0 means the package is not pinned yet,
    // and any other value means it is.
    if (pin == 0)
    {
    	//do pinning, clone entry
    	cv.put("package", pkgName);
        db.insert("pinnedapps", null, cv);
        pinToast =  Toast.makeText(menu.getApplicationContext(), R.string.app_pinned, Toast.LENGTH_SHORT);
    }
    else
    {
    	//do unpinning, delete entry
    	cv.put("package", pkgName);
        db.delete("pinnedapps","package = ?",new String[]{pkgName});
        pinToast =  Toast.makeText(menu.getApplicationContext(), R.string.app_unpinned, Toast.LENGTH_SHORT);
    }
    pinToast.show();
  	// The bar is torn down and relaunched so that createAndAttachView reloads pinnedapps.
  	// SideWindow closes and DetectSwipe starts now, DetectSwipe closes at 200 ms, and SideWindow
  	// launches at 300 ms, all on this thread's Looper.
  	FloatingWindow.closeAllWindows(menu.getApplicationContext(), SideWindow.class);
  	FloatingWindow.launch(menu.getApplicationContext(), DetectSwipe.class);
 	Handler myHandler2 = new Handler(); 
 	myHandler2.postDelayed(new RestartDetectRunnable(this), 200);
 	myHandler2.postDelayed(new ShowSideWindowRunnable(this), 300);
 	menu.closeMenu();
}
 }
