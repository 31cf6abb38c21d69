/*
 * Creates the SQLite database myDB at version 1 and seeds it. It holds tables for recent, pinned
 * and hidden apps, the context-menu target and a launch counter. SQLiteOpenHelper calls onCreate
 * only when the database does not yet exist, so changed seed data never reaches existing installs.
 * onUpgrade is empty, so raising the version number alters no tables.
 */
package com.solrabex.swipebar;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper
extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "myDB", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("create table recentapps (id integer primary key autoincrement,intent text,package text,ispinned boolean,isrunning boolean);");
        database.execSQL("create table contextmenu (id integer primary key autoincrement,posy integer,pinned integer,package text);");
        database.execSQL("create table pinnedapps (id integer primary key autoincrement,intent text,package text);");
        database.execSQL("create table hiddenapps (id integer primary key autoincrement,intent text,package text);");
        database.execSQL("create table launches (id integer primary key autoincrement,count integer);");
        // Default pinned apps
        ContentValues contentValues = new ContentValues();
        contentValues.put("package", "com.google.android.gm");
        database.insert("pinnedapps", null, contentValues);
        contentValues.put("package", "com.facebook.katana");
        database.insert("pinnedapps", null, contentValues);
        // System packages that are never shown in the bar
        String[] packages = new String[]{"android", "system", "com.android.packageinstaller", "com.android.launcher", "com.android.launcher2", "com.android.launcher3", "com.android.systemui", "com.android.phone", "com.solrabex.swipebar", "com.android.systemui", "com.mediatek.security", "com.celltick.multistart", "com.android.documentsui", "com.android.vpndialogs", "com.mico", "com.android.exchange", "com.android.inputmethod.latin", "com.android.keychain", "com.mediatek.CellConnService"};
        // com.android.systemui appears twice and gets two rows.
        for (int i = 0; i < packages.length; ++i) {
            contentValues.put("package", packages[i]);
            database.insert("hiddenapps", null, contentValues);
        }
        // clear drops the leftover package key; without it the launches insert would also try to
        // write a package column, which that table does not have.
        contentValues.clear();
        // The string "1" goes into an integer column, and SQLite's type affinity stores it as the
        // integer 1.
        contentValues.put("count", "1");
        database.insert("launches", null, contentValues);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
