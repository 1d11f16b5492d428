/*
 * Checks that Measure Now opens the default SPEBS page, clears the reminder tooltip and records
 * the time.
 */
package mlab.notifier;

import static mlab.notifier.Notifier.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class MeasureNowTest {

	@Test
	public void opensTheToolRecordsTheTimeAndEndsTheReminder() throws Exception {
		// With no saved settings there is no last date, so a reminder must come.
		start();
		waitForReminder();
		assertEquals("http://broadbandtest.eett.gr/?v=n&l=1&caller=notifier", opens(EN.getString("menu_measure_now")));
		assertEquals(EN.getString("tooltip_mlab_notifier"), MLabNotifier.trayIcon.getToolTip());
		assertFalse(reminderComesSoon());
		// (?s) lets .* span lines, so the last line must be the SPEBS label followed by a
		// timestamp in the yyyy-MM-dd HH:mm:ss shape.
		assertTrue(about(EN.getString("menu_about")).matches(
				"(?s).*\n" + EN.getString("about_spebs_last_invoked") + " \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
