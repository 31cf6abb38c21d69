/*
 * Loads the recent-app list off the UI thread, then fills the side bar with one inflated item for
 * each recent package that is still installed. doInBackground calls loadRecentApps on the window.
 * onPostExecute, which AsyncTask runs on the UI thread afterwards, reads the recentCount and
 * recentPackages that call filled in. It then writes new recentIcons and recentFrames arrays back
 * into the window and attaches an AppIconTouchListener to each icon. Items go into the linLayout
 * container inside the static sideBarView, so that view must already exist when the task finishes.
 */
package com.solrabex.swipebar;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class AppIconLoaderTask
extends AsyncTask<Void, Void, Void> {
    final SideWindow window;

    AppIconLoaderTask(SideWindow sideWindow) {
        this.window = sideWindow;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        this.window.loadRecentApps();
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        LinearLayout linearLayout = (LinearLayout)SideWindow.sideBarView.findViewById(R.id.linLayout);
        LayoutInflater layoutInflater = (LayoutInflater)this.window.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PackageManager packageManager = this.window.getPackageManager();
        new StringBuilder("recentCount = ").append(this.window.recentCount);
        // Both arrays are replaced on every run and have 20 slots each, indexed by position in
        // recentPackages.
        this.window.recentIcons = new ImageView[20];
        this.window.recentFrames = new FrameLayout[20];
        // i stays the recentPackages index even when a package is skipped, which leaves null slots
        // in recentIcons and recentFrames. The touch listeners rely on that shared index.
        for (int i = 0; i < this.window.recentCount; ++i) {
            // Skip packages that are no longer installed
            try {
                packageManager.getApplicationIcon(this.window.recentPackages[i]);
            }
            catch (PackageManager.NameNotFoundException nameNotFoundException) {
                nameNotFoundException.printStackTrace();
                continue;
            }
            // Inflating with attachToRoot false returns the item's own root, so its children can
            // be looked up before addView attaches it.
            View view = layoutInflater.inflate(R.layout.item, linearLayout, false);
            ImageView imageView = (ImageView)view.findViewById(R.id.imageView1);
            FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.frameLayout);
            this.window.recentFrames[i] = frameLayout;
            this.window.recentIcons[i] = imageView;
            // The icon is fetched a second time here, so this catch only fires if the package
            // vanishes between the two calls; the item is then still added, without an icon.
            try {
                this.window.recentIcons[i].setImageDrawable(packageManager.getApplicationIcon(this.window.recentPackages[i]));
                this.window.recentIcons[i].setAdjustViewBounds(true);
            }
            catch (PackageManager.NameNotFoundException nameNotFoundException) {
                nameNotFoundException.printStackTrace();
            }
            // The listener gets this task rather than the window and reaches the window through
            // the task's field, plus index i into the arrays they share.
            this.window.recentIcons[i].setOnTouchListener(new AppIconTouchListener(this, i));
            linearLayout.addView(view);
        }
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
