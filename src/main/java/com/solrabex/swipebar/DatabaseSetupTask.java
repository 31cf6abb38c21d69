/*
 * Rebuilds the recent-app rows in the background inside one transaction. On Lollipop and later,
 * DetectSwipe refreshes them from usage stats; on older versions it refreshes them from the task
 * list. Pinned and hidden packages are then removed.
 */
package com.solrabex.swipebar;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;

final class DatabaseSetupTask
extends AsyncTask<Void, Void, Void> {
    final DetectSwipe detectSwipe;

    DatabaseSetupTask(DetectSwipe detectSwipe) {
        this.detectSwipe = detectSwipe;
    }

    private Void populateDatabase() {
        SQLiteDatabase database = this.detectSwipe.dbHelper.getWritableDatabase();
        // If any step throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls back every change made so far.
        database.beginTransactionNonExclusive();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                new StringBuilder(" SDK ver. ").append(Build.VERSION.SDK_INT);
                this.detectSwipe.refreshRecentAppsFromUsageStats(database);
            } else {
                new StringBuilder(" SDK ver. ").append(Build.VERSION.SDK_INT);
                this.detectSwipe.refreshRecentAppsFromTasks(database);
            }
            // Removal runs after the refresh so that rows just added are filtered as well.
            DetectSwipe.removePinnedFromRecent(database);
            DetectSwipe.removeHiddenFromRecent(database);
            database.setTransactionSuccessful();
            return null;
        }
        finally {
            database.endTransaction();
        }
    }

    @Override
    protected final Void doInBackground(Void... params) {
        return this.populateDatabase();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
