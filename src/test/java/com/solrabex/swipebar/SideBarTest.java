/*
 * Checks the side bar window that SideWindow shows: its size, colour and shadow strips for each
 * edge, which pinned and recent icons it loads and how many, and what it does without usage
 * access. It also checks that tapping an icon, touching outside or pressing a leaving key closes
 * it and brings the edge bar back about half a second later.
 */
package com.solrabex.swipebar;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SideBarTest extends DeviceTest {

	private int width(View bar, int shadowId) {
		// Width of a shadow strip view; 0 means that side has no shadow.
		return bar.findViewById(shadowId).getLayoutParams().width;
	}

	@Test
	public void sideBarShowsPinnedIconsDividerAndRecentIconsInTheStoredLook() {
		prefs("bar_transp", "40", "bar_color", "1A2B3C");
		install("com.google.android.gm", true);
		install("com.example.recent", true);
		used("com.example.recent", 2000);
		// The uninstalled package is the most recently used but is not shown, so the bar holds gm,
		// the divider and the recent app: 3 children.
		used("com.example.uninstalled", 1000);
		launch(DetectSwipe.class);
		launch(SideWindow.class);
		assertNull(edgeBar());
		View bar = window(R.id.backLayout);
		// 72 wide and the screen height minus the status bar, at x 0 on the left edge.
		assertEquals(asList(72, 470 - STATUS_BAR, 0, STATUS_BAR), bounds(bar));
		assertEquals(0x991A2B3C, backColour(bar));
		// On the left edge, only the left shadow strip has a width.
		assertEquals(0, width(bar, R.id.shadowRight));
		assertNotEquals(0, width(bar, R.id.shadowLeft));
		assertEquals(3, sideBarIcons().getChildCount());
		assertEquals(R.drawable.divider2, shadowOf(icon(1).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sideBarOnTheRightEdgeHasTheDefaultLook() {
		prefs("bar_edge", "1");
		used("com.example.recent", 1000);
		launch(SideWindow.class);
		View bar = window(R.id.backLayout);
		assertEquals(320 - 72, params(bar).x);
		// With no colour or transparency pref, the background is opaque white.
		assertEquals(0xFFFFFFFF, backColour(bar));
		assertEquals(0, width(bar, R.id.shadowLeft));
	}

	@Test
	public void withoutUsageAccessTheSideBarAsksForItAndLoadsNoRecentIcons() {
		install("com.example.recent", true);
		insert("recentapps", "package", "com.example.recent", "ispinned", "0");
		launch(SideWindow.class);
		// Without usage access, the bar shows a toast and opens the usage access settings in a new
		// task. The stored recentapps row is not shown, so only the divider is left.
		assertEquals(app.getString(R.string.usage_permission), ShadowToast.getTextOfLatestToast());
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
		assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(1, sideBarIcons().getChildCount());
	}

	@Test
	public void moreRecentAppsThanTheBarHoldsShowTheFirstOnes() {
		used("com.example.app0", 1000);
		// 25 installed recent rows are stored, and the bar shows the divider plus 20 of them.
		for (int i = 0; i < 25; i++) {
			install("com.example.app" + i, true);
			insert("recentapps", "package", "com.example.app" + i, "ispinned", "0");
		}
		launch(SideWindow.class);
		assertEquals(1 + 20, sideBarIcons().getChildCount());
	}

	/**
	 * At 450 ms both windows are closed, and at 550 ms the edge bar is back, so it returns between
	 * those two times. CLOSE_ALL then clears it for the next round.
	 */
	private void assertClosesAndEdgeBarReturns(long since) {
		advanceTo(since + 450);
		assertNull(window(R.id.backLayout));
		assertNull(edgeBar());
		advanceTo(since + 550);
		assertNotNull(edgeBar());
		command(DetectSwipe.class, "CLOSE_ALL", 0);
	}

	@Test
	public void tapOnAPinnedOrRecentIconOpensTheApp() {
		install("com.google.android.gm", true);
		install("com.example.recent", true);
		used("com.example.recent", 1000);
		launch(DetectSwipe.class);
		// Index 0 is the pinned app and 2 the recent one; index 1 is the divider.
		for (int index : new int[] {0, 2}) {
			launch(SideWindow.class);
			String expected = index == 0 ? "com.google.android.gm" : "com.example.recent";
			long pressed = press(icon(index), 100);
			assertEquals(expected, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
			assertClosesAndEdgeBarReturns(pressed);
		}
	}

	@Test
	public void tapOnAnAppWithoutLaunchActivityStartsNothing() {
		// Without a launcher activity nothing starts, yet the bar still closes and the edge bar
		// returns.
		install("com.google.android.gm", false);
		used("com.example.recent", 1000);
		launch(SideWindow.class);
		long pressed = press(icon(0), 100);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertClosesAndEdgeBarReturns(pressed);
	}

	@Test
	public void touchOutsideOrALeavingKeyClosesTheSideBar() {
		used("com.example.recent", 1000);
		// key -1 touches outside, and 0 to 2 send each leaving key. Both helpers return the clock
		// reading from before the event, which the timing check counts from.
		for (int key = -1; key < LEAVING_KEYS.length; key++) {
			launch(SideWindow.class);
			View bar = window(R.id.backLayout);
			assertClosesAndEdgeBarReturns(key < 0 ? touchOutside(bar) : keyUp(bar, LEAVING_KEYS[key]));
		}
	}
}
