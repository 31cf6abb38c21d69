/*
 * Stand-in for the floating-window library (floating.window.lib) that the app calls and no
 * registry serves, written from the app's callers. Its window flags, one bit each.
 */
package floating.window.lib.flags;

/**
 * Window flag constants, each a distinct bit, so they can be combined by bitwise OR.
 */
public class WindowFlags {
	/** Marks the edge strip. */
	public static final int FLAG_SWIPE_BAR = 1;
	/** Hands the window's key events to FloatingWindow.onKeyEvent. */
	public static final int FLAG_HANDLE_KEYS = 1 << 1;
	/** Delivers ACTION_OUTSIDE to FloatingWindow.onWindowTouch. */
	public static final int FLAG_WATCH_OUTSIDE_TOUCH = 1 << 2;
	/** Lets the window take focus. */
	public static final int FLAG_FOCUSABLE = 1 << 3;
}
