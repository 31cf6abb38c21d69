/*
 * Stand-in for the floating-window library (floating.window.lib) that the app calls and no
 * registry serves, written from the app's callers. The layout of one overlay window.
 */
package floating.window.lib;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import floating.window.lib.flags.WindowFlags;

public class FloatingLayoutParams extends WindowManager.LayoutParams {

	/**
	 * y counts from the bottom of the status bar; an x beyond the right edge puts the window
	 * against it.
	 */
	public FloatingLayoutParams(FloatingWindow window, int id, int width, int height, int x, int y) {
		super(width, height, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
				FLAG_LAYOUT_IN_SCREEN | FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		int windowFlags = window.getFlags(id);
		if ((windowFlags & WindowFlags.FLAG_FOCUSABLE) == 0) {
			flags |= FLAG_NOT_FOCUSABLE;
		}
		if ((windowFlags & WindowFlags.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
			flags |= FLAG_WATCH_OUTSIDE_TOUCH;
		}
		gravity = Gravity.TOP | Gravity.LEFT;
		this.x = Math.min(x, window.getResources().getDisplayMetrics().widthPixels - width);
		int statusBarId = window.getResources().getIdentifier("status_bar_height", "dimen", "android");
		this.y = y + (statusBarId > 0 ? window.getResources().getDimensionPixelSize(statusBarId) : 0);
	}
}
