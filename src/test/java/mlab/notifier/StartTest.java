/*
 * Starts once with a measurement just made and checks the default menu state and that no reminder
 * follows.
 */
package mlab.notifier;

import static mlab.notifier.Notifier.*;
import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

	@BeforeClass
	public static void startRightAfterAMeasurement() throws Exception {
		startWith("last_spebs_tool_invocation_on", MLabNotifier.now());
	}

	@Test
	public void showsTheTrayIconWithItsMenuAndTheDefaults() {
		assertSame(MLabNotifier.popup, MLabNotifier.trayIcon.getPopupMenu());
		assertEquals(menu(EN), labels());
		// A measurement was just recorded, so there is nothing to skip.
		assertFalse(item(EN.getString("menu_skip_measurement")).isEnabled());
		// Weekly, SPEBS and English are bold without having been chosen, so they are the defaults.
		assertTrue(bold(EN.getString("menu_frequency_weekly")));
		assertTrue(bold(EN.getString("menu_tool_spebs")));
		assertFalse(bold(EN.getString("menu_tool_mlab")));
		assertTrue(bold("English"));
		assertEquals(Color.BLUE, iconColor());
	}

	@Test
	public void noReminderComesRightAfterAMeasurement() {
		assertFalse(reminderComesSoon());
		assertFalse(item(EN.getString("menu_skip_measurement")).isEnabled());
	}
}
