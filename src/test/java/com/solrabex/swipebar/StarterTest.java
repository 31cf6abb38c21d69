/*
 * Checks the Starter activity. It finishes at once and sends CLOSE_ALL to every window service. On
 * the first launch it then shows the tutorial and the edge bar; on later launches it shows only
 * the edge bar, closes it and opens the side bar. Service starts are read straight from
 * Robolectric's queue without run, so none of them is delivered.
 */
package com.solrabex.swipebar;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StarterTest extends DeviceTest {
	private static final List<String> CLOSE_ALL = asList("DetectSwipe CLOSE_ALL", "SideWindow CLOSE_ALL",
			"ContextMenu CLOSE_ALL", "WizardWindow CLOSE_ALL");

	private List<String> started() {
		List<String> started = new ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// getShortClassName gives ".DetectSwipe" for a class in the app's package; dropping
			// the dot gives the names used in CLOSE_ALL.
			started.add(intent.getComponent().getShortClassName().substring(1) + " " + intent.getAction());
		}
		return started;
	}

	private List<String> closeAllThen(String... shown) {
		List<String> expected = new ArrayList<>(CLOSE_ALL);
		expected.addAll(asList(shown));
		return expected;
	}

	@Test
	public void firstLaunchRunsTheTutorialAndLaterLaunchesOpenTheSideBar() {
		assertTrue(Robolectric.buildActivity(Starter.class).create().get().isFinishing());
		assertEquals(closeAllThen("WizardWindow SHOW", "DetectSwipe SHOW"), started());

		Robolectric.buildActivity(Starter.class).create();
		assertEquals(closeAllThen("DetectSwipe SHOW"), started());
		// The looper is moved by hand: after 500 ms the edge bar is closed, and after another 500
		// ms the side bar is shown.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(asList("DetectSwipe CLOSE_ALL"), started());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(asList("SideWindow SHOW"), started());
	}
}
