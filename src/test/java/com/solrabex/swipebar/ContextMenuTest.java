/*
 * Checks the long-press menu of the side bar. Each test starts with one pinned app and one recent
 * app on the bar, then long-presses an icon to open the menu window. It then presses pin, hide or
 * info, or leaves the menu, and checks the database tables, toasts, started activities and which
 * windows remain. Every DeviceTest helper that acts also runs the pending service starts, so
 * windows can be looked up right after it returns.
 */
package com.solrabex.swipebar;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.View;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Side bar icons: 0 pinned com.google.android.gm, 1 the divider, 2 recent com.example.recent. */
public class ContextMenuTest extends DeviceTest {
	private static final String RECENT = "com.example.recent";
	private static final String PINNED = "com.google.android.gm";

	@Before
	public void openSideBar() {
		// RECENT is marked as used a second ago so that it fills the recent slot. DetectSwipe is
		// launched first so that the edge bar exists, and the tests can check that it is gone or
		// comes back.
		install(PINNED, true);
		install(RECENT, true);
		used(RECENT, 1000);
		launch(DetectSwipe.class);
		launch(SideWindow.class);
	}

	/**
	 * Holds the icon for 600 ms so that the menu opens. The clock is read before the click, so
	 * callers time their waits from the moment of the choice.
	 */
	private long choose(int iconIndex, int buttonId) {
		press(icon(iconIndex), 600);
		long at = SystemClock.uptimeMillis();
		click(buttonId);
		return at;
	}

	/**
	 * Reads which drawable resource the button's background was inflated from, through
	 * Robolectric's shadow.
	 */
	private int drawableOf(View button) {
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void longPressOnARecentIconOpensTheMenuBesideIt() {
		// Long-pressing the same icon twice checks that the second press still leaves a single
		// contextmenu row, not two.
		press(icon(2), 600);
		press(icon(2), 600);
		int[] at = new int[2];
		icon(2).getLocationOnScreen(at);
		// The stored posy is the icon's screen y minus the status bar height. For example, an icon
		// whose top is at y 124 stores "100".
		assertEquals(asList(String.valueOf(at[1] - STATUS_BAR)), column("contextmenu", "posy"));
		assertEquals(asList("0"), column("contextmenu", "pinned"));
		assertEquals(asList(RECENT), column("contextmenu", "package"));
		View menu = window(R.id.pin);
		// The menu window is 200 by 80 at x 60, and its top sits 20 px above the icon's top on
		// screen.
		assertEquals(asList(200, 80, 60, at[1] - 20), bounds(menu));
		assertEquals(R.drawable.pin03, drawableOf(menu.findViewById(R.id.pin)));
	}

	@Test
	public void longPressOnAPinnedIconOnTheRightEdgeOffersUnpin() {
		// The side bar is closed and launched again so that it opens with bar_edge set to 1, the
		// right edge.
		command(SideWindow.class, "CLOSE_ALL", 0);
		prefs("bar_edge", "1");
		launch(SideWindow.class);
		press(icon(0), 600);
		assertEquals(asList("1"), column("contextmenu", "pinned"));
		View menu = window(R.id.pin);
		// x is 48, which puts the right edge of the 200-wide menu at 248. That is where the
		// 72-wide side bar on the right edge begins (320 - 72).
		assertEquals(320 - 272, params(menu).x);
		assertEquals(R.drawable.unpin05, drawableOf(menu.findViewById(R.id.pin)));
	}

	/**
	 * The menu is gone at once after the choice, and 400 ms later the side bar is shown again
	 * without the edge bar. The divider's index equals the number of pinned icons shown, and
	 * children counts pinned icons, divider and recent icons together.
	 */
	private void assertSideBarReopensWith(long since, int pinnedIcons, int children) {
		assertNull(window(R.id.pin));
		advanceTo(since + 400);
		assertNull(edgeBar());
		assertEquals(R.drawable.divider2, shadowOf(icon(pinnedIcons).getDrawable()).getCreatedFromResId());
		assertEquals(children, sideBarIcons().getChildCount());
	}

	@Test
	public void pinPinsARecentAppAndUnpinUnpinsItEverywhere() {
		// com.facebook.katana is in pinnedapps although no test step inserts it. It is not
		// installed, so after pinning, the bar shows gm, RECENT and the divider: the divider is at
		// index 2 and there are 3 children.
		long pinned = choose(2, R.id.pin);
		assertEquals(asList(PINNED, "com.facebook.katana", RECENT), column("pinnedapps", "package"));
		assertEquals(app.getString(R.string.app_pinned), ShadowToast.getTextOfLatestToast());
		assertSideBarReopensWith(pinned, 2, 3);

		// A second RECENT row is inserted before unpinning, and afterwards no row of it remains,
		// so unpinning removes every row of the package. The bar then shows gm, the divider and
		// RECENT as a recent icon again.
		insert("pinnedapps", "package", RECENT);
		long unpinned = choose(1, R.id.pin);
		assertEquals(asList(PINNED, "com.facebook.katana"), column("pinnedapps", "package"));
		assertEquals(app.getString(R.string.app_unpinned), ShadowToast.getTextOfLatestToast());
		assertSideBarReopensWith(unpinned, 1, 3);
	}

	@Test
	public void hideTakesTheAppOutOfTheRecentApps() {
		// The hidden package becomes the last hiddenapps row. The bar reopens with only gm and the
		// divider, and recentapps is left empty.
		long hidden = choose(2, R.id.hide);
		List<String> hiddenApps = column("hiddenapps", "package");
		assertEquals(RECENT, hiddenApps.get(hiddenApps.size() - 1));
		assertEquals(app.getString(R.string.app_hidden), ShadowToast.getTextOfLatestToast());
		assertSideBarReopensWith(hidden, 1, 2);
		assertEquals(asList(), column("recentapps", "package"));
	}

	@Test
	public void infoOpensTheAppDetailsAndBringsBackTheEdgeBar() {
		// The details intent carries the package as a package: URI and has FLAG_ACTIVITY_NEW_TASK,
		// which Android needs for starting an activity from a non-activity context. After 400 ms
		// the menu and the side bar are both closed and the edge bar is back.
		choose(2, R.id.info);
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:" + RECENT, details.getDataString());
		assertTrue((details.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		advance(400);
		assertNull(window(R.id.pin));
		assertNull(window(R.id.backLayout));
		assertNotNull(edgeBar());
	}

	@Test
	public void infoFallsBackToTheAppListWithoutADetailsPage() {
		// Only the app-list intent resolves. checkActivities(true) makes Robolectric throw for an
		// intent that resolves to nothing, so the details intent fails and the menu falls back to
		// the app list.
		ResolveInfo appList = new ResolveInfo();
		appList.activityInfo = new ActivityInfo();
		appList.activityInfo.packageName = "com.android.settings";
		appList.activityInfo.name = "ManageApplications";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"), appList);
		shadowOf(app).checkActivities(true);
		choose(2, R.id.info);
		assertEquals("android.settings.MANAGE_APPLICATIONS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void touchOutsideALeavingKeyOrTheNotificationClosesOnlyTheMenu() throws Exception {
		// way -1 touches outside the menu, 0 to 2 send each leaving key, and LEAVING_KEYS.length
		// taps the menu's notification. Each way must close only the menu, leaving the side bar
		// open and both tables unchanged.
		for (int way = -1; way <= LEAVING_KEYS.length; way++) {
			press(icon(2), 600);
			if (way < 0) {
				touchOutside(window(R.id.pin));
			} else if (way < LEAVING_KEYS.length) {
				keyUp(window(R.id.pin), LEAVING_KEYS[way]);
			} else {
				tapNotification(ContextMenu.class);
			}
			advance(600);
			assertNull(window(R.id.pin));
			assertNotNull(window(R.id.backLayout));
			assertEquals(asList(PINNED, "com.facebook.katana"), column("pinnedapps", "package"));
			assertEquals(asList(RECENT), column("recentapps", "package"));
		}
	}
}
