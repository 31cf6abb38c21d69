/*
 * Full-screen floating wizard that hands over to the side bar when dismissed. getParams sizes it
 * to the display minus the status bar, and createAndAttachView picks a layout by orientation and
 * sends touches on linLayout to WizardTouchListener. An outside touch, or the key-up of back, home
 * or app switch, calls dismiss. dismiss closes DetectSwipe and the wizard and posts
 * WizardSideWindowStartRunnable. The notification carries the library's close intent for this
 * window.
 */
package com.solrabex.swipebar;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import floating.window.lib.FloatingWindow;
import floating.window.lib.FloatingLayoutParams;
import floating.window.lib.flags.WindowFlags;

public class WizardWindow extends FloatingWindow {
	
	public static View wizardView;
	
	final String logTag = "WizardWindow";
	
	/**
	 * Reads the current display metrics, so width and height swap when the screen rotates;
	 * multiplying by 1 leaves the value unchanged.
	 */
	private int screenWidth()
	   {
		   int sw = Math.round(getApplicationContext().getResources().getDisplayMetrics().widthPixels*1);
		   return sw;
	   }

		private int screenHeight()
	   {
		   int sh = Math.round(getApplicationContext().getResources().getDisplayMetrics().heightPixels*1);
		   return sh;
	   }


@Override
public final FloatingLayoutParams getParams(final int id) {
            // Same status_bar_height lookup as SideWindow.statusBarHeight, giving 0 when the
            // resource is missing. A 1080 × 1920 display with a 72 px status bar gives a 1080 ×
            // 1848 window at 0, 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int result = 0;
            if (resourceId > 0) {
             result = getResources().getDimensionPixelSize(resourceId);
             }
            return new FloatingLayoutParams(this, id, screenWidth(), screenHeight() - result, 0, 0);
        }


@Override
public final String getAppName() {
        return "Swipe Bar";
    }


@Override
public final Intent getNotificationIntent(final int id) {
        // Tapping the notification closes this window rather than opening settings.
        return FloatingWindow.getCloseIntent(this, WizardWindow.class, id);
    }

@Override
public final String getNotificationMessage() {
        return getResources().getString(R.string.tap_to_settings);
    }

 /**
  * The title comes from the inherited getNotificationTitle. The content intent is the same close
  * intent as getNotificationIntent, delivered to the service through PendingIntent.getService.
  */
 @Override
 @SuppressLint({ "InlinedApi", "NewApi" })
 public final Notification getNotification(final int id) {
            final long when = System.currentTimeMillis();
            Context appContext = this.getApplicationContext();
            final String contentTitle = getNotificationTitle();
            final String contentText = getNotificationMessage();
            final PendingIntent contentIntent = PendingIntent.getService(this, 0, FloatingWindow.getCloseIntent(this, WizardWindow.class, id),PendingIntent.FLAG_UPDATE_CURRENT );            

            // Jelly Bean and later use Notification.Builder at minimum priority; older releases
            // use the constructor path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return new Notification.Builder(this)
                                    .setSmallIcon(R.drawable.status_transparent)
                                    .setContentTitle(contentTitle)
                                    .setContentText(contentText)
                                    .setPriority(Notification.PRIORITY_MIN)
                                    .setContentIntent(contentIntent)
                                    .build();
            } else {
                final Notification notification = new Notification(R.drawable.status_transparent, String.format("%s: %s", contentTitle, contentText),when);
                notification.setLatestEventInfo(appContext, contentTitle, contentText, contentIntent);
                return notification;
            }
        }
    @Override
    public final void createAndAttachView(FrameLayout container)
    {
    	
    	//Getting layout inflater
        LayoutInflater inflater = (LayoutInflater) WizardWindow.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);     
        // A display wider than it is tall picks wizardtablayout; a portrait or square display gets
        // wizardlayout. The cast below needs linLayout to be a LinearLayout in both layouts.
        if (screenWidth() > screenHeight())
        { 
        	wizardView = inflater.inflate(R.layout.wizardtablayout,container,true);
        }
       else
       {
    	wizardView = inflater.inflate(R.layout.wizardlayout,container,true);
        }
        LinearLayout wizardLayout = (LinearLayout) wizardView.findViewById(R.id.linLayout);
        wizardLayout.setOnTouchListener(new WizardTouchListener(this));
    }

    
    /**
     * An outside touch dismisses the wizard; false is returned for every event.
     */
    @Override
    public final boolean onWindowTouch(final MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
        }
        return false;
    }

    /**
     * When all windows close, ContextMenu windows close too and DetectSwipe is launched again.
     */
    @Override
    public final boolean onCloseAll() {
    	FloatingWindow.closeAllWindows(getApplicationContext(), ContextMenu.class);
        FloatingWindow.launch(getApplicationContext(), DetectSwipe.class);
    	return false;
    }
    
    /**
     * The runnable is posted before FloatingWindow.closeAllWindows is called for WizardWindow. It runs 500 ms later on the
     * calling thread's Looper.
     */
    public final void dismiss()
    {
    	// DetectSwipe closes first and the wizard closes last, so neither is open during the 500
    	// ms before the runnable runs.
    	FloatingWindow.closeAllWindows(getApplicationContext(), DetectSwipe.class);
    	Handler myHandler = new Handler();
	    myHandler.postDelayed(new WizardSideWindowStartRunnable(this), 500); 
    	FloatingWindow.closeAllWindows(getApplicationContext(),WizardWindow.class);
    }
    
    @Override
    public final boolean onKeyEvent(final KeyEvent keyEvent) {
        // Only the key-up of back, home or app switch dismisses the wizard; no key is consumed.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_HOME || keyEvent.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH)) {
            dismiss();
        }
        return false;
    }

    /**
     * Always uses the slide_in and slide_out pair, whatever bar_edge holds.
     */
    @Override
    public final Animation getShowAnimation() {
        return AnimationUtils.loadAnimation(this, R.anim.slide_in);
    }
    
    @Override
    public final Animation getHideAnimation() {
        return AnimationUtils.loadAnimation(this, R.anim.slide_out);
    }
    @Override
    public final int getAppIcon() {
        return R.drawable.status_transparent;
    }

    /**
     * Adds key handling, outside-touch watching and focus to the base flags, the same set
     * SideWindow adds.
     */
    @Override
    public final int getFlags(final int id) {
        return super.getFlags(id) | WindowFlags.FLAG_HANDLE_KEYS | WindowFlags.FLAG_WATCH_OUTSIDE_TOUCH | WindowFlags.FLAG_FOCUSABLE;
    }

}
