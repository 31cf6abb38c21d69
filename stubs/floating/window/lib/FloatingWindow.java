/*
 * Stand-in for the floating-window library (floating.window.lib) that the app calls and no
 * registry serves, written from the app's callers. A service that shows its windows over other
 * apps through Android's WindowManager, keyed by an int id, and stays in the foreground while any
 * is open.
 */
package floating.window.lib;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import floating.window.lib.flags.WindowFlags;

public abstract class FloatingWindow extends Service {
	private final SparseArray<FrameLayout> windows = new SparseArray<FrameLayout>();

	public static void launch(Context context, Class<? extends FloatingWindow> cls) {
		context.startService(new Intent(context, cls).setAction("SHOW"));
	}

	public static void closeAllWindows(Context context, Class<? extends FloatingWindow> cls) {
		context.startService(getCloseAllIntent(context, cls));
	}

	public static Intent getCloseIntent(Context context, Class<? extends FloatingWindow> cls, int id) {
		return new Intent(context, cls).putExtra("id", id).setAction("CLOSE");
	}

	public static Intent getCloseAllIntent(Context context, Class<? extends FloatingWindow> cls) {
		return new Intent(context, cls).setAction("CLOSE_ALL");
	}

	public abstract FloatingLayoutParams getParams(int id);

	public abstract String getAppName();

	public abstract int getAppIcon();

	public abstract void createAndAttachView(FrameLayout frame);

	public abstract Notification getNotification(int id);

	public abstract String getNotificationMessage();

	public abstract Intent getNotificationIntent(int id);

	public String getNotificationTitle() {
		return getAppName();
	}

	public int getFlags(int id) {
		return 0;
	}

	/** Returning true cancels closeAll. */
	public boolean onCloseAll() {
		return false;
	}

	public boolean onWindowTouch(MotionEvent event) {
		return false;
	}

	public boolean onKeyEvent(KeyEvent event) {
		return false;
	}

	public Animation getShowAnimation() {
		return null;
	}

	public Animation getHideAnimation() {
		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			int id = intent.getIntExtra("id", 0);
			if (id == -1) {
				throw new RuntimeException("ID can't be equal to ONGOING_NOTIFICATION_ID");
			}
			if ("SHOW".equals(action) || "RESTORE".equals(action)) {
				show(id);
			} else if ("HIDE".equals(action)) {
				hide(id);
			} else if ("CLOSE".equals(action)) {
				close(id);
			} else if ("CLOSE_ALL".equals(action)) {
				closeAll();
			}
		}
		return START_NOT_STICKY;
	}

	public final void show(int id) {
		if (windows.get(id) != null) {
			return;
		}
		FloatingLayoutParams params = getParams(id);
		final boolean handleKeys = (getFlags(id) & WindowFlags.FLAG_HANDLE_KEYS) != 0;
		// The window's root hands its touches and keys to the service; the frame inside it holds
		// the views and plays the animations.
		FrameLayout window = new FrameLayout(this) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				return onWindowTouch(event) || super.dispatchTouchEvent(event);
			}

			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				return (handleKeys && onKeyEvent(event)) || super.dispatchKeyEvent(event);
			}
		};
		FrameLayout frame = new FrameLayout(this);
		window.addView(frame);
		createAndAttachView(frame);
		((WindowManager) getSystemService(WINDOW_SERVICE)).addView(window, params);
		windows.put(id, window);
		Animation animation = getShowAnimation();
		if (animation != null) {
			frame.startAnimation(animation);
		}
		startForeground(getClass().hashCode() - 1, getNotification(id));
	}

	public final void hide(int id) {
		close(id);
	}

	public final void close(int id) {
		final FrameLayout window = windows.get(id);
		if (window == null) {
			return;
		}
		windows.remove(id);
		Runnable remove = new Runnable() {
			@Override
			public void run() {
				((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(window);
			}
		};
		Animation animation = getHideAnimation();
		if (animation != null) {
			window.getChildAt(0).startAnimation(animation);
			new Handler().postDelayed(remove, animation.getDuration());
		} else {
			remove.run();
		}
		if (windows.size() == 0) {
			stopForeground(true);
			stopSelf();
		}
	}

	public final void closeAll() {
		if (windows.size() == 0 || onCloseAll()) {
			return;
		}
		while (windows.size() > 0) {
			close(windows.keyAt(0));
		}
	}
}
