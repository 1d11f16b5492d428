/*
 * Checks that Pause greys the icon and holds back reminders that are due, and that Resume restores
 * both.
 */
package mlab.notifier;

import static mlab.notifier.Notifier.*;
import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

public class PauseTest {

	@Test
	public void pauseHoldsTheRemindersUntilResumed() throws Exception {
		startWith("last_spebs_tool_invocation_on", daysAgo(2));

		click(EN.getString("menu_pause"));
		// Index 7 is the Pause/Resume slot in the top-level menu, after the separators.
		assertEquals(EN.getString("menu_resume"), MLabNotifier.popup.getItem(7).getLabel());
		assertEquals(PAUSED_GREY, iconColor());
		// Daily makes the two-day-old date overdue, so only the pause can be keeping the reminder
		// away.
		click(EN.getString("menu_frequency_daily"));
		assertFalse(reminderComesSoon());

		click(EN.getString("menu_resume"));
		assertEquals(EN.getString("menu_pause"), MLabNotifier.popup.getItem(7).getLabel());
		assertEquals(Color.BLUE, iconColor());
		waitForReminder();
	}
}
