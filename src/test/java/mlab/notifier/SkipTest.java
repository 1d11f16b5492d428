/*
 * Checks that Skip during a reminder records today's date, disables itself and restores the blue
 * icon.
 */
package mlab.notifier;

import static mlab.notifier.Notifier.*;
import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

public class SkipTest {

	@Test
	public void recordsTheTimeEndsTheReminderAndDisablesSkip() throws Exception {
		start();
		waitForReminder();
		String skip = EN.getString("menu_skip_measurement");
		waitFor("Skip to be enabled", () -> item(skip).isEnabled());
		click(skip);
		assertFalse(item(skip).isEnabled());
		assertFalse(reminderComesSoon());
		assertEquals(Color.BLUE, iconColor());
		assertTrue(about(EN.getString("menu_about")).contains(
				EN.getString("about_spebs_last_invoked") + " " + MLabNotifier.now().substring(0, 10)));
	}
}
