/*
 * Entry activity that resets every floating window and then starts the app. It closes all
 * DetectSwipe, SideWindow, ContextMenu and WizardWindow windows, chooses a path from the launches
 * table, rewrites that table to a single row and finishes at once.
 */
package com.solrabex.swipebar;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;

import floating.window.lib.FloatingWindow;

public class Starter extends Activity {
   final String launchTag = "Launch";
   DatabaseHelper dbHelper;
           @Override
           protected void onCreate(Bundle savedInstanceState) {
               super.onCreate(savedInstanceState);
               // close any windows that are still open
        	   FloatingWindow.closeAllWindows(this, DetectSwipe.class);
              FloatingWindow.closeAllWindows(this, SideWindow.class);
        	   FloatingWindow.closeAllWindows(this, ContextMenu.class);
  		FloatingWindow.closeAllWindows(this, WizardWindow.class);

        	   //создаем экземпляр класса DatabaseHelper
	        dbHelper = new DatabaseHelper(this);
	 
	        // подключаемся к БД
	        SQLiteDatabase db = dbHelper.getWritableDatabase();
	 
	        // делаем запрос всех данных из таблицы launches, получаем Cursor
	        Cursor c = db.query("launches", null, null, null, null, null, null);
	       Boolean showWizard = false;
	        // launches must hold at least one row, because the cursor is read right after
	        // moveToFirst.
	        c.moveToFirst();
	            // определяем номера столбцов по имени в выборке
	            int idColIndex = c.getColumnIndex("id");
	            int countColIndex = c.getColumnIndex("count");
	            new StringBuilder("LAUNCH COUNT = ").append(c.getInt(idColIndex)).append(", count = ").append(c.getInt(countColIndex));
	            // The choice rests on the first row's id, not on its count column: id 1 shows the
	            // wizard, and id 2 or more does not.
	            if (c.getInt(idColIndex) < 2) {
	        	showWizard = true;
	        	c.close();
	        } 
	        else {
	        	showWizard = false;
	        	c.close();
	        }
	        	
	        
	        
	        if (showWizard)
	        {
	        	FloatingWindow.launch(getApplicationContext(),WizardWindow.class);
	        	FloatingWindow.launch(getApplicationContext(), DetectSwipe.class);
	        }
	        else 
	        {
	        	FloatingWindow.launch(getApplicationContext(), DetectSwipe.class); 
	        	// Without the wizard, DetectSwipe starts now, StarterDetectStopRunnable runs at
	        	// 500 ms and StarterSideWindowStartRunnable at 1000 ms. They are posted on the
	        	// main Looper and still run after finish.
	        	Handler myHandler = new Handler();
				 myHandler.postDelayed(new StarterDetectStopRunnable(this), 500);
				 myHandler.postDelayed(new StarterSideWindowStartRunnable(this), 1000);

	        }
	        
	        db = dbHelper.getWritableDatabase();
	 	   	// The table is emptied and one row with count "1" is inserted, so the next launch
	 	   	// reads a single row.
	 	   	db.execSQL("delete from launches");
	 	   	ContentValues cv = new ContentValues();
	 	   	cv.put("count", "1");
	 	   	db.insert("launches", null, cv);
	 	   	dbHelper.close();
			
			 
			
			finish();

           }
       }
