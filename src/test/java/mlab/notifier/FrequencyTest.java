/*
 * Checks that the frequency choice is bold and sets the reminder's threshold, using a measurement
 * made two days ago.
 */
package mlab.notifier;

import static mlab.notifier.Notifier.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class FrequencyTest {

	@Test
	public void theChosenFrequencyIsBoldAndDecidesTheReminder() throws Exception {
		startWith("last_spebs_tool_invocation_on", daysAgo(2));
		// Two days ago is within the default weekly period, so no reminder yet.
		assertFalse(reminderComesSoon());

		click(EN.getString("menu_frequency_daily"));
		assertTrue(bold(EN.getString("menu_frequency_daily")));
		assertFalse(bold(EN.getString("menu_frequency_weekly")));
		// Under daily, the same two-day-old date is overdue.
		waitForReminder();
	}
}
