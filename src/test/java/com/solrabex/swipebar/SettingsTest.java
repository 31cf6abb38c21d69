/*
 * Checks the settings window. It must show the stored edge, transparency and colour prefs, and
 * edits must stay in the fields until OK, while every other way out stores nothing. OK must store
 * valid values or defaults and reopen the side bar in the new look. The tutorial button must put
 * the tutorial in place of settings, with a layout that follows orientation and a side bar opening
 * when it closes. Fields are looked up in the window holding radioGroup, so they can be read only
 * while that window is open.
 */
package com.solrabex.swipebar;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class SettingsTest extends DeviceTest {

	/**
	 * The caller names the view type, and the cast is not checked here.
	 */
	private <T extends View> T field(int id) {
		return window(R.id.radioGroup).findViewById(id);
	}

	private String text(int id) {
		return this.<EditText>field(id).getText().toString();
	}

	private void assertShown(boolean right, String transparency, String colour) {
		// Checks the right-edge radio button, the transparency text against the slider's progress,
		// and the colour text.
		assertEquals(right, this.<RadioButton>field(R.id.radioButton2).isChecked());
		assertEquals(transparency, text(R.id.editTransp));
		assertEquals(Integer.parseInt(transparency), this.<SeekBar>field(R.id.seekBar).getProgress());
		assertEquals(colour, text(R.id.editColor));
	}

	@Test
	public void sideBarNotificationOpensSettingsShowingTheStoredPrefs() throws Exception {
		prefs("bar_edge", "1", "bar_transp", "40", "bar_color", "1A2B3C");
		used("com.example.recent", 1000);
		launch(SideWindow.class);
		long tapped = SystemClock.uptimeMillis();
		tapNotification(SideWindow.class);
		View settings = window(R.id.radioGroup);
		// Settings fill the screen below the status bar: 320 wide and 470 - 24 = 446 high, at y
		// 24.
		assertEquals(asList(320, 470 - STATUS_BAR, 0, STATUS_BAR), bounds(settings));
		assertShown(true, "40", "1A2B3C");
		// 550 ms after the tap, the side bar has closed and the edge bar has come back.
		advanceTo(tapped + 550);
		assertNull(window(R.id.backLayout));
		assertNotNull(edgeBar());
	}

	@Test
	public void editsStayInTheFieldsUntilOkAndLeavingStoresNothing() {
		// way -2 presses Cancel, -1 touches outside, and 0 to 2 send each leaving key; none of
		// them may store a pref.
		for (int way = -2; way < LEAVING_KEYS.length; way++) {
			launch(SettingsWindow.class);
			// With no prefs stored, the window shows the left edge, transparency 0 and colour
			// FFFFFF.
			assertShown(false, "0", "FFFFFF");
			// Moving the slider to 42 rewrites the transparency text to "42".
			this.<SeekBar>field(R.id.seekBar).setProgress(42);
			assertEquals("42", text(R.id.editTransp));
			this.<EditText>field(R.id.editColor).setText("123456");
			// The reset buttons set colour back to FFFFFF and transparency to 100, still only in
			// the fields.
			click(R.id.resetColor);
			click(R.id.resetTransp);
			assertShown(false, "100", "FFFFFF");
			if (way == -2) {
				click(R.id.cancelButton);
			} else if (way == -1) {
				touchOutside(window(R.id.radioGroup));
			} else {
				keyUp(window(R.id.radioGroup), LEAVING_KEYS[way]);
			}
			advance(400);
			assertNull(window(R.id.radioGroup));
			assertEquals(asList(null, null, null), asList(pref("bar_edge"), pref("bar_transp"), pref("bar_color")));
		}
	}

	/**
	 * Fills the form, presses OK and waits 400 ms for the window to close.
	 */
	private void save(int edgeButton, String colour, String transparency) {
		launch(SettingsWindow.class);
		this.<RadioGroup>field(R.id.radioGroup).check(edgeButton);
		this.<EditText>field(R.id.editColor).setText(colour);
		this.<EditText>field(R.id.editTransp).setText(transparency);
		click(R.id.okButton);
		advance(400);
	}

	@Test
	public void okStoresTheSettingsAndShowsTheSideBarInThem() {
		used("com.example.recent", 1000);
		launch(DetectSwipe.class);
		save(R.id.radioButton2, "1A2B3C", "40");
		// The right radio button is stored as edge "1", and the valid colour and transparency are
		// stored as typed.
		assertEquals(asList("1", "1A2B3C", "40"), asList(pref("bar_edge"), pref("bar_color"), pref("bar_transp")));
		assertNull(edgeBar());
		assertNull(window(R.id.radioGroup));
		View bar = window(R.id.backLayout);
		// On the right edge the side bar sits at 320 - 72 = 248, and transparency 40 shows as
		// alpha 0x99 over colour 1A2B3C.
		assertEquals(320 - 72, params(bar).x);
		assertEquals(0x991A2B3C, backColour(bar));
	}

	@Test
	public void okStoresDefaultsForValuesOutsideTheRules() {
		used("com.example.recent", 1000);
		prefs("bar_edge", "1");
		// A leading # and a transparency of 101 are both rejected and stored as FFFFFF and 0,
		// while the left radio button stores "0" in place of the earlier "1".
		save(R.id.radioButton1, "#1A2B3C", "101");
		assertEquals(asList("0", "FFFFFF", "0"), asList(pref("bar_edge"), pref("bar_color"), pref("bar_transp")));
	}

	/**
	 * The tutorial replaces settings. Returns the tutorial's root window, or null if it is not
	 * open.
	 */
	private View openTutorialFromSettings() {
		launch(SettingsWindow.class);
		click(R.id.runTutorial);
		advance(400);
		assertNull(window(R.id.radioGroup));
		return windowOf(WizardWindow.wizardView);
	}

	private int tutorialOrientation() {
		return ((LinearLayout) WizardWindow.wizardView.findViewById(R.id.linLayout)).getOrientation();
	}

	@Test
	public void tutorialButtonOpensTheTutorialInPlaceOfSettings() {
		View wizard = openTutorialFromSettings();
		assertEquals(asList(320, 470 - STATUS_BAR, 0, STATUS_BAR), bounds(wizard));
		assertEquals(LinearLayout.VERTICAL, tutorialOrientation());
	}

	@Test
	@Config(qualifiers = "land")
	public void wideScreensGetTheWideTutorial() {
		assertNotNull(openTutorialFromSettings());
		assertEquals(LinearLayout.HORIZONTAL, tutorialOrientation());
	}

	@Test
	public void leavingTheTutorialOpensTheSideBar() {
		used("com.example.recent", 1000);
		// way -2 touches the tutorial itself, -1 touches outside, and 0 to 2 send each leaving
		// key. Each way must close the tutorial and show the side bar in place of the edge bar
		// within 550 ms.
		for (int way = -2; way < LEAVING_KEYS.length; way++) {
			launch(WizardWindow.class);
			// DetectSwipe is launched too, so the test can check that the edge bar is closed once
			// the side bar opens.
			launch(DetectSwipe.class);
			View wizard = windowOf(WizardWindow.wizardView);
			long left = SystemClock.uptimeMillis();
			if (way == -2) {
				touch(WizardWindow.wizardView.findViewById(R.id.linLayout), MotionEvent.ACTION_DOWN, 100, 100, 0);
			} else if (way == -1) {
				touchOutside(wizard);
			} else {
				keyUp(wizard, LEAVING_KEYS[way]);
			}
			advanceTo(left + 550);
			assertFalse(windows().contains(wizard));
			assertNull(edgeBar());
			assertNotNull(window(R.id.backLayout));
			command(SideWindow.class, "CLOSE_ALL", 0);
			advance(400);
			assertTrue(windows().isEmpty());
		}
	}
}
