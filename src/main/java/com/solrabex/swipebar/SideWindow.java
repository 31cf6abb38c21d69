/*
 * Floating side bar of app icons, shown on the edge chosen by the bar_edge preference. getParams
 * loads the preferences and the edge, which createAndAttachView and the animations then read.
 * createAndAttachView inflates the bar, colours it from the preferences, fills the icons of pinned
 * apps that are still installed and starts AppIconLoaderTask. showContextMenu hands a package to
 * ContextMenu through the contextmenu table. An outside touch, the back, home or app-switch key,
 * or the SETTINGS action closes the bar and posts DetectSwipeStartRunnable for 500 ms later.
 */
package com.solrabex.swipebar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

import floating.window.lib.FloatingWindow;
import floating.window.lib.FloatingLayoutParams;
import floating.window.lib.flags.WindowFlags;

public class SideWindow extends FloatingWindow
{
		final String logTag = "SideWindow";
	   /**
	    * Only getParams(int) assigns this and barEdge. createAndAttachView, getShowAnimation() and getHideAnimation() read them, so getParams(int)
	    * has to run first.
	    */
	   SharedPreferences prefs;
	   final String barEdgeKey = "bar_edge";
	   final String barTranspKey = "bar_transp";
	   final String barColorKey = "bar_color";
	   final String prefsName = "prefs";
	   String barEdge;
	   /**
	    * Parallel arrays: index i of pinnedPackages and pinnedIntents describe the same app. Only
	    * the first pinnedCount entries come from the latest loadPinnedApps, and 20 slots is the
	    * cap.
	    */
	   String[] pinnedPackages = new String[20];
	   /**
	    * Each loadRecentApps creates these with 20 slots; only the first recentCount entries are
	    * filled.
	    */
	   String[] recentPackages;
	   Intent[] pinnedIntents = new Intent[20];
	   Intent[] recentIntents;
	   Boolean[] pinnedFlags = new Boolean[20];
	   float touchDownX = 0;
	   float touchDownY = 0;
	   int pinnedCount = 0;
	   int recentCount = 0;
	   /**
	    * Static, so the inflated bar can be reached without a SideWindow reference; each
	    * createAndAttachView replaces it.
	    */
	   public static View sideBarView;
	   AppIconLoaderTask loadTask;
	   /**
	    * populatePinnedIcons recreates these with 20 slots and indexes them like pinnedPackages. A
	    * slot stays null when that package's icon can't be loaded.
	    */
	   ImageView[] itemIcons;
	   FrameLayout[] itemFrames;
	   ImageView[] recentIcons;
	   FrameLayout[] recentFrames;
	   DatabaseHelper dbHelper;
	
	   /**
	    * Scales dp by densityDpi over the 160 dpi baseline and rounds the result: at 480 dpi, 72
	    * dp gives 3.0 × 72 = 216 px.
	    */
	   public static int dpToPx(final float dp, final Context context) {
	        return Math.round(context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * dp);
	   }
	   
	   private int screenHeight()
	   {
		   int sh = Math.round(getApplicationContext().getResources().getDisplayMetrics().heightPixels*1);
		   return sh;
	   }
	   
	   
	   /**
	    * Returns false only when PackageManager throws NameNotFoundException for the name.
	    */
	   private static boolean isPackageInstalled(String packagename, Context context) {
		    PackageManager pm = context.getPackageManager();
		    try {
		        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		        return true;
		    } catch (NameNotFoundException e) {
		        return false;
		    }
	   }

	   
	   /**
	    * Rebuilds the pinned list from every pinnedapps row and skips packages that are no longer
	    * installed, so such an app drops off the bar while its row stays in the table. pinnedCount
	    * restarts at 0, and entries past the new count are left as they were.
	    */
	   private void loadPinnedApps()
	   {
		 	SQLiteDatabase db = dbHelper.getWritableDatabase();
		 	Cursor c = db.query("pinnedapps",null,null,null,null,null,null);
		 	pinnedCount = 0;
	        
	        if (c.moveToFirst()) {
	 
	            // определяем номера столбцов по имени в выборке
	            int idColIndex = c.getColumnIndex("id");
	            int intentColIndex = c.getColumnIndex("intent");
	            int packageColIndex = c.getColumnIndex("package");
	 
	            PackageManager pm = getPackageManager();
	            
	            do {
	            	new StringBuilder("PINNED LIST = ").append(c.getInt(idColIndex)).append(", intent = ").append(c.getString(intentColIndex)).append(", package = ").append(c.getString(packageColIndex));
	            		if (isPackageInstalled(c.getString(packageColIndex),getApplicationContext()))
	            		{
	            			
	            			pinnedPackages[pinnedCount] = c.getString(packageColIndex);
	            			// getLaunchIntentForPackage returns null for a package with no
	            			// launcher activity, so an entry here can be null.
	            			pinnedIntents[pinnedCount] = pm.getLaunchIntentForPackage(c.getString(packageColIndex));
	            			// stop before running past the end of the arrays
	            			pinnedCount++;
	            			// When more than 20 installed rows exist, only the first 20 in cursor
	            			// order are kept.
	            			if (pinnedCount==pinnedPackages.length)
	            			{
	            				break;
	            			}
	            		} 	            			
	        	} while (c.moveToNext());
	            
	        }
	        c.close();
	   }
	   
	   /**
	    * Needs sideBarView inflated and loadPinnedApps already run. For each pinned index it
	    * inflates one item view, sets the app icon and a SideWindowTouchListener built with i, and
	    * appends the view to linLayout. A last item view holds the divider drawable, so the
	    * divider follows the pinned icons even when there are none.
	    */
	   private void populatePinnedIcons()
	   {
	        
		   LinearLayout barLayout = (LinearLayout)sideBarView.findViewById(R.id.linLayout);
		   LayoutInflater inflater = (LayoutInflater) SideWindow.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		   
		   
		   PackageManager pm = getPackageManager();
		   new StringBuilder("pinnedCount = ").append(pinnedCount);
		   itemIcons = new ImageView[20];
		   itemFrames = new FrameLayout[20];
		   for (int i=0;i<pinnedCount;i++)
		   {
			   // The icon is looked up first, so a package removed since loadPinnedApps is skipped
			   // before any view is inflated; its slot i stays null.
			   try {
				   pm.getApplicationIcon(pinnedPackages[i]);
			   } catch (NameNotFoundException e) {
				   e.printStackTrace();
				   continue;
			   }
		   
		   View view =  inflater.inflate(R.layout.item,barLayout, false);
		   ImageView img = (ImageView) view.findViewById(R.id.imageView1);
		   itemIcons[i] = img;
		   FrameLayout frm = (FrameLayout) view.findViewById(R.id.frameLayout);
		   itemFrames[i] = frm;
		   
		   try
		   {
			   itemIcons[i].setImageDrawable(pm.getApplicationIcon(pinnedPackages[i]));
			   itemIcons[i].setAdjustViewBounds(true);
		   } catch (NameNotFoundException e)
		   {
			   e.printStackTrace();
		   }
		   // i indexes pinnedPackages and pinnedIntents. It is not the icon's position in
		   // barLayout, and the two differ once a package has been skipped.
		   itemIcons[i].setOnTouchListener(new SideWindowTouchListener(this,i));
		   barLayout.addView(view);
		   }
		   
		   View view2 = inflater.inflate(R.layout.item,barLayout, false);
		   ImageView img = (ImageView) view2.findViewById(R.id.imageView1);
		   Drawable divider = getResources().getDrawable(R.drawable.divider2);
		   img.setImageDrawable(divider);
		   barLayout.addView(view2);
		   
	   }
	   
	   /**
	    * Tapping the notification sends getNotificationIntent(id), with action SETTINGS, back to
	    * this service through PendingIntent.getService, and onStartCommand then opens
	    * SettingsWindow. FLAG_UPDATE_CURRENT replaces the extras of an existing matching
	    * PendingIntent.
	    */
	   @SuppressLint({ "InlinedApi", "NewApi" }) @Override
	   public final Notification getNotification(final int id) {
	       final long when = System.currentTimeMillis();
	       Context appContext = this.getApplicationContext();
	       final String contentTitle = "Swipe Bar";
	       final String contentText = getNotificationMessage();
	       final PendingIntent contentIntent = PendingIntent.getService(
	           this, 0, getNotificationIntent(id),
	           PendingIntent.FLAG_UPDATE_CURRENT );            

	       // Jelly Bean and later use Notification.Builder at minimum priority; older releases use
	       // the Notification constructor and setLatestEventInfo.
	       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	           return new Notification.Builder(this)
	           .setSmallIcon(R.drawable.status_transparent)
	           .setContentTitle(contentTitle)
	           .setContentText(contentText)
	           .setPriority(Notification.PRIORITY_MIN)
	           .setContentIntent(contentIntent)
	           .build();
	       } else {
	           final Notification notification = new Notification(R.drawable.status_transparent,
	               String.format("%s: %s", contentTitle, contentText),when);
	           notification.setLatestEventInfo(appContext, contentTitle, contentText, contentIntent);
	           return notification;
	       }
	   }
	   
	   /**
	    * Builds the bar inside container and must follow getParams, since prefs and barEdge are
	    * read here. It closes DetectSwipe, inflates and colours the bar, collapses one shadow,
	    * shows the pinned icons, and then starts AppIconLoaderTask if usage access allows.
	    */
	   @Override
	   public final void createAndAttachView(FrameLayout container)
	   {
	        FloatingWindow.closeAllWindows(this.getApplicationContext(), DetectSwipe.class);
	        LayoutInflater inflater = (LayoutInflater) SideWindow.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	        sideBarView = inflater.inflate(R.layout.sidelayout, container, true);
	        dbHelper = new DatabaseHelper(this);
	      	LinearLayout glassLayout = (LinearLayout)sideBarView.findViewById(R.id.backLayout);
	        //Background transparency calculation
	        Integer barOpacDec = (int)Math.round(((100 - Integer.parseInt(prefs.getString(barTranspKey,"0")))*2.55));
	        new StringBuilder("Background transparency barOpacDec is ").append(barOpacDec);
	        // bar_transp is a percentage string turned into an alpha byte: "30" gives (100 − 30) ×
	        // 2.55 = 178.5, which rounds to 179, hex b3. "0" gives 255 (opaque) and "100" gives 0.
	        // Values under 16 get a leading zero ("95" gives 13, hex 0d), so the alpha always has
	        // two digits. A non-numeric value makes Integer.parseInt throw.
	        String barOpacHex = (barOpacDec<16) ? ("0"+Integer.toHexString(barOpacDec)) : Integer.toHexString(barOpacDec);
	        // bar_color must be six hex digits for the result to have the #AARRGGBB form, for
	        // example b3 + FFFFFF gives #b3FFFFFF.
	        String barCol = barOpacHex + prefs.getString(barColorKey, "FFFFFF");
	        new StringBuilder("Bar edge = ").append(barEdge);
	        
	        glassLayout.setBackgroundColor(Color.parseColor("#"+barCol));
	        
	        LinearLayout shLeft = (LinearLayout)sideBarView.findViewById(R.id.shadowLeft);
	        LinearLayout shRight = (LinearLayout)sideBarView.findViewById(R.id.shadowRight);
	        
	         // The same "contains 0" test picks the position in getParams(int) and the animations in getShowAnimation()
	         // and getHideAnimation(), so an edge value must mean the same side in all of them. For such an edge
	         // the right shadow collapses; otherwise the left one does.
	         if (barEdge.toString().contains("0")) 
	        {
	            ViewGroup.LayoutParams params = shRight.getLayoutParams();
	            params.width = 0;
	            shRight.setLayoutParams(params);
	          
	        }
	        else
	        {
	        	ViewGroup.LayoutParams params = shLeft.getLayoutParams();
	            params.width = 0;
	            shLeft.setLayoutParams(params);
	        } 
	        
	        // Pinned icons are added synchronously, before AppIconLoaderTask is started below.
	        loadPinnedApps();
	        populatePinnedIcons();
	        
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			{
		
				
				// making sure we have a permission to read usage stats
				getApplicationContext().checkCallingPermission(Manifest.permission.PACKAGE_USAGE_STATS);
				
				UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
			    long time_ms = System.currentTimeMillis();
			
			    // Asks for daily buckets covering the last 1,000,000 ms, about 16.7 minutes.
			    List<UsageStats> timeStatsList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time_ms-1000000, time_ms);

			    
			    // An empty list is taken as missing usage access. A null list counts as granted.
			    boolean hasPermission = (timeStatsList==null || timeStatsList.size() != 0);
			    if (hasPermission==false)
			    {
			    	// Without access, the user gets a centred toast and the usage-access settings
			    	// screen, and AppIconLoaderTask does not run. FLAG_ACTIVITY_NEW_TASK is needed
			    	// because a service starts the activity.
			    	Toast toast = Toast.makeText(getApplicationContext(), R.string.usage_permission, Toast.LENGTH_LONG);
			    	toast.setGravity(Gravity.CENTER, 0, 0);
			    	toast.show();
			    	Intent settingsIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
			    	settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	startActivity(settingsIntent);
			    }
			    else {
			      loadTask = new AppIconLoaderTask(this);
				  loadTask.execute();
			  }
			}
			else
			{
			  // Before Lollipop there is no usage-access check, so the task always starts.
			  loadTask = new AppIconLoaderTask(this);
			  loadTask.execute();
			}
	   
	   }

	   
	   /**
	    * Looks up the platform's status_bar_height dimension by name and returns 0 when
	    * getIdentifier finds no such resource.
	    */
	   public final int statusBarHeight() {
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			int result = 0;
			if (resourceId > 0) {
			 result = getResources().getDimensionPixelSize(resourceId);
			 }
			 return result;
			 } 
	   
	   /**
	    * Fills new 20-slot recentPackages and recentIntents from recentapps rows whose ispinned is
	    * not '1', in id order, and sets recentCount to the number kept. Unlike loadPinnedApps it
	    * does not check that the packages are installed. It needs dbHelper, which
	    * createAndAttachView creates.
	    */
	   public final void loadRecentApps()
	   {
		   SQLiteDatabase db = dbHelper.getWritableDatabase();
		    // делаем запрос данных из таблицы recentapps, получаем Cursor
		   Cursor c = db.query("recentapps",null,"ispinned != '1'",null,null,null,"id");
		   recentIntents = new Intent[20];
		   recentPackages = new String[20];
		   int t = 0;
		    if (c.moveToFirst()) {
		 
		      // определяем номера столбцов по имени в выборке
		      int idColIndex = c.getColumnIndex("id");
		      int intentColIndex = c.getColumnIndex("intent");
		      int packageColIndex = c.getColumnIndex("package");
		      int ispinnedColIndex = c.getColumnIndex("ispinned");
		      int isrunningColIndex = c.getColumnIndex("isrunning");
		      
		      PackageManager pm = getPackageManager();

		      do {
			        new StringBuilder("ID = ").append(c.getInt(idColIndex)).append(", intent = ").append(c.getString(intentColIndex)).append(", package = ").append(c.getString(packageColIndex)).append(", ispinned = ").append(c.getInt(ispinnedColIndex)).append(", isrunning = ").append(c.getInt(isrunningColIndex));
			        recentPackages[t] = c.getString(packageColIndex);
			        recentIntents[t] = pm.getLaunchIntentForPackage(c.getString(packageColIndex));
			        t++;
			        // Stops at 20 rows; rows after the first 20 by id are ignored.
			        if (t==recentPackages.length)
			        {
			        	break;
			        }
		          
		        // переход на следующую строку 
		        // а если следующей нет (текущая - последняя), то false - выходим из цикла
		      } while (c.moveToNext());
		    }
		    recentCount = t;
		    c.close();
	   }
	      
	  
	    /**
	     * Loads prefs and barEdge for the rest of the class. The window is 72 dp wide, screen
	     * height minus status bar tall, at y 0, and x is 0 when barEdge contains "0" and
	     * Integer.MAX_VALUE otherwise. So "0" and "10" both give x 0 and "1" gives
	     * Integer.MAX_VALUE. At 480 dpi on a 1920 px tall display with a 72 px status bar, the
	     * window is 216 × 1848 px.
	     */
	    @Override
	    public final FloatingLayoutParams getParams(final int id) {
	        prefs = this.getSharedPreferences(prefsName, MODE_PRIVATE);        
	        barEdge = prefs.getString(barEdgeKey, "0");
	        
	         if (barEdge.toString().contains("0")){
	               return new FloatingLayoutParams(this, id, dpToPx(72, this), screenHeight() - statusBarHeight(), 0, 0);
	            
	            }
	         else 
	        	 return new FloatingLayoutParams(this, id, dpToPx(72, this), screenHeight() - statusBarHeight(), Integer.MAX_VALUE, 0);
	    }

	   /**
	    * Stores the request as the only row of contextmenu, which PinToggleListener reads back.
	    * The row is written before ContextMenu is passed to FloatingWindow.launch.
	    */
	   public final void showContextMenu(int yCoord, int pinnedFlag,String packageName)
	   {
		   
		    ContentValues cv = new ContentValues();
		    
	        SQLiteDatabase db = dbHelper.getWritableDatabase();
	        // Emptying the table first leaves exactly one row, and PinToggleListener keeps the
	        // values of the last row it reads.
	        db.execSQL("delete from contextmenu");
	        new StringBuilder("showContext: ").append(yCoord).append(", ").append(pinnedFlag).append(", ").append(packageName);
	        cv.put("posy", yCoord);
	        cv.put("pinned", pinnedFlag);
	        cv.put("package", packageName);
	        db.insert("contextmenu", null, cv);
	        
		   FloatingWindow.launch(getApplicationContext(), ContextMenu.class);
	   }
	   
	   
		    /**
		     * ACTION_OUTSIDE, a touch outside the bar, closes it through restartAfterDelay; every
		     * event returns false.
		     */
		    @Override
		    public final boolean onWindowTouch(final MotionEvent motionEvent) {
		        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
		            restartAfterDelay();
		        }
		        return false;
		    }
		    
		    /**
		     * The Handler binds to the calling thread's Looper. The runnable runs 500 ms after FloatingWindow.closeAllWindows
		     * has been called for this class.
		     */
		    public final void restartAfterDelay()
		    {
		    	 FloatingWindow.closeAllWindows(getApplicationContext(), SideWindow.class); 
				 Handler myHandler = new Handler();
				 // Each call creates its own Handler, so repeated calls each post their own
				 // DetectSwipeStartRunnable.
				 myHandler.postDelayed(new DetectSwipeStartRunnable(this), 500); 

		    }
		    
		    @Override
		    public final boolean onKeyEvent(final KeyEvent keyEvent) {
		        // Returning false leaves the key unconsumed.
		        if (keyEvent.getAction() == KeyEvent.ACTION_UP && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_HOME || keyEvent.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH)) {
		            // Only the key-up triggers the close, so the key-down of the same press does
		            // nothing.
		            restartAfterDelay();
		        }
		        return false;
		    }

		 
		    /**
		     * When all windows close, any ContextMenu windows are closed as well.
		     */
		    @Override
		    public final boolean onCloseAll() {
		    	FloatingWindow.closeAllWindows(getApplicationContext(), ContextMenu.class);
		    	return false;
		    }
		    
		    /**
		     * Edges containing "0" use slide_in and slide_out, all others the _right pair;
		     * getHideAnimation makes the same choice.
		     */
		    @Override
		    public final Animation getShowAnimation() {
		        if (barEdge.toString().contains("0"))
		        	return AnimationUtils.loadAnimation(this, R.anim.slide_in);
		        else
		        	return AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		    }
		    
		    @Override
		    public final Animation getHideAnimation() {
		        if (barEdge.toString().contains("0"))
		        	return AnimationUtils.loadAnimation(this, R.anim.slide_out);
		        else
		        	return AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		    }

		    @Override
		    public final int getFlags(final int id) {
		        // Keeps every flag from super.getFlags(id) and ORs in three more.
		        return super.getFlags(id) | WindowFlags.FLAG_HANDLE_KEYS | WindowFlags.FLAG_WATCH_OUTSIDE_TOUCH | WindowFlags.FLAG_FOCUSABLE;
		    }
		    
		    
		@Override
		public final String getNotificationTitle()
		{
			return "Swipe Bar";
		}
		
		@Override
		public final String getNotificationMessage() {
	        return getResources().getString(R.string.tap_to_settings);
	    }
		
		/**
		 * Targets this service with action SETTINGS and the window id as the "id" extra, both of
		 * which onStartCommand reads.
		 */
		@Override
		public final Intent getNotificationIntent(final int id) {
	        return new Intent(this, SideWindow.class).putExtra("id", id).setAction("SETTINGS");
	    }
		
		@Override
		public final String getAppName() {
	        return "Swipe Bar";
		}
		
		@Override
		public final int getAppIcon() {
	        return R.drawable.status_transparent;
		}

		/**
		 * A null intent is ignored. The "SETTINGS" action comes from the notification that getNotification(int)
		 * builds.
		 */
		@Override
		public int onStartCommand(final Intent intent, final int flags, final int startId) {
		    if (intent != null) {
		        final String action = intent.getAction();
		        final int id = intent.getIntExtra("id", 0);
		        // An intent with no id extra reads as 0; only -1 throws.
		        if (id == -1) {
		            throw new RuntimeException("ID can't be equal to ONGOING_NOTIFICATION_ID");
		        }
		        // Actions not matched by any branch do nothing.
		        if ("SHOW".equals(action) || "RESTORE".equals(action)) {
		            this.show(id);
		        }
		        else if ("SETTINGS".equals(action)) {
		        	// SettingsWindow opens and the bar closes, with DetectSwipeStartRunnable
		        	// posted for 500 ms later.
		        	FloatingWindow.launch(getApplicationContext(), SettingsWindow.class);
		        	restartAfterDelay();
		        }
		        
		        
		        else if ("HIDE".equals(action)) {
		            this.hide(id);
		        }
		        else if ("CLOSE".equals(action)) {
		            this.close(id);
		        }
		        else if ("CLOSE_ALL".equals(action)) {
		            this.closeAll();
		        }
		    }
		    // After the process is killed, the service is recreated only if a new intent is pending.
		    return START_NOT_STICKY;
		}

}
