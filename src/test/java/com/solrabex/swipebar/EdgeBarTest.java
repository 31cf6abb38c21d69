/*
 * Checks the thin edge bar that DetectSwipe shows: that boot leaves only one, where it sits and
 * what its notification opens, and which swipes on it open the side bar. It also checks how the
 * recent apps table is refreshed while the bar is shown, and how the service handles SHOW,
 * RESTORE, HIDE, CLOSE, CLOSE_ALL and unknown actions for window ids.
 */
package com.solrabex.swipebar;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EdgeBarTest extends DeviceTest {

	@Test
	public void bootLeavesExactlyOneEdgeBar() {
		// DetectSwipe is already showing when boot arrives, so the test checks that the
		// AutoStarter activity, which finishes at once, does not add a second window.
		launch(DetectSwipe.class);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		run();
		Intent autoStart = shadowOf(app).getNextStartedActivity();
		assertEquals(AutoStarter.class.getName(), autoStart.getComponent().getClassName());
		assertTrue((autoStart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(Robolectric.buildActivity(AutoStarter.class, autoStart).create().get().isFinishing());
		run();
		assertEquals(1, windows().size());
		assertSame(edgeBar(), windows().get(0));
	}

	@Test
	public void edgeBarSitsOnTheChosenEdgeAndItsNotificationOpensSettings() throws Exception {
		launch(DetectSwipe.class);
		View bar = edgeBar();
		// The edge bar is 20 by 282 at the left edge, with its y equal to the status bar height.
		assertEquals(asList(20, 282, 0, STATUS_BAR), bounds(bar));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Swipe Bar", shadowOf(notification).getContentTitle());
		assertEquals(app.getString(R.string.tap_to_settings), shadowOf(notification).getContentText());
		// Tapping the notification opens the settings window, which is found by its radioGroup.
		tapNotification(DetectSwipe.class);
		assertNotNull(window(R.id.radioGroup));

		command(DetectSwipe.class, "CLOSE_ALL", 0);
		prefs("bar_edge", "1");
		launch(DetectSwipe.class);
		// On the right edge, x is 320 - 20 = 300.
		assertEquals(320 - 20, params(edgeBar()).x);
	}

	/**
	 * Swipes horizontally over 100 ms, starting 5 px in from the chosen edge and moving toward the
	 * centre by distance; a negative distance moves toward the edge. It returns whether the side
	 * bar opened and asserts that the edge bar closed in exactly those cases. Both services are
	 * then closed and given 400 ms, so the next call starts with no windows.
	 */
	private boolean swipeOpensSideBar(String edge, int distance) {
		prefs("bar_edge", edge);
		launch(DetectSwipe.class);
		View strip = DetectSwipe.swipeView.findViewById(R.id.linLayout);
		float from = edge.equals("0") ? 5 : 315;
		touch(strip, MotionEvent.ACTION_DOWN, from, 100, 0);
		touch(strip, MotionEvent.ACTION_UP, edge.equals("0") ? from + distance : from - distance, 100, 100);
		run();
		boolean barClosed = edgeBar() == null;
		advance(60);
		boolean opened = window(R.id.backLayout) != null;
		assertEquals(opened, barClosed);
		command(SideWindow.class, "CLOSE_ALL", 0);
		command(DetectSwipe.class, "CLOSE_ALL", 0);
		advance(400);
		return opened;
	}

	@Test
	public void swipeAwayFromTheEdgeOpensTheSideBar() {
		// 30 px inward opens the bar on either edge, while 20 px or any outward move does not.
		assertTrue(swipeOpensSideBar("0", 30));
		assertTrue(swipeOpensSideBar("1", 30));
		assertFalse(swipeOpensSideBar("0", 20));
		assertFalse(swipeOpensSideBar("0", -40));
		assertFalse(swipeOpensSideBar("1", -40));
	}

	@Test
	public void refreshKeepsRecentAppsThatAreNeitherPinnedNorHiddenUntilTheBarCloses() {
		// Only old and new are stored, oldest first: the gm row, which is pinned, and
		// com.android.systemui are skipped.
		used("com.example.old", 3000);
		used("com.google.android.gm", 2000);
		used("com.android.systemui", 1500);
		used("com.example.new", 1000);
		launch(DetectSwipe.class);
		assertEquals(asList("com.example.old", "com.example.new"), column("recentapps", "package"));

		used("com.example.later", 500);
		// After 20 s the newer app has been appended, so a refresh ran while the bar was shown.
		advance(20000);
		assertEquals(asList("com.example.old", "com.example.new", "com.example.later"), column("recentapps", "package"));

		// Once the bar is closed, 21 s brings no new row.
		command(DetectSwipe.class, "CLOSE_ALL", 0);
		used("com.example.closed", 100);
		advance(21000);
		assertEquals(3, column("recentapps", "package").size());
	}

	@Test
	public void serviceCommandsActOnTheWindowOfTheirId() {
		// Each id is a separate window. RESTORE shows like SHOW, a second SHOW of id 2 adds
		// nothing, and HIDE and CLOSE each remove one window.
		command(DetectSwipe.class, "SHOW", 1);
		command(DetectSwipe.class, "RESTORE", 2);
		command(DetectSwipe.class, "SHOW", 2);
		assertEquals(2, windows().size());
		command(DetectSwipe.class, "HIDE", 1);
		assertEquals(1, windows().size());
		command(DetectSwipe.class, "CLOSE", 2);
		assertEquals(0, windows().size());

		command(DetectSwipe.class, "SHOW", 3);
		launch(ContextMenu.class);
		// An unknown action changes nothing. CLOSE_ALL sent to DetectSwipe then also closes the
		// ContextMenu window.
		command(DetectSwipe.class, "UNKNOWN", 3);
		assertEquals(2, windows().size());
		command(DetectSwipe.class, "CLOSE_ALL", 0);
		assertNull(window(R.id.pin));
		assertEquals(0, windows().size());

		// Id -1 makes onStartCommand throw for either service, and no window is opened.
		assertThrows(RuntimeException.class, () -> command(DetectSwipe.class, "SHOW", -1));
		assertThrows(RuntimeException.class, () -> command(ContextMenu.class, "SHOW", -1));
		assertEquals(0, windows().size());
	}
}
